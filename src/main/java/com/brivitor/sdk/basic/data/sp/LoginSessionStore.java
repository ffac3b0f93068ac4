/*
 * Keeps the app's login state in shared preferences through SpStore. A stored user id of 0 means
 * no user is logged in. logout resets the stored account fields, including that id, so the check
 * reports not logged in afterwards. getInstance creates one instance lazily and hands it out.
 */
package com.brivitor.sdk.basic.data.sp;

import com.brivitor.sdk.basic.SingletonHolder;

public class LoginSessionStore implements LoginSession {
    private LoginSessionStore() {
    }

    private static LoginSessionStore instance;


    public static LoginSessionStore getInstance() {
        if (instance == null) {
            synchronized (LoginSessionStore.class) {
                if (instance == null) {
                    instance = new LoginSessionStore();
                }
            }
        }

        return instance;
    }

    @Override
    public final boolean isUserNotLogin() {
        // The id is read with a default of 0 and cast to int, so a missing key and a cleared id
        // both report not logged in. With a null application context SpStore returns the default,
        // which also gives true.
        return ((int) SpStore.get(SingletonHolder.APPLICATION, SPKeys.USER_ID_TAG, 0) == 0);
    }

    @Override
    public final void logout() {
        SpStore.put(SingletonHolder.APPLICATION, SPKeys.USER_IS_LOGIN_TAG, false);
        SpStore.put(SingletonHolder.APPLICATION, SPKeys.USERNAME_TAG, "");
        SpStore.put(SingletonHolder.APPLICATION, SPKeys.PASSWORD_TAG, "");
        SpStore.put(SingletonHolder.APPLICATION, SPKeys.USER_ID_TAG, 0);
        SpStore.put(SingletonHolder.APPLICATION, SPKeys.THIRD_OPEN_ID, "");
        SpStore.put(SingletonHolder.APPLICATION, SPKeys.USER_AVATAR_TAG, "");
        SpStore.put(SingletonHolder.APPLICATION, SPKeys.USER_NICKNAME_TAG, "");
        SpStore.clearBean(SingletonHolder.APPLICATION, SPKeys.AUTH_USER_INFO_TAG);
        SpStore.clearBean(SingletonHolder.APPLICATION, SPKeys.AUTHORIZATION_ACCESS_TOKEN_TAG);
    }

}
