/*
 * Immutable result of a granted ordinary ad click: list position, package name, click type and ad
 * source. EarnAdManager builds one only when the server grants the click, and sends it as the obj
 * of message 4301.
 */
package com.cysanor.ad.bean;

/**
 * 广告点击结果（消息 4301/4302 的 obj）：列表位置、应用包名、点击类型和广告来源
 */
public class AdClickItem {

    private int position;
    private String packname;
    /** 1 普通广告，2 应用广告，3 三方普通广告，4 三方应用广告 */
    private int type;
    private String sdkinfo;

    public AdClickItem(int position, String packname, int type, String sdkinfo) {
        this.position = position;
        this.packname = packname;
        this.type = type;
        this.sdkinfo = sdkinfo;
    }

    public int getPosition() {
        return position;
    }

    public String getPackname() {
        return packname;
    }

    public int getType() {
        return type;
    }

    public String getSdkinfo() {
        return sdkinfo;
    }
}
