/*
 * Application object that, on creation, sets up the image loader and three display option sets. It
 * also installs the Settings message handler and arms a repeating bookshelf update check on the
 * main looper. The check reschedules itself from the stored "report_interval" before doing its
 * work on a worker thread, and setReportInterval stores a new interval and re-arms the timer at
 * once. Account work is delegated to the account managers: init and onNetConnected request an
 * account when none exists, and init always refreshes user book data.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysanor.common.CommonApp;
import com.cysanor.common.ResourceIds;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.DateUtils;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.ToastUtils;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.account.ApiRequestManager;
import com.ixneren.readerapi.account.UserBookManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.yqxsdq.siglebook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的 Application：初始化图片加载器，提供账号刷新、网络变化处理和图片显示参数；
 * 应用运行时每隔 report_interval 分钟（同步配置的 shelf_sync_interval，默认 1440）做一次书架更新检查
 */
public class GlobalApp extends CommonApp {
    private static GlobalApp instance;
    private static Settings settings;
    private DisplayImageOptions imageOptions, avatarImageOptions, moduleImageOptions;

    @Override
    public void onCreate() {
        // Set before super.onCreate so getInstance and getContext already return this object while
        // the base class starts.
        instance = this;
        super.onCreate();
        onInitialize();
    }

    public static GlobalApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onInitialize() {
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
        // One builder feeds all three option sets. The plain and module sets are built before the
        // 1000-pixel rounded displayer is added, so only the avatar set gets rounded corners.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        imageOptions = builder.build();
        moduleImageOptions = builder.build();
        avatarImageOptions = builder.displayer(new RoundedBitmapDisplayer(1000)).build();
        // Replaced on each onInitialize call and added to MessageCenter so messages can be
        // delivered to its handleMessage.
        settings = new Settings();
        MessageCenter.addHandler(settings);
        scheduleShelfSync();
    }

    /**
     * Main-looper handler used only as the timer for shelfSync.
     */
    private final Handler syncHandler = new Handler(Looper.getMainLooper());

    /** 到时安排下一次，并在后台检查书架上的书有没有更新：有时发 4210（刷新书架）和 4227（更新通知） */
    private final Runnable shelfSync = new Runnable() {
        @Override
        public void run() {
            // Re-armed first, so the next check is scheduled even if this check's work throws.
            scheduleShelfSync();
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    List<String> updated = new ArrayList<String>();
                    // checkUpdates fills the list with the names of books that have updates; an
                    // empty list sends no messages.
                    BookshelfDataManager.getInstance().checkUpdates(GlobalApp.this, updated);
                    if (updated.isEmpty()) {
                        return;
                    }
                    StringBuilder names = new StringBuilder();
                    for (String name : updated) {
                        // Example: names A and B become 《A》《B》 in the notice text.
                        names.append('《').append(name).append('》');
                    }
                    MessageCenter.sendMessage(Message.obtain(null, 4210));
                    // arg1 carries the number of updated books and obj carries the formatted
                    // notice text.
                    MessageCenter.sendMessage(Message.obtain(null, 4227, updated.size(), 0,
                            getString(R.string.txt_book_update_names, names)));
                }
            });
        }
    };

    /** 按保存的间隔（分钟）重新安排书架更新检查 */
    private void scheduleShelfSync() {
        String interval = PrefsStore.getString("report_interval");
        // Removing the pending run first keeps at most one check queued and restarts the countdown
        // from now.
        syncHandler.removeCallbacks(shelfSync);
        // The stored value is in minutes. A missing value gives 1440 × 60 × 1000 = 86,400,000 ms,
        // and "30" gives 1,800,000 ms. A non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        syncHandler.postDelayed(shelfSync, (interval == null ? 1440 : Long.parseLong(interval)) * 60 * 1000);
    }

    public static Settings getSettings() {
        return settings;
    }

    /**
     * 书架启动时调用：没有账号时申请账号，并刷新书籍消息
     *
     * @param force 为 true 时即使已有账号也重新申请
     */
    public void init(Activity activity, boolean force) {
        // force requests a new account even when one exists; the user book refresh below runs in
        // either case.
        if (force || !AccountManager.getInstance().hasAccount()) {
            refreshAccount();
        }
        UserBookManager.getInstance().refresh();
    }

    public void refreshAccount() {
        ApiRequestManager.getInstance().requestAccount();
    }

    public void onNetConnected(Activity activity) {
        if (!AccountManager.getInstance().hasAccount()) {
            refreshAccount();
        }
    }

    public void onNetDisconnected(Activity activity) {
        ToastUtils.show(activity.getString(ResourceIds.StringRes.txt_no_network));
    }

    public DisplayImageOptions getImageOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getAvatarImageOptions() {
        return avatarImageOptions;
    }

    public DisplayImageOptions getModuleImageOptions() {
        return moduleImageOptions;
    }

    public void releaseResources() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * 有未读的更新通知时，设置入口显示红点
     */
    public boolean hasUnreadPushMessage() {
        return isRestartPending();
    }

    @Override
    public String getAppKey() {
        return getPackageName();
    }

    @Override
    public int getAppType() {
        return 1;
    }

    @Override
    public String getChannel() {
        return "default";
    }

    @Override
    public String getPlatformId() {
        return "android";
    }

    @Override
    public Intent createIntent(String action, String className) {
        return new Intent(action).setClassName(this, className);
    }

    @Override
    public void setUploadInterval(long interval) {
        PrefsStore.putString("upload_interval", String.valueOf(interval));
    }

    @Override
    public void setReportInterval(long interval) {
        PrefsStore.putString("report_interval", String.valueOf(interval));
        // Rescheduling makes the new interval count from now rather than after the old delay runs
        // out.
        scheduleShelfSync();
    }

    @Override
    public boolean isDebugBuild() {
        // True when the FLAG_DEBUGGABLE bit is set in the application info flags.
        return (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 应用设置：记下在赚钱墙签到成功的日期（消息 4311，arg1 为 0）
     */
    public static class Settings extends Handler {
        private static final String KEY_SIGN_DAY = "sign_in_day";

        Settings() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Any other message is ignored.
            if (msg.what == 4311 && msg.arg1 == 0) {
                PrefsStore.putString(KEY_SIGN_DAY, today());
            }
        }

        /**
         * @return 今天还没签到时为 true（侧边栏显示红点）
         */
        public boolean isSignEnabled() {
            // Gives true when the stored day differs from today's "yyyy-MM-dd" string, or when no
            // day is stored (null). It turns false once a sign-in message has stored today.
            return !today().equals(PrefsStore.getString(KEY_SIGN_DAY));
        }

        private static String today() {
            return DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
        }
    }
}
