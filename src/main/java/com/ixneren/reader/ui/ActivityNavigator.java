/*
 * Static helpers that build and start Intents for the app's screens. The shelf home page is
 * started by class name through mainIntent, which sets NEW_TASK and CLEAR_TOP and can add a
 * "show_url" extra for the home page to open. Every other address opens in a new CommonWebActivity
 * through openUrlInNewTab. Several public methods only forward to another one, so either name
 * gives the same result.
 */
package com.ixneren.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixneren.readerapi.network.UrlManager;

/**
 * 界面跳转：书架主页、应用内网页、新开网页界面
 */
public final class ActivityNavigator {
    /** 书架主页（按类名启动） */
    static final String MAIN_PAGE = "com.ixneren.reader.ui.IndexActivity";
    /** 书城搜索页 */
    static final String SEARCH_PAGE = "store/search.html";

    private ActivityNavigator() {
    }

    /** 是否书架主页 */
    public static boolean isMainPage(Context context) {
        // Compares the runtime class name exactly, so a subclass of the home page does not count;
        // a null context gives false instead of throwing.
        return context != null && MAIN_PAGE.equals(context.getClass().getName());
    }

    /** 书架主页的 Intent；url 不空时由主页的书城菜单打开 */
    private static Intent mainIntent(Context context, String url) {
        Intent intent = new Intent().setClassName(context, MAIN_PAGE);
        // CLEAR_TOP finishes any screens above an existing home page in its task, and NEW_TASK
        // lets a non-Activity context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("show_url", url);
        }
        return intent;
    }

    /** 打开书架主页，finishCurrent 为 true 时关掉当前界面 */
    public static void openMainPage(Context context, boolean finishCurrent) {
        context.startActivity(mainIntent(context, null));
        // Only an Activity can be finished; for any other context the home page still opens but
        // nothing is closed.
        if (finishCurrent && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** 同 {@link #openMainPage(Context, boolean)} */
    public static void launch(Activity activity, boolean finishCurrent) {
        openMainPage(activity, finishCurrent);
    }

    /** 打开地址；地址为空时打开书架主页 */
    public static void openUrl(Activity activity, String url) {
        // A null or empty url falls back to the home page, so a web screen is never started here
        // without an address.
        if (TextUtils.isEmpty(url)) {
            openMainPage(activity, false);
        } else {
            openUrlInNewTab(activity, url);
        }
    }

    /** 在书架主页的书城菜单里打开地址（书城、账户中心） */
    public static void openUrlInApp(Context context, String url) {
        context.startActivity(mainIntent(context, url));
    }

    /** 账户中心 */
    public static void openAccount(Context context) {
        openUrlInApp(context, UrlManager.getAccountCenterUrl());
    }

    /** 新开一个网页界面 */
    public static void openUrlInNewTab(Context context, String url) {
        Intent intent = new Intent(context, CommonWebActivity.class).putExtra(BaseWebActivity.EXTRA_URL, url);
        // Android requires NEW_TASK when starting from a non-Activity context; from an Activity
        // the web screen joins the current task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 同 {@link #openUrlInNewTab(Context, String)} */
    public static void openWebUrl(Activity activity, String url) {
        openUrlInNewTab(activity, url);
    }

    /** 书城搜索 */
    public static void openSearch(Activity activity) {
        openUrlInNewTab(activity, UrlManager.getFullWebUrl(SEARCH_PAGE));
    }

    /** 同 {@link #openSearch(Activity)} */
    public static void startSearch(Activity activity) {
        openSearch(activity);
    }

    /** 启动要回结果的界面（选图），请求码取 Intent 的 "request_code" */
    public static void open(Activity activity, Intent intent) {
        // With no "request_code" extra the request code is 0, and that is the code
        // onActivityResult later receives.
        activity.startActivityForResult(intent, intent.getIntExtra("request_code", 0));
    }
}
