// Stand-in for MobSDK (com.mob): only the member this app calls.
package com.mob;

public final class MobSDK {
    private static boolean policyGranted;

    private MobSDK() {
    }

    /** Records whether the user accepted the privacy policy; callback may be null (never called). */
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        policyGranted = granted;
    }
}
