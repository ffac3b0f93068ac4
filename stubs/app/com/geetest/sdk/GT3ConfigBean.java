// Stand-in for the Geetest GT3 captcha SDK (com.geetest.sdk): only the members this app calls.
package com.geetest.sdk;

import org.json.JSONObject;

/** Settings of one captcha flow; only the listener and the API1 data are used by the stand-in. */
public class GT3ConfigBean {
    private int pattern;
    private boolean canceledOnTouchOutside;
    private boolean debug;
    private GT3Listener listener;
    private String lang;
    private int timeout;
    private int webviewTimeout;
    private JSONObject api1Json;

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setListener(GT3Listener listener) {
        this.listener = listener;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setWebviewTimeout(int webviewTimeout) {
        this.webviewTimeout = webviewTimeout;
    }

    public void setApi1Json(JSONObject api1Json) {
        this.api1Json = api1Json;
    }

    GT3Listener listener() {
        return listener;
    }

    JSONObject api1Json() {
        return api1Json;
    }
}
