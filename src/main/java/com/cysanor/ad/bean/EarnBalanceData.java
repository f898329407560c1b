/*
 * One row of the earn-balance list. AdUrlManager.requestEarnBalance fills the public fields from
 * each element of the server's data array. The private download fields start empty (task id 0,
 * status NONE, sizes 0) and are changed only through their setters.
 */
package com.cysanor.ad.bean;

import com.cysanor.common.download.DownloadingConstants.DownloadStatus;

import java.util.List;

/**
 * 赚取余额列表的一项：服务器给出的广告内容，以及应用广告的下载状态
 */
public class EarnBalanceData {

    public int id;
    /** 落地页地址，应用广告为安装包地址 */
    public String url;
    public String img;
    public String appName;
    public String appIntro;
    public String size;
    public int money;
    /** 收益类型：1 铜币，2 代金券 */
    public int repayType;
    /** 1 已点击（应用广告为已安装） */
    public int clickFlag;
    public String appPackName;
    /** 广告来源：空或 "null" 为自有广告，"GDT"、"BAIDU" 为三方广告的位置 */
    public String sdkInfo;
    /** 三方广告已点击的列表位置 */
    public List<String> sdkFlags;

    /** 下载任务 id，0 表示没有任务 */
    private int downloadId;
    /**
     * Starts at NONE rather than null, so a status check on a row that has no download task needs
     * no null guard.
     */
    private DownloadStatus downloadStatus = DownloadStatus.NONE;
    /**
     * Both sizes stay 0 until set, so code that derives progress from downloaded and totalSize has
     * to handle a zero total.
     */
    private long totalSize;
    private long downloaded;

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }
}
