/*
 * Mutable holder for one native feed ad: the text and image fields plus the IMvNativeAd object
 * from the load, each with a plain getter and setter. Nothing is checked or derived, so each field
 * is null until a caller sets it.
 */
package com.cysanor.ad.bean;

import com.mediav.ads.sdk.interfaces.IMvNativeAd;

/**
 * 聚效信息流广告：广告内容和加载时返回的广告对象（点击、曝光都要通过它上报）
 */
public class FeedItem {

    private String title;
    private String desc;
    private String logo;
    private String adimg;
    private String btntext;
    private IMvNativeAd ad;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getAdimg() {
        return adimg;
    }

    public void setAdimg(String adimg) {
        this.adimg = adimg;
    }

    public String getBtntext() {
        return btntext;
    }

    public void setBtntext(String btntext) {
        this.btntext = btntext;
    }

    public IMvNativeAd getAd() {
        return ad;
    }

    public void setAd(IMvNativeAd ad) {
        this.ad = ad;
    }
}
