/*
 * Mutable holder for one side-panel module: its id, link, image, name, description, tip text and
 * red-dot state, each with a plain getter and setter.
 */
package com.ixneren.readerapi.beans;

/**
 * 侧边栏的一个模块
 */
public class SlideFrameModuleItem {

    private int id;
    private String url;
    private String imgurl;
    private String modedesc;
    private String modename;
    private String tips;
    /** 红点状态：1 显示红点 */
    private int isRead;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getModedesc() {
        return modedesc;
    }

    public void setModedesc(String modedesc) {
        this.modedesc = modedesc;
    }

    public String getModename() {
        return modename;
    }

    public void setModename(String modename) {
        this.modename = modename;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * @return isRead 为 1 时显示红点
     */
    public boolean isShowRedDot(int isRead) {
        // Only the value 1 shows the dot, and 0 or any other number hides it. The check reads the
        // argument, not the stored isRead, so the caller passes the value to test, such as
        // getIsRead().
        return isRead == 1;
    }
}
