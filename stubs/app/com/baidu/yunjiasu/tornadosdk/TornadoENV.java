// Stand-in for the Tornado accelerator SDK (com.baidu.yunjiasu.tornadosdk): only the members this
// app calls.
package com.baidu.yunjiasu.tornadosdk;

/** Engine settings given with Tornado.setEnv (the name is the engine's setting name). */
public enum TornadoENV {
    ENABLE_TEST, ENABLE_DUAL, ENABLE_DEBUG, CUID, CLIENT_VERSION, ENABLE_PINGCMD
}
