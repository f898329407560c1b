/*
 * Cancels the ApkDownloadTask when its dialog is cancelled. It closes the dialog first, then calls
 * cancel(true), which allows the running download thread to be interrupted.
 */
package com.cysanor.common.upgrade;

import android.content.DialogInterface;

/**
 * 下载文件的取消监听器
 * 
 *
 */
class DownloadCancelListener implements DialogInterface.OnCancelListener {

    /** 异步下载任务 */
    final ApkDownloadTask task;

    /**
     * 构造函数
     * 
     * @param task 异步下载任务
     */
    DownloadCancelListener(ApkDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        task.cancel(true);
    }
}
