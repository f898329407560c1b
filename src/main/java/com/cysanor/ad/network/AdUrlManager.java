/*
 * Static helpers for the ad module's server calls. Three builders produce the sign-in and click
 * URLs through CommUrlManager.buildUrl. request fetches a URL with HttpUtils.get and parses the
 * body as a JSONObject, and requestEarnBalance uses it to map the earn-balance reply onto
 * EarnBalanceBean and EarnBalanceData. request turns both IO and JSON errors into an
 * ErrorMsgException that carries a user-facing string, so callers catch a single exception type.
 */
package com.cysanor.ad.network;

import com.cysanor.ad.bean.EarnBalanceBean;
import com.cysanor.ad.bean.EarnBalanceData;
import com.cysanor.common.CommonApp;
import com.cysanor.common.ResourceIds;
import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告模块的服务器地址和请求。根地址取 CommUrlManager.getServer()，每个请求带公共参数 cnid、version
 */
public class AdUrlManager {

    private AdUrlManager() {
    }

    /**
     * 请求赚取余额列表，需在后台线程调用
     *
     * @param balanceType "1" 应用试玩，"2" 每日福利
     */
    public static EarnBalanceBean requestEarnBalance(String balanceType) throws ErrorMsgException {
        JSONObject json = request(CommUrlManager.buildUrl("/ad/earn", "type", balanceType));
        EarnBalanceBean bean = new EarnBalanceBean();
        // A missing code becomes -1. Strings fall back to null rather than an empty string, so
        // callers can test whether a field was sent.
        bean.code = json.optInt("code", -1);
        bean.singnTag = json.optString("singnTag", null);
        bean.tip_content = json.optString("tip_content", null);
        bean.Foot_content = json.optString("Foot_content", null);
        bean.today = json.optString("today", null);
        // toStrings returns null for a missing array, so a null daysList means the server sent
        // none, which differs from an empty list.
        bean.daysList = toStrings(json.optJSONArray("daysList"));
        JSONArray array = json.optJSONArray("data");
        // Without a data array, bean.data stays null rather than becoming an empty list.
        if (array != null) {
            bean.data = new ArrayList<EarnBalanceData>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                EarnBalanceData data = new EarnBalanceData();
                // Missing numbers default to 0, so a row without clickFlag reads as not clicked
                // and one without repayType matches neither documented value.
                data.id = item.optInt("id");
                data.url = item.optString("url", null);
                data.img = item.optString("img", null);
                data.appName = item.optString("appName", null);
                data.appIntro = item.optString("appIntro", null);
                data.size = item.optString("size", null);
                data.money = item.optInt("money");
                data.repayType = item.optInt("repayType");
                data.clickFlag = item.optInt("clickFlag");
                data.appPackName = item.optString("appPackName", null);
                // org.json returns an explicit JSON null as the text "null", which is why the
                // sdkInfo field treats "null" the same as empty.
                data.sdkInfo = item.optString("sdkInfo", null);
                data.sdkFlags = toStrings(item.optJSONArray("sdkFlags"));
                bean.data.add(data);
            }
        }
        return bean;
    }

    /**
     * @return 签到地址，参数为签到对应的广告信息（普通签到为空和 0）
     */
    public static String getSignInUrl(String packName, int type, int adId, String sdkInfo, int position) {
        // Numbers become strings by concatenation with an empty string. For example, type 2, adId
        // 15 and position 3 give the values "2", "15" and "3" for the type, adid and pos keys.
        // sdkInfo is passed through unchanged.
        return CommUrlManager.buildUrl("/ad/signin", "pkg", packName, "type", "" + type, "adid", "" + adId, "sdk", sdkInfo,
                "pos", "" + position);
    }

    /**
     * @return 普通广告点击上报地址
     */
    public static String getAdClickUrl(String packName, int type, int adId, String sdkInfo, int position) {
        return CommUrlManager.buildUrl("/ad/click", "pkg", packName, "type", "" + type, "adid", "" + adId, "sdk", sdkInfo,
                "pos", "" + position);
    }

    /**
     * @return 应用广告点击上报地址
     */
    public static String getAppClickUrl(int adId, String packName, int type, String sdkInfo, int position,
                                        boolean clicked) {
        // clicked is sent as "1" or "0", so true gives the pair clicked and "1".
        return CommUrlManager.buildUrl("/ad/appclick", "pkg", packName, "type", "" + type, "adid", "" + adId, "sdk", sdkInfo,
                "pos", "" + position, "clicked", clicked ? "1" : "0");
    }

    /**
     * GET 请求并解析 JSON，需在后台线程调用
     *
     * @throws ErrorMsgException 网络错误或数据格式错误，消息可直接提示
     */
    public static JSONObject request(String url) throws ErrorMsgException {
        String body;
        try {
            body = HttpUtils.get(url);
        } catch (IOException e) {
            // Any IOException, whatever its cause, becomes the generic server-error message, and
            // the original exception is dropped.
            throw new ErrorMsgException(CommonApp.getInstance().getString(ResourceIds.StringRes.txt_server_error));
        }
        try {
            // A body that is not a JSON object, such as an array or an HTML page, produces the
            // data-format message instead.
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new ErrorMsgException(CommonApp.getInstance().getString(ResourceIds.StringRes.txt_data_format_error));
        }
    }

    private static List<String> toStrings(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            // optString turns non-string elements into text; for example, the number 5 becomes
            // "5".
            list.add(array.optString(i));
        }
        return list;
    }
}
