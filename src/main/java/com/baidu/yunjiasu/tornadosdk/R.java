package com.baidu.yunjiasu.tornadosdk;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int activity_vpn = 0x7f0c0039;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0f001e;

        private string() {
        }
    }


    public static final class color {
        public static final int colorAccent = 0x7f06005f;
        public static final int colorBlockTag = 0x7f060060;
        public static final int colorDefaultText = 0x7f060061;
        public static final int colorDirectTag = 0x7f060062;
        public static final int colorPrimary = 0x7f060063;
        public static final int colorPrimaryDark = 0x7f060064;
        public static final int colorProxyTag = 0x7f060065;

        private color() {
        }
    }
}
