/*
 * Parses either a novice-pack description or the result of claiming one from the same JSON shape;
 * fromJson is the only place the fields are set.
 */
package com.ixneren.readerapi.beans;

import org.json.JSONObject;

/**
 * 新手礼包信息，也用作领取礼包的结果。
 * <p>
 * JSON 字段：id（0 表示没有礼包）, content（HTML）, code（"0" 为成功）, msg。
 */
public class NovicePackInfo {

    private int id;
    private String content;
    private String code;
    private String msg;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public static NovicePackInfo fromJson(JSONObject json) {
        NovicePackInfo info = new NovicePackInfo();
        // A missing or non-numeric id reads as 0, the same value that means no pack.
        info.id = json.optInt("id");
        info.content = json.optString("content");
        // A missing code reads as "", which is not equal to "0", so it does not count as success.
        info.code = json.optString("code");
        info.msg = json.optString("msg");
        return info;
    }
}
