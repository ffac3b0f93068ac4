/*
 * Bridges Android runtime-permission results into RxJava. For each permission name the fragment
 * holds a PublishSubject. When the system reports results for request code 42, it emits one
 * Permission per name, carrying the granted flag and whether a rationale should be shown, and then
 * completes that subject. Entries must be in pendingSubjects before the request is made, because a
 * name with no entry ends processing.
 */
package com.brivitor.sdk.basic.helper.permission;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.brivitor.sdk.libcommon.commonutil.Rlog;

import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

public final class PermissionFragment2 extends Fragment {
    /**
     * Keyed by permission name. An entry is removed as soon as its result is emitted, so each
     * subject receives at most one Permission before completing.
     */
    Map<String, PublishSubject<Permission>> pendingSubjects = new HashMap<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance across configuration changes keeps pendingSubjects alive, so
        // results that arrive after a rotation still find their subjects.
        this.setRetainInstance(true);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 42) {
            // All rationale flags are read first, in the order of permissions, before any subject
            // emits.
            boolean[] shouldShowRequestPermissionRationale = new boolean[permissions.length];

            for(int i = 0; i < permissions.length; ++i) {
                shouldShowRequestPermissionRationale[i] = this.shouldShowRequestPermissionRationale(permissions[i]);
            }

            for(int i = 0; i < permissions.length; ++i) {
                Rlog.d("Permissions", "onRequestPermissionsResult  " + permissions[i]);
                PublishSubject<Permission> subject = this.pendingSubjects.get(permissions[i]);
                // A missing entry returns from the whole method, so names later in the array get
                // no emission even if they have subjects.
                if (subject == null) {
                    Log.e("Permissions", "RxPermissions.onRequestPermissionsResult invoked but didn't find the corresponding permission request.");
                    return;
                }

                this.pendingSubjects.remove(permissions[i]);
                // A grant result of 0 equals PackageManager.PERMISSION_GRANTED; any other value
                // counts as denied.
                boolean granted = grantResults[i] == 0;
                subject.onNext(new Permission(permissions[i], granted, shouldShowRequestPermissionRationale[i]));
                subject.onComplete();
            }

        }
    }
}
