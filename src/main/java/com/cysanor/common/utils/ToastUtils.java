/*
 * Keeps a single static Toast and replaces it on each show. Calls made off the main thread are
 * reposted to the main looper.
 */
package com.cysanor.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cysanor.common.CommonApp;

/**
 * 提示工具：同一时间只显示一个提示，可在任意线程调用
 */
public class ToastUtils {
    private static Toast toast;

    public static void show(final String text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
            return;
        }
        // Cancelling the previous toast first makes the new text appear at once instead of queuing
        // behind it.
        cancel();
        toast = Toast.makeText(CommonApp.getInstance(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
