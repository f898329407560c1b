/*
 * An abstract handler that pairs the main thread with one background HandlerThread shared by all
 * instances. Messages sent with postWhat reach dispatchResult on the worker thread, while sendWhat
 * and ordinary sends reach dispatchSubmit on the main thread. The first instance creates the
 * worker thread lazily; the class never quits it, so every later instance reuses it.
 */
package com.ixneren.reader.ui.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 主线程 Handler：postWhat 的消息在后台线程交给 dispatchResult，
 * 其余消息（sendWhat、sendMessage）在主线程交给 dispatchSubmit
 */
public abstract class BaseHandler extends Handler {
    private static HandlerThread workerThread;
    private final Handler worker;

    public BaseHandler() {
        super(Looper.getMainLooper());
        // The anonymous worker handler holds this instance, so dispatchResult runs on the worker
        // thread and must not touch views.
        worker = new Handler(workerLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dispatchResult(msg);
            }
        };
    }

    /**
     * Synchronized so that constructors running at once on different threads start only one
     * thread. getLooper blocks until the new thread's looper is ready.
     */
    private static synchronized Looper workerLooper() {
        if (workerThread == null) {
            workerThread = new HandlerThread("BaseHandler");
            workerThread.start();
        }
        return workerThread.getLooper();
    }

    @Override
    public void handleMessage(Message msg) {
        dispatchSubmit(msg);
    }

    /**
     * 后台线程处理 postWhat 投递的消息
     */
    protected abstract void dispatchResult(Message msg);

    /**
     * 主线程处理 sendWhat / sendMessage 发送的消息
     */
    protected abstract void dispatchSubmit(Message msg);

    /**
     * 投递到后台线程
     */
    public void postWhat(int what) {
        worker.sendEmptyMessage(what);
    }

    /**
     * 发送到主线程
     */
    public void sendWhat(int what) {
        sendEmptyMessage(what);
    }
}
