/*
 * Stops a version check when its loading dialog is cancelled. It cancels the checker's running
 * CheckVersionTask and clears the reference, so checkNewVersion can start a new one.
 */
package com.cysanor.common.upgrade;

import android.content.DialogInterface;

/**
 * 版本检测取消监听器
 * 
 *
 */
class VersionCheckCancelListener implements DialogInterface.OnCancelListener {
    /** 版本检测器 */
    final UpgradeChecker checker;

    /**
     * 构造函数
     * 
     * @param checker 版本检测器
     */
    VersionCheckCancelListener(UpgradeChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        if (checker.checkTask != null) {
        	checker.checkTask.cancel(true);
        	checker.checkTask = null;
        }
    }
}
