/*
 * Abstract Application base. onCreate stores the instance in a static field for getInstance, sets
 * up logging, reporting, stats and channel data, and caches the display and the version code. A
 * stack of open activities, fed by pushActivity and popActivity, supplies the top activity, a copy
 * of the list and the teardown in exitApp. Foreground and background time is tracked with a static
 * state field and two start timestamps, and each closed span is reported as a LogItem whose data
 * is a JSON begin and end time. The app name and directory suffix are derived lazily from the
 * package name.
 */
package com.cysanor.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.cysanor.common.network.CommonParams;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.stats.StatsManager;
import com.cysanor.common.utils.ActivityUtils;
import com.cysanor.common.utils.CacheUtils;
import com.cysanor.common.utils.ChannelManager;
import com.cysanor.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

/**
 * 基础App类，包括一部分公共参数、变量的定义，
 */
public abstract class CommonApp extends Application {
    private String appName;
    private String appDirSuffix;
    /**
     * Set as the first step of onCreate and null until then, so getInstance, getStatusBarHeight
     * and anything that reads StoragePaths must not run earlier.
     */
    private static Context appContext = null;
    /**
     * Start times in milliseconds, where -1 means no span is open; each report method resets its
     * own value to -1.
     */
    private static long foregroundStartTime = -1;
    private static long backgroundStartTime = -1;
    private static final int APP_INIT = -1;
    private static final int APP_BACKGROUND = 1;
    private static final int APP_FOREGROUND = 2;
    /**
     * Shared state: INIT until the first onAppForeground, then FOREGROUND or BACKGROUND, and back
     * to INIT when the last activity is popped.
     */
    private static int appState = APP_INIT;
    private static int versionCode = 0;
    private boolean restartPending = false;

    /**
     * Push order is kept, so the last element is the newest activity still open.
     */
    private Stack<Activity> activityStack = new Stack<Activity>();

    private Display display;
    /**
     * One DisplayMetrics object, refilled on each screen size query instead of being allocated per
     * call.
     */
    private DisplayMetrics metrics;

    /**
     * Appicaton 的创建方法
     */
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        LogUtils.setEnabled(CommonParams.isDebugMode());
        // Report setup runs only in the main process; other processes skip it.
        if (ActivityUtils.isMainProcess(this)) {
            ReportManager.getInstance().init(this);
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        metrics = new DisplayMetrics();

        StatsManager.getInstance().init(1);

        // isParamsReady returns the debug-mode flag by default, so channel data is initialized
        // only outside debug mode unless a subclass overrides it.
        if (!isParamsReady()) {
            ChannelManager.getInstance().init(getApplicationContext());
        }
        // Read once and cached statically for getVersionCode.
        versionCode = ActivityUtils.getVersionCode(appContext);
    }

    /**
     * 初始化配置的方法
     */
    public abstract void onInitialize();

    /**
     * 获取APP的key
     *
     * @return 返回APP的key
     */
    public abstract String getAppKey();

    /**
     * 获取APPType
     *
     * @return 返回APPType
     */
    public abstract int getAppType();

    /**
     * 获取Channel
     *
     * @return 返回Channel
     */
    public abstract String getChannel();

    /**
     * 获取PlatformId
     *
     * @return 返回PlatformId
     */
    public abstract String getPlatformId();

    /**
     * 根据Action、ClassName创建Intent
     *
     * @return Intent
     * @see android.content.Intent
     */
    public abstract Intent createIntent(String action, String className);

    /**
     * 设置上传间隔
     */
    public abstract void setUploadInterval(long interval);

    /**
     * 设置上报时间间隔
     */
    public abstract void setReportInterval(long interval);

    /**
     * 返回是否已经设置参数
     *
     * @return Boolean
     */
    public boolean isParamsReady() {
        return CommonParams.isDebugMode();
    }

    /**
     * 判断是否是调试版本
     *
     * @return 如果是调试版本，返回true，否则返回false
     */
    public abstract boolean isDebugBuild();

    /**
     * 返回应用程序实例对象
     *
     * @return 该实例对象
     * @see android.content.Context
     */
    public static Context getInstance() {
        return appContext;
    }

    private void initAppNames() {
        // Two fixed package names get a fixed name and suffix; every other package name is derived
        // from its segments.
        if ("com.examplepub.singlebook".equals(getPackageName()) || "com.examplephone.singlebook".equals(getPackageName())) {
            appName = "ExamplepubReader";
            appDirSuffix = ".examplepub";
        } else {
            // 取包名的第2段（或第3段）作为名字，否则用包名的哈希值
            String[] parts = getPackageName().split("\\.");
            // Example: package a.news.app splits into a, news and app, so appName becomes
            // newsReader and the suffix becomes .newsReader.
            if (parts.length >= 2) {
                appName = parts[1];
            }
            // A second segment equal to this word is discarded, so the third segment is tried
            // instead.
            if ("examplepub".equals(appName)) appName = null;
            if (TextUtils.isEmpty(appName) && parts.length >= 3) {
                appName = parts[2];
            }
            // With no usable segment, for example a one-word package, the name falls back to
            // Reader followed by the package name's hash code, which may be negative.
            if (TextUtils.isEmpty(appName)) {
                appName = "Reader" + getPackageName().hashCode();
            } else appName = appName + "Reader";
            appDirSuffix = "." + appName;
        }
    }

    public String getAppName() {
        // Every branch of initAppNames leaves a non-empty name, so the derivation runs at most
        // once per instance.
        if (TextUtils.isEmpty(appName)) initAppNames();
        return appName;
    }

    public String getAppDirSuffix() {
        if (TextUtils.isEmpty(appDirSuffix)) initAppNames();
        return appDirSuffix;
    }

    /**
     * 向activity堆栈中压入当前的activity
     *
     * @param: 要压入的activity
     * @return 无
     */
    public void pushActivity(Activity a) {
        // An empty stack means this is the first activity, so the start event is reported before
        // the push.
        if (activityStack.isEmpty()) {
            ReportManager.report(new LogItem("2003", "3-6"));
        }
        activityStack.push(a);
    }

    /**
     * 从activity堆栈中弹出指定的activity
     *
     * @param: 要弹出的activity
     * @return 无
     */
    public void popActivity(Activity a) {
        // Popping an activity that is not on the stack leaves the stack unchanged; the empty check
        // below still runs.
        if (activityStack.contains(a)) {
            activityStack.remove(a);
        }
        // When the last activity leaves while the app is in the foreground with an open span, that
        // span is reported. The state then returns to INIT, so the next onAppForeground starts a
        // fresh span.
        if (activityStack.size() == 0) {
            if (appState == APP_FOREGROUND && foregroundStartTime != -1) reportForegroundDuration();
            appState = APP_INIT;
        }
    }

    /**
     * 获取当在运行的Activity
     *
     * @return List<Activity>
     * @see android.app.Activity
     */
    public List<Activity> getActivities() {
        List<Activity> list = new ArrayList<Activity>();
        // Returns a copy, so callers can change the list without touching the stack.
        list.addAll(activityStack);
        return list;
    }

    /**
     * 返回当前正在运行的最顶层Activity
     *
     * @return Activity
     */
    public Activity getTopActivity() {
        // Null when no activity is registered.
        return !activityStack.isEmpty() ? activityStack.lastElement() : null;
    }


    /**
     * 退出整个App
     *
     * @return 无
     */
    public void exitApp() {
        ReportManager.report(new LogItem("2003", "3-7"));
        // Activities are finished newest first and are already off the stack, so any later
        // popActivity for them finds nothing to remove.
        while (!activityStack.isEmpty()) {
            Activity a = activityStack.pop();
            a.finish();
        }
        CacheUtils.clear();
        StatsManager.getInstance().release();
    }


    /**
     * 获得手机屏幕宽度
     *
     * @return 手机屏幕宽度
     */
    public int getScreenWidth() {
        // Metrics are refilled on every call, so a size change such as rotation is reflected;
        // display is set in onCreate, which must have run.
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }


    /**
     * 获得手机屏幕高度
     *
     * @return 手机屏幕高度
     */
    public int getScreenHeight() {
        display.getMetrics(metrics);
        return metrics.heightPixels;
    }

    // ================================== app前、后台统计操作

    public void onAppForeground() {
        // The start time is set only when coming from INIT or BACKGROUND, so repeated calls while
        // already in the foreground keep the original start.
        if (appState == APP_INIT || appState == APP_BACKGROUND) {
            foregroundStartTime = System.currentTimeMillis();
        }
        // A background span is reported only when leaving BACKGROUND, not on the first entry from
        // INIT.
        if (appState == APP_BACKGROUND) reportBackgroundDuration();
        appState = APP_FOREGROUND;
    }

    public void onAppBackground() {
        // The call counts as a real move to the background only when another package owns the top
        // task. If this app is still on top, the state stays FOREGROUND and nothing is reported.
        if (!isAppForeground()) {
            appState = APP_BACKGROUND;
            backgroundStartTime = System.currentTimeMillis();
            reportForegroundDuration();
        } else {
            appState = APP_FOREGROUND;
        }
    }

    private void reportBackgroundDuration() {
        LogItem item = new LogItem("2003", "3-13");
        item.setDid(buildDurationJson(backgroundStartTime, System.currentTimeMillis()));
        ReportManager.report(item);
        backgroundStartTime = -1;
    }

    private void reportForegroundDuration() {
        LogItem item = new LogItem("2003", "3-12");
        item.setDid(buildDurationJson(foregroundStartTime, System.currentTimeMillis()));
        ReportManager.report(item);
        foregroundStartTime = -1;
    }

    public boolean isAppForeground() {
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Asks only for the top running task and compares its top activity's package with this
            // app's; an exception or an empty result counts as not in the foreground.
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            if (list != null && !list.isEmpty()) {
                ComponentName cpn = list.get(0).topActivity;
                if (getPackageName().equals(cpn.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both times are stored as strings, so a begin of 1000 and an end of 4000 give begintime
     * "1000" and endtime "4000". On a JSON error the stack trace is printed and whatever was
     * already added is still returned.
     */
    private String buildDurationJson(long begintime, long endtime) {
        JSONObject json = new JSONObject();
        try {
            json.put("begintime", Long.toString(begintime));
            json.put("endtime", Long.toString(endtime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public boolean isRestartPending() {
        return this.restartPending;
    }

    public void setRestartPending(boolean pending) {
        this.restartPending = pending;
    }

    /**
     * Same effect as setRestartPending(false).
     */
    public void clearRestartPending() {
        this.restartPending = false;
    }

    public static int getStatusBarHeight() {
        return ActivityUtils.getStatusBarHeight(appContext);
    }

    /*
    * 获取应用的版本号
    *
    * @return  应用的版本号
    */
    public static int getVersionCode() {
        return versionCode;
    }
}
