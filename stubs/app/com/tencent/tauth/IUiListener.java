// Stand-in for the QQ Connect SDK (com.tencent.tauth): only the members this app calls.
package com.tencent.tauth;

/** Result listener of a QQ login; the response of onComplete is an org.json.JSONObject. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
