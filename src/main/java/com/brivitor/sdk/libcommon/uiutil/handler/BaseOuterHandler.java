/*
 * Main-thread Handler that forwards each message to an IMsgCallback held only through a weak
 * reference, so queued messages do not keep that object alive.
 */
package com.brivitor.sdk.libcommon.uiutil.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程 Handler，弱引用持有外部对象，把消息交给它处理；外部对象回收后消息丢弃
 */
public class BaseOuterHandler<T extends BaseOuterHandler.IMsgCallback> extends Handler {
    private final WeakReference<T> outer;

    public BaseOuterHandler(T outer) {
        // Binding to the main looper makes handleMessage run on the UI thread, whatever thread
        // creates the handler.
        super(Looper.getMainLooper());
        this.outer = new WeakReference<>(outer);
    }

    @Override
    public void handleMessage(Message msg) {
        T callback = outer.get();
        // Once the callback has been collected, messages are dropped without error.
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    public interface IMsgCallback {
        void handleMessage(Message msg);
    }
}
