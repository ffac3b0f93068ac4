// Stand-in for the Geetest OneLogin SDK (com.geetest.onelogin): only the members this app calls.
package com.geetest.onelogin.config;

import android.view.View;

/** A custom view to be added to the authorisation page. */
public class AuthRegisterViewConfig {
    private final View view;
    private final int rootViewId;

    private AuthRegisterViewConfig(View view, int rootViewId) {
        this.view = view;
        this.rootViewId = rootViewId;
    }

    public static class Builder {
        private View view;
        private int rootViewId;

        public Builder() {
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            this.rootViewId = rootViewId;
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig(view, rootViewId);
        }
    }
}
