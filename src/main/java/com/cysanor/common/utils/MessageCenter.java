/*
 * Spreads android.os.Message objects to a static list of Handlers within the process. A
 * BroadcastReceiver turns intents carrying what, arg1 and arg2 into such messages. Registration
 * and dispatch synchronize on the class, and each handler gets its own copy of every message.
 */
package com.cysanor.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cysanor.common.CommonApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心：把消息分发给所有注册的 Handler；其他进程的消息以广播送来，由 MessageReceiver 转发
 */
public class MessageCenter {
    private static final List<Handler> handlers = new ArrayList<Handler>();

    public static synchronized void addHandler(Handler handler) {
        // Duplicates are ignored, so a handler receives each message only once.
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public static void sendMessage(Message msg) {
        postMessage(msg, 0);
    }

    /**
     * 延迟 delay 毫秒后分发
     */
    public static synchronized void postMessage(Message msg, long delay) {
        for (Handler handler : handlers) {
            // Message.obtain(msg) makes a copy for each handler because one Message instance can
            // sit in only one queue. The original msg is neither queued nor recycled here.
            handler.sendMessageDelayed(Message.obtain(msg), delay);
        }
    }

    /**
     * @return 跨进程消息广播的 action
     */
    public static String getAction() {
        // Built from the package name, so each installed app gets its own action.
        return CommonApp.getInstance().getPackageName() + ".MESSAGE_CENTER";
    }

    /**
     * 接收跨进程的消息广播（extra: what、arg1、arg2），转发给本进程的 Handler
     */
    public static class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0; obj and data are not carried through the intent.
            Message msg = Message.obtain();
            msg.what = intent.getIntExtra("what", 0);
            msg.arg1 = intent.getIntExtra("arg1", 0);
            msg.arg2 = intent.getIntExtra("arg2", 0);
            sendMessage(msg);
        }
    }
}
