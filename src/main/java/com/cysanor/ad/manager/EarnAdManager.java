/*
 * Singleton that reports ad clicks to the server on TaskExecutor and turns each reply into
 * MessageCenter messages for the page. Both report methods build a URL with AdUrlManager and pass
 * it to report, which returns the JSON only when code is 0 and otherwise sends 4303. After that,
 * reportAdClick sends 4301 and 4304 when the click is granted and 4305 when it is not, while
 * reportAppClick sends 4304 only when granted. The application context is kept so that strings can
 * be formatted on the worker thread without holding an activity.
 */
package com.cysanor.ad.manager;

import android.content.Context;
import android.os.Message;

import com.cysanor.ad.AppResources;
import com.cysanor.ad.bean.AdClickItem;
import com.cysanor.ad.network.AdUrlManager;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;

import org.json.JSONObject;

/**
 * 赚取余额的点击上报。服务器回答是否发放了铜币，结果通过 MessageCenter 发给页面：<br/>
 * 4301 普通广告已领取（obj 为 AdClickItem），4304 领取成功的提示（obj 为文字），
 * 4305 今天已领取过的提示（obj 为文字），4303 上报失败
 */
public class EarnAdManager {

    private static EarnAdManager instance;

    private final Context context;

    /**
     * Only the first caller's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized EarnAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new EarnAdManager(context.getApplicationContext());
        }
        return instance;
    }

    private EarnAdManager(Context context) {
        this.context = context;
    }

    /**
     * 上报普通广告的点击
     *
     * @param type    1 自有广告，3 三方广告
     * @param sdkInfo 广告来源，自有广告为 null
     * @param position 广告在列表中的位置
     */
    public void reportAdClick(final String packName, final int type, final int adId, final String sdkInfo,
                              final int position) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = report(AdUrlManager.getAdClickUrl(packName, type, adId, sdkInfo, position));
                // report has already sent 4303, so nothing else goes out for this click.
                if (json == null) {
                    return;
                }
                if (json.optBoolean("granted")) {
                    // 4301 is sent before 4304, so the item message always reaches MessageCenter
                    // ahead of the reward text.
                    send(4301, new AdClickItem(position, packName, type, sdkInfo));
                    // The money field fills the format argument of the string, so a reply with
                    // money 20 shows 20 in the text.
                    send(4304, context.getString(AppResources.StringRes.admodule_txt_make_tongbi, json.optInt("money")));
                } else {
                    send(4305, context.getString(AppResources.StringRes.admodule_txt_get_today_already_tongbi));
                }
            }
        });
    }

    /**
     * 上报应用广告（下载按钮）的点击；发放了铜币时提示，没有发放时不提示
     *
     * @param clicked 该应用是否已领取过
     */
    public void reportAppClick(final int adId, final String packName, final int type, final String sdkInfo,
                               final int position, final boolean clicked) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = report(AdUrlManager.getAppClickUrl(adId, packName, type, sdkInfo, position, clicked));
                // A null reply has already sent 4303 inside report. An app click that earns
                // nothing sends no message at all, unlike reportAdClick, which sends 4305.
                if (json != null && json.optBoolean("granted")) {
                    send(4304, context.getString(AppResources.StringRes.admodule_txt_make_tongbi, json.optInt("money")));
                }
            }
        });
    }

    /**
     * @return 成功的回答；失败时发出 4303 并返回 null
     */
    private static JSONObject report(String url) {
        try {
            JSONObject json = AdUrlManager.request(url);
            // A missing code is read as -1, so a reply without one counts as failure.
            if (json.optInt("code", -1) == 0) {
                return json;
            }
        } catch (ErrorMsgException e) {
            LogUtils.d("EarnAdManager", "report failed: " + e.getMessage());
        }
        // Reached both for a non-zero code and for a network or parse error. The error is only
        // logged, not shown to the user.
        send(4303, null);
        return null;
    }

    private static void send(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        MessageCenter.sendMessage(msg);
    }
}
