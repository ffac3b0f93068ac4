/*
 * Asks for external storage read and write permissions on behalf of an activity and turns the
 * answer into a granted or denied call on a listener. requestPermissions() sends a single trigger
 * through the permission manager's ensure transformer and passes each Boolean it emits to
 * onPermissionResult.
 */
package com.brivitor.sdk.basic.helper;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.helper.permission.PermissionsMgr;

import io.reactivex.Observable;

public final class PermissionRequester {

    private FragmentActivity activity;
    private PermissionListener callback;

    public PermissionRequester(FragmentActivity activity, PermissionListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public final void requestPermissions() {

        // 需要申请的权限
        final String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        // Exceptions and errors thrown while building or subscribing are only logged and not
        // rethrown, so the listener then hears nothing.
        try {
            PermissionsMgr permissionsMgr = new PermissionsMgr(activity);
            Observable.just(PermissionsMgr.TRIGGER)
                    .compose(permissionsMgr.ensure(permissions))
                    .subscribe(granted -> this.onPermissionResult(permissions, granted));
        } catch (Exception e) {
            ConsoleLogger.printMessage(e.getMessage());
        } catch (Error error) {
            ConsoleLogger.printMessage(error.getMessage());
        }

    }

    /**
     * false maps to onPermissionDenied and true to onPermissionGranted; a null listener makes both
     * a no-op.
     */
    private void onPermissionResult(String[] permissions, Boolean granted) throws Exception {
        if (!granted) {
            if (callback != null) {
                callback.onPermissionDenied();
            }
            return;
        } else {
            if (callback != null) {
                callback.onPermissionGranted();
            }
        }
    }

    public interface PermissionListener {

        void onPermissionGranted();

        void onPermissionDenied();
    }

}
