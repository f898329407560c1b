/*
 * Copy callback for the database export. Only a failure gives feedback, a toast; a successful copy
 * is silent.
 */
package com.ixneren.reader.ui;

import com.cysanor.common.utils.ToastUtils;
import com.ixneren.readerapi.helper.BookAuthChecker;

/**
 * 数据库导出结果：失败时提示
 */
class DatabaseExportListener implements BookAuthChecker.CopyListener {
    final AppInfoItemClickListener owner;

    DatabaseExportListener(AppInfoItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCopyFinished(boolean success) {
        if (!success) {
            ToastUtils.show("数据库导出失败");
        }
    }
}
