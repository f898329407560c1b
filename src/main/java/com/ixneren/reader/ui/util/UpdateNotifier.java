/*
 * Keeps a weak reference to one registered Activity and posts a book update notification only on
 * behalf of that Activity, so a screen that is not registered cannot raise it. All three static
 * methods synchronize on the class, which keeps register, unregister and the identity check
 * consistent across threads.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.lang.ref.WeakReference;

/**
 * 书籍更新通知：登记的页面收到更新时，在通知栏提示；点开回到该页面（带 extra "notify_key"）
 */
public class UpdateNotifier {
    private static final String CHANNEL_ID = "book_update";
    private static final int NOTIFICATION_ID = 4227;

    /**
     * Weak so a registered Activity can still be garbage collected; get() then returns null and no
     * caller matches.
     */
    private static WeakReference<Activity> registered;

    private UpdateNotifier() {
    }

    /**
     * 登记接收更新通知的页面
     */
    public static synchronized void register(Activity activity) {
        registered = new WeakReference<Activity>(activity);
    }

    public static synchronized void unregister(Activity activity) {
        // Clears only when the caller is the one registered, so an older screen unregistering late
        // does not remove a newer one.
        if (registered != null && registered.get() == activity) {
            registered = null;
        }
    }

    /**
     * 登记的页面是 activity 时显示更新通知
     *
     * @param count 有更新的书的数量（大于 0 时显示在通知上）
     */
    public static synchronized void showUpdateNotice(Activity activity, String title, String content, int count) {
        if (registered == null || registered.get() != activity) {
            return;
        }
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(activity, activity.getClass());
        // With CLEAR_TOP, an existing instance is brought to the front and the activities above it
        // are dropped.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notify_key", CHANNEL_ID);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23. FLAG_UPDATE_CURRENT replaces the extras of a pending
        // intent already made with request code 0.
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pending = PendingIntent.getActivity(activity, 0, intent, flags);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists does not duplicate it; the title becomes the
            // channel name shown in system settings.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(activity, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(activity);
        }
        builder.setSmallIcon(activity.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pending)
                .setAutoCancel(true);
        if (count > 0) {
            builder.setNumber(count);
        }
        // The id is fixed, so a new notice replaces the previous one instead of stacking.
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}
