/*
 * Three plain event kinds, START, STOP and ERROR, carrying no data.
 */
package com.baidu.yunjiasu.tornadosdk;

public enum TornadoEventType {
    START,STOP,ERROR
}
