// Stand-in for the Tornado accelerator SDK (com.baidu.yunjiasu.tornadosdk): only the members this
// app calls.
package com.baidu.yunjiasu.tornadosdk;

/**
 * Engine events. toLong() gives a fixed code per event (independent of declaration order):
 * VPN_ERROR 1, VPN_EXIT 2, T2T_STARTED 3, T2T_STOPPED 4, ERR_START_FAILED 5,
 * ERR_USER_LOGIN_ON_ANOTHER_DEVICE 6, ERR_USER_NO_BALANCE 7.
 */
public enum TornadoEvent {
    VPN_ERROR(1L),
    VPN_EXIT(2L),
    T2T_STARTED(3L),
    T2T_STOPPED(4L),
    ERR_START_FAILED(5L),
    ERR_USER_LOGIN_ON_ANOTHER_DEVICE(6L),
    ERR_USER_NO_BALANCE(7L);

    private final long code;

    TornadoEvent(long code) {
        this.code = code;
    }

    public long toLong() {
        return code;
    }
}
