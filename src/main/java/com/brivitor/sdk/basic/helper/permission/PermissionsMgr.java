/*
 * Requests Android runtime permissions through a headless PermissionFragment2 attached to the
 * activity under a fixed tag, and delivers the results as RxJava streams. ensure turns each
 * upstream event into a request whose per-permission results are buffered and reduced to one
 * boolean. request answers permissions that are already granted at once; for the others it
 * registers a PublishSubject in the fragment's pendingSubjects map and asks the system only for
 * permissions that have no subject waiting yet. A pending permission's result comes through only
 * when a value is emitted into its subject.
 */
package com.brivitor.sdk.basic.helper.permission;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：经无界面的 PermissionFragment2 发起申请（请求码 42），结果以 Observable 返回
 */
public final class PermissionsMgr {
    /**
     * 触发一次申请的上游事件
     */
    public static final Object TRIGGER = new Object();
    private static final String TAG = "PermissionsMgr";

    private final PermissionFragment2 fragment;

    /**
     * Reuses a fragment already added under TAG, so several managers on one activity share it;
     * commitNow attaches a new fragment synchronously so it can be used at once.
     */
    public PermissionsMgr(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        PermissionFragment2 existing = (PermissionFragment2) fragmentManager.findFragmentByTag(TAG);
        if (existing == null) {
            existing = new PermissionFragment2();
            fragmentManager.beginTransaction().add(existing, TAG).commitNow();
        }
        fragment = existing;
    }

    /**
     * 上游每发出一个事件就申请一次，全部权限都已授予时发出 true，否则 false
     */
    public ObservableTransformer<Object, Boolean> ensure(final String... permissions) {
        // flatMap merges the results from each trigger, and buffer(permissions.length) groups them
        // by count; for example, with two permissions and one trigger, the buffer holds both
        // results and map yields true only if both were granted.
        return upstream -> upstream
                .flatMap(trigger -> request(permissions))
                .buffer(permissions.length)
                .map(results -> {
                    // A single denied permission makes the whole check false.
                    for (Permission permission : results) {
                        if (!permission.granted) {
                            return false;
                        }
                    }
                    return true;
                });
    }

    private Observable<Permission> request(String... permissions) {
        List<Observable<Permission>> list = new ArrayList<>(permissions.length);
        List<String> unrequested = new ArrayList<>();
        for (String permission : permissions) {
            // An already granted permission gets an immediate result with the rationale flag false
            // and is not requested again.
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
                list.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }
            // A subject already in the map means a request for that permission is in flight; this
            // caller waits on the same subject instead of asking a second time.
            PublishSubject<Permission> subject = fragment.pendingSubjects.get(permission);
            if (subject == null) {
                unrequested.add(permission);
                subject = PublishSubject.create();
                fragment.pendingSubjects.put(permission, subject);
            }
            list.add(subject);
        }
        if (!unrequested.isEmpty()) {
            // One system request covers all newly pending permissions, with request code 42.
            fragment.requestPermissions(unrequested.toArray(new String[0]), 42);
        }
        // concat emits the results in the order the permissions were given.
        return Observable.concat(Observable.fromIterable(list));
    }
}
