/*
 * Singleton for ad work that has no page of its own. It lazily builds one shared image-options
 * object and runs sign-in requests on TaskExecutor, turning the server JSON into MessageCenter
 * messages. Every sign-in ends with a 4311 message, and a 4307 message follows only when the code
 * is 0.
 */
package com.cysanor.ad.manager;

import android.content.Context;
import android.os.Message;

import com.cysanor.ad.network.AdUrlManager;
import com.cysanor.common.CommonApp;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONObject;

/**
 * 广告模块管理：签到，以及广告图片的显示选项。<br/>
 * 签到结果通过 MessageCenter 发出：4311（arg1 为结果码，0 成功），成功后再发 4307（obj 为新的铜币提示 HTML，arg1 为提示所属的余额类型）
 */
public class AdManager {

    private static AdManager instance;

    private DisplayImageOptions displayImageOptions;

    /**
     * The context argument is not used; the single instance is created once, under the class lock.
     */
    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Passes the application instance, so it returns the same singleton as the other overload.
     */
    public static AdManager getInstance() {
        return getInstance(CommonApp.getInstance());
    }

    private AdManager() {
    }

    /**
     * @return 插屏广告图片的显示选项（内存和磁盘缓存）
     */
    public synchronized DisplayImageOptions getDisplayImageOptions() {
        // Built on the first call and reused afterwards; the synchronized method stops two threads
        // from building two copies.
        if (displayImageOptions == null) {
            displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        }
        return displayImageOptions;
    }

    /**
     * 在后台签到，参数为签到对应的广告信息（普通签到为空和 0）
     */
    public void signIn(final String packName, final int type, final int adId, final String sdkInfo, final int position) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int code;
                JSONObject json = null;
                try {
                    json = AdUrlManager.request(AdUrlManager.getSignInUrl(packName, type, adId, sdkInfo, position));
                    // A reply without a code field counts as -1, which means failure.
                    code = json.optInt("code", -1);
                } catch (ErrorMsgException e) {
                    ToastUtils.show(e.getMessage());
                    // The failure path also reaches the 4311 send below, so listeners get an
                    // answer for every attempt.
                    code = -1;
                }
                send(4311, code, null);
                // json is non-null here, because code 0 can only come from a parsed reply; the
                // catch path sets -1.
                if (code == 0) {
                    send(4307, json.optInt("type"), json.optString("tip_content"));
                }
            }
        });
    }

    /**
     * Puts the three values into a pooled Message and hands it to MessageCenter.
     */
    private static void send(int what, int arg1, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        MessageCenter.sendMessage(msg);
    }
}
