// Stand-in for the Baidu client-update SDK (com.baidu.clientupdate): only the members this app calls.
package com.baidu.clientupdate.appinfo;

/** Update-prompt rules; the app reads none, and the stand-in's server sends none. */
public class RuleInfo {
}
