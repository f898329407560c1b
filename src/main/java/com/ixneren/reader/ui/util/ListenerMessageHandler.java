/*
 * Base for managers that keep a listener list and split message handling across two threads.
 * Background messages are handled on a dedicated HandlerThread and UI messages on the main looper.
 * The list is guarded by its own lock, so subclasses iterating it should synchronize on it too.
 * destroy() drops queued messages on both handlers, quits the thread and clears the listeners;
 * after that, background messages are no longer handled.
 */
package com.ixneren.reader.ui.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 带监听者列表的消息处理基类：后台消息在自己的 HandlerThread 上处理，界面消息在主线程上处理
 *
 * @param <L> 监听者类型
 */
public abstract class ListenerMessageHandler<L> {
    protected final List<L> listeners = new ArrayList<L>();
    private final HandlerThread thread;
    private final Handler backgroundHandler;
    private final Handler uiHandler;

    protected ListenerMessageHandler() {
        // One thread per instance, named after the concrete subclass. It must be started before
        // getLooper, which waits for the looper to exist.
        thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        backgroundHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleBackgroundMessage(msg);
            }
        };
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleUiMessage(msg);
            }
        };
    }

    public void addListener(L listener) {
        synchronized (listeners) {
            // Null and equal duplicates are ignored.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(L listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * 在后台线程处理
     */
    protected abstract void handleBackgroundMessage(Message msg);

    /**
     * 在主线程处理
     */
    protected abstract void handleUiMessage(Message msg);

    protected void sendBackgroundMessage(int what) {
        backgroundHandler.sendEmptyMessage(what);
    }

    protected void postBackgroundMessage(Message msg) {
        backgroundHandler.sendMessage(msg);
    }

    protected void sendUiMessage(int what) {
        uiHandler.sendEmptyMessage(what);
    }

    /**
     * 停止后台线程，清空监听者与未处理的消息
     */
    public void destroy() {
        // Passing null removes every pending message and callback on that handler.
        backgroundHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        thread.quit();
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * 同 destroy
     */
    public void release() {
        destroy();
    }
}
