// Stand-in for the Tornado accelerator SDK (com.baidu.yunjiasu.tornadosdk): only the members this
// app calls.
package com.baidu.yunjiasu.tornadosdk;

/** Keys of Tornado.getRuntimeInfo (value types are listed there). */
public enum TornadoInfoKey {
    LATENCY, LOSS, OPTIMIZERATE, WIFI_STATUS, CELL_STATUS, MIDDLER_ISCONFIGURED, MIDDLER_NETSETTING, IS_BINDED
}
