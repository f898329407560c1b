/*
 * Holds one download task: fixed identity and file data set at construction, plus status, sizes
 * and a run counter that DownloadManager changes as the task moves through its states. The public
 * getters and is* checks only read these fields, so callers observe progress without changing it;
 * each is* method compares status with one DownloadStatus value.
 */
package com.cysanor.common.download;

import com.cysanor.common.download.DownloadingConstants.DownloadStatus;
import com.cysanor.common.download.DownloadingConstants.DownloadTag;

/**
 * 一个下载任务。状态和进度由 DownloadManager 的下载线程更新
 */
public class DownloadInfo {
    final int id;
    final String url;
    final String iconUrl;
    final String name;
    /** 调用方自己的标识，用于 findDownloadInfo */
    final String key;
    final DownloadTag tag;
    final String filePath;
    final long createTime;

    /**
     * The mutable fields are volatile because a pool thread writes them while the main thread and
     * listeners read them; compound updates such as run++ happen inside DownloadManager's
     * synchronized methods.
     */
    volatile DownloadStatus status = DownloadStatus.NONE;
    volatile long totalSize;
    volatile long downloaded;
    /** 每次开始、暂停或删除加一，旧的下载线程据此退出 */
    volatile int run;

    DownloadInfo(int id, String url, String iconUrl, String name, String key, long size,
                 DownloadTag tag, String filePath) {
        this.id = id;
        this.url = url;
        this.iconUrl = iconUrl;
        this.name = name;
        this.key = key;
        // totalSize starts from the caller's estimate and is overwritten once the server reports a
        // Content-Length, and again on completion.
        this.totalSize = size;
        this.tag = tag;
        this.filePath = filePath;
        // createTime is wall-clock milliseconds, set once at creation.
        this.createTime = System.currentTimeMillis();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public DownloadTag getDownloadTag() {
        return tag;
    }

    /** 下载完成后的文件路径 */
    public String getFilePath() {
        return filePath;
    }

    /** 添加任务的时间 */
    public long getCreateTime() {
        return createTime;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    /** 文件总大小，未知时为 0 */
    public long getTotalSize() {
        return totalSize;
    }

    /** 同 getTotalSize */
    public long getFileSize() {
        return getTotalSize();
    }

    public long getDownloaded() {
        return downloaded;
    }

    public boolean isCompleted() {
        return status == DownloadStatus.FINISH;
    }

    /** 同 isCompleted */
    public boolean isFinished() {
        return isCompleted();
    }

    public boolean isDownloading() {
        return status == DownloadStatus.DOWNLOADING;
    }

    public boolean isNotStarted() {
        return status == DownloadStatus.NONE;
    }

    public boolean isStopped() {
        return status == DownloadStatus.STOP;
    }

    public boolean isFailed() {
        return status == DownloadStatus.FAIL;
    }

    public boolean isPaused() {
        return status == DownloadStatus.PAUSED;
    }

    public boolean isWaiting() {
        return status == DownloadStatus.WAITING;
    }
}
