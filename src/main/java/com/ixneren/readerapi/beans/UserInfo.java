/*
 * Read-only user profile, parsed from JSON by fromJson, which is the only place its fields are
 * set.
 */
package com.ixneren.readerapi.beans;

import org.json.JSONObject;

/**
 * 用户信息。
 * <p>
 * JSON 字段：nickName, avatarUrl, vip。
 */
public class UserInfo {

    private String nickName;
    private String avatarUrl;
    private boolean vip;

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isVip() {
        return vip;
    }

    public static UserInfo fromJson(JSONObject json) {
        UserInfo info = new UserInfo();
        // A missing name or avatar URL reads as "" rather than null, and a missing vip reads as
        // false.
        info.nickName = json.optString("nickName");
        info.avatarUrl = json.optString("avatarUrl");
        info.vip = json.optBoolean("vip");
        return info;
    }
}
