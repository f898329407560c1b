package com.cysanor.common.download;

/**
 * 下载模块常量
 */
public class DownloadingConstants {

    /** 下载任务的来源标记 */
    public enum DownloadTag {
        /** 积分墙应用广告 */
        AD_APP
    }

    /** 下载状态 */
    public enum DownloadStatus {
        /** 未开始 */
        NONE,
        /** 排队等待 */
        WAITING,
        /** 下载中 */
        DOWNLOADING,
        /** 已暂停 */
        PAUSED,
        /** 已停止 */
        STOP,
        /** 下载失败 */
        FAIL,
        /** 已完成 */
        FINISH,
        /** 已删除 */
        DELETED
    }
}
