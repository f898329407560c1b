/*
 * Carries one chapter reply, either its text or a purchase URL, parsed from JSON by fromJson; only
 * the text can be replaced afterwards, through setData.
 */
package com.ixneren.readerapi.beans;

import org.json.JSONObject;

/**
 * 章节内容。data 为章节正文；url 不为空表示本章需要购买（付费页地址），此时没有正文。
 * <p>
 * JSON 字段：bookId, data, url。
 */
public class ChapterInfo {

    private String bookId;
    private String data;
    private String url;

    public String getBookId() {
        return bookId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 缺少的字段为 null
     */
    public static ChapterInfo fromJson(JSONObject json) {
        ChapterInfo info = new ChapterInfo();
        info.bookId = json.optString("bookId", null);
        // With the null fallback a missing data or url reads as null, so a null getUrl() marks a
        // chapter with no purchase page.
        info.data = json.optString("data", null);
        info.url = json.optString("url", null);
        return info;
    }
}
