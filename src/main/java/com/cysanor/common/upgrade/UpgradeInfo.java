/*
 * Holds the fields that describe one available app version. They are filled through setters and
 * read back through getters, and nothing is checked or converted, so null strings and zero numbers
 * are stored as given.
 */
package com.cysanor.common.upgrade;

/**
 * 版本信息
 */
public class UpgradeInfo {

    /** 版本号 */
    private int versionCode;
    /** 更新类型，大于 1 为强制更新 */
    private int type;
    /** 更新说明 */
    private String description;
    /** 版本名称 */
    private String versionName;
    /** 升级包地址，为空时用默认地址 */
    private String updateUrl;
    /** 标题 */
    private String title;

    /**
     * Defaults to 0 until set, which is the same value ActivityUtils.getVersionCode returns when
     * the package lookup fails.
     */
    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
