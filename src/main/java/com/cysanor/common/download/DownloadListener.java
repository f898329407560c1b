/*
 * Receives the live DownloadInfo object, whose fields may already hold later values.
 */
package com.cysanor.common.download;

/**
 * 下载状态或进度变化的回调，总在主线程调用
 */
public interface DownloadListener {

    void onDownloadChanged(DownloadInfo item);
}
