// Stand-in for the Tornado accelerator SDK (com.baidu.yunjiasu.tornadosdk): only the members this
// app calls.
package com.baidu.yunjiasu.tornadosdk;

/** Engine events (onEvent) and numeric errors (onError); called on the main thread. */
public interface TornadoCallback<T> {
    void onError(long code);

    void onEvent(T event);
}
