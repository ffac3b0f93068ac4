// Stand-in for the Baidu client-update SDK (com.baidu.clientupdate): only the members this app calls.
package com.baidu.clientupdate;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;

import org.json.JSONObject;

/**
 * Answers of ClientUpdater.checkUpdate, called on the main thread: onFetched with the raw server
 * answer and then onCompleted on success; onError for a bad answer (HTTP status, JSON, status
 * field); onException when the server could not be reached.
 */
public interface IClientUpdaterCallback {
    void onException(JSONObject json);

    void onFetched(JSONObject json);

    void onError(JSONObject json);

    void onCompleted(ClientUpdateInfo info, RuleInfo rule);
}
