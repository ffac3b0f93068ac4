// Stand-in for the Geetest GT3 captcha SDK (com.geetest.sdk): only the members this app calls.
package com.geetest.sdk;

/** Callbacks of one captcha flow; the app overrides all of them. */
public abstract class GT3Listener {
    public abstract void onDialogResult(String result);

    public abstract void onStatistics(String s);

    public abstract void onClosed(int reason);

    public abstract void onSuccess(String s);

    public abstract void onFailed(GT3ErrorBean errorBean);

    public abstract void onButtonClick();

    public abstract void onDialogReady(String s);

    public abstract void onApi2Result(String s);

    public abstract void onApi1Result(String s);
}
