/*
 * Read-only alert content, built only by fromJson from a JSON object; each getter returns the
 * parsed field unchanged.
 */
package com.ixneren.readerapi.beans;

import org.json.JSONObject;

/**
 * 退出书架时的提示内容。
 * <p>
 * JSON 字段：title, content, contentUrl（图片地址）, okTxt, rurl（网页相对地址）, type。
 */
public class ExitAlertItem {

    private String title;
    private String content;
    private String contentUrl;
    private String okTxt;
    private String rurl;
    private String type;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getOkTxt() {
        return okTxt;
    }

    public String getRurl() {
        return rurl;
    }

    public String getType() {
        return type;
    }

    public static ExitAlertItem fromJson(JSONObject json) {
        ExitAlertItem item = new ExitAlertItem();
        // optString without a fallback returns "" for a missing key, so after fromJson no field is
        // null. BookInfoMesg differs, because its null fallbacks leave missing fields null.
        item.title = json.optString("title");
        item.content = json.optString("content");
        item.contentUrl = json.optString("contentUrl");
        item.okTxt = json.optString("okTxt");
        item.rurl = json.optString("rurl");
        item.type = json.optString("type");
        return item;
    }
}
