/*
 * Immutable result for one runtime permission: its name, whether it was granted, and whether a
 * rationale should be shown before asking again.
 */
package com.brivitor.sdk.basic.helper.permission;

/**
 * 一项运行时权限的申请结果
 */
public final class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
