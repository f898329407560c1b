/*
 * Marks the owning BaseTask as cancelled when its progress dialog is cancelled, so handleResult
 * calls handleCancel instead of onSuccess or onError.
 */
package com.cysanor.common.task;

import android.content.DialogInterface;

/** 
 * 显示进度的取消监听器
 * 
 *
 */
class CancelListener implements DialogInterface.OnCancelListener {

    /** 任务 */
    final BaseTask task;

    /**
     * 构造函数
     * 
     * @param task 任务
     */
    CancelListener(BaseTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancelled = true;
    }
}
