/*
 * Enumerates six error event names as plain constants without fields.
 */
package com.baidu.yunjiasu.tornadosdk;

public enum TornadoEventName {
    ERR_ZERO, ERR_START_NOT_INIT, ERR_START_BUT_STARTED, ERR_START_BIND_FAILED,
    ERR_EXIT_WITHOUT_STOP,
    ERR_CODE_T2T,
}
