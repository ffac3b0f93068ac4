// Stand-in for the Geetest OneLogin SDK (com.geetest.onelogin): only the members this app calls.
// The stand-in shows no authorisation page, so the theme settings are accepted and not used.
package com.geetest.onelogin.config;

public class OneLoginThemeConfig {
    private OneLoginThemeConfig() {
    }

    public static class Builder {
        public Builder() {
        }

        public Builder setStatusBar(int color, int navigationBarColor, boolean lightColor) {
            return this;
        }

        public Builder setLogoImgView(String image, int width, int height, boolean hidden, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setSloganView(int color, int size, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setNumberView(int color, int size, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setSwitchView(String text, int color, int size, boolean hidden, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setSwitchViewLayout(String background, int width, int height) {
            return this;
        }

        public Builder setLogBtnLoadingView(String image, int width, int height, int offsetRight) {
            return this;
        }

        public Builder setAuthNavReturnImgView(String image, int width, int height, boolean hidden, int offsetX) {
            return this;
        }

        public Builder setLogBtnLayout(String background, String uncheckedBackground, int width, int height, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setLogBtnTextView(String text, int color, int size) {
            return this;
        }

        public Builder setPrivacyLayout(int width, int offsetY, int offsetBottomY, int offsetX, boolean above) {
            return this;
        }

        public Builder setPrivacyClauseView(int baseColor, int clauseColor, int size) {
            return this;
        }

        public Builder setPrivacyTextGravity(int gravity) {
            return this;
        }

        public Builder setPrivacyCheckBox(String unchecked, String checked, boolean isChecked, int width, int height) {
            return this;
        }

        public Builder setPrivacyClauseTextStrings(String s1, String s2, String s3, String s4, String s5, String s6,
                                                   String s7, String s8, String s9, String s10, String s11, String s12) {
            return this;
        }

        /**
         * build() returns a config that carries none of the values passed to the setters above,
         * unlike the OneLogin SDK, whose theme config keeps them to lay out its authorisation
         * page.
         */
        public OneLoginThemeConfig build() {
            return new OneLoginThemeConfig();
        }
    }
}
