/*
 * Stateless static helpers that query the device and the window through Android system services
 * and resources. They cover process identity, the installed version code, status-bar padding,
 * screen metrics, dip conversion, the soft keyboard, network and external storage state, and
 * launching the package installer. canDownload combines the network and storage checks and reports
 * the first one that fails through ToastUtils; the other methods do not depend on each other.
 */
package com.cysanor.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.cysanor.common.CommonApp;
import com.cysanor.common.ResourceIds;

import java.text.DecimalFormat;

/**
 * 与界面、设备状态相关的工具方法
 */
public class ActivityUtils {

    /**
     * 是否运行在应用的主进程中
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list means the check cannot be made, so the method assumes the main
        // process.
        if (am.getRunningAppProcesses() == null) {
            return true;
        }
        // Finds this process by pid. The main process is the one whose process name equals the
        // package name; processes declared with their own android:process name fail this test.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return context.getPackageName().equals(info.processName);
            }
        }
        // Returning true when this pid is not listed keeps the same fallback as the null case.
        return true;
    }

    public static int getVersionCode(Context context) {
        try {
            // Flag 0 asks for basic PackageInfo only. The 0 returned in the catch means the lookup
            // failed, not a real version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 沉浸式状态栏下，给标题栏留出状态栏的高度
     */
    public static void adjustTitleLayout(View titleLayout, Activity activity) {
        // Padding is added only when the window has FLAG_TRANSLUCENT_STATUS, because only then
        // does content draw under the status bar. Each call adds on top of the current top
        // padding, so it should run once per view.
        if (titleLayout != null && (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            titleLayout.setPadding(titleLayout.getPaddingLeft(), titleLayout.getPaddingTop() + getStatusBarHeight(activity),
                    titleLayout.getPaddingRight(), titleLayout.getPaddingBottom());
        }
    }

    /**
     * Same behaviour and conditions as adjustTitleLayout.
     */
    public static void fitStatusBar(View view, Activity activity) {
        adjustTitleLayout(view, activity);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name; an id of 0 means it is not
        // defined, and 0 pixels is returned.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * @return 屏幕的宽和高
     */
    public static Pair<Integer, Integer> getScreenSize() {
        // Uses the application's resources so no Context is needed; the values are display pixels
        // for the current orientation.
        DisplayMetrics dm = CommonApp.getInstance().getResources().getDisplayMetrics();
        return new Pair<Integer, Integer>(dm.widthPixels, dm.heightPixels);
    }

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the cast rounds to nearest. For example, 10 dip at density 1.5 gives
        // 15.5, which becomes 15; 3 dip at density 1.5 gives 4.5 + 0.5, which becomes 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when either the service or the view is null; flags 0 hide the keyboard
        // without any condition.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Missing service or no active network both count as unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 能否下载：需要网络和存储卡，不能时提示原因
     */
    public static boolean canDownload(Context context) {
        // The network is checked first, so when both are missing only the no-network message is
        // shown.
        if (!isNetworkAvailable(context)) {
            ToastUtils.show(context.getString(ResourceIds.StringRes.txt_no_network_for_download));
            return false;
        }
        if (!isSdcardAvailable()) {
            ToastUtils.show(context.getString(ResourceIds.StringRes.txt_sdcard_no_use));
            return false;
        }
        return true;
    }

    /**
     * 文件大小的可读形式，如 1.5M
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        // Steps are powers of 1024, with at most two decimals and trailing zeros dropped. For
        // example, 1023 gives 1023B, 1536 gives 1.5K and 1048576 gives 1M. The 1024*1024*1024
        // product still fits in an int.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "M";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "G";
    }

    public static void installApk(Context context, Uri uri) {
        // Asks the system to open the archive at uri with the package-archive MIME type;
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
