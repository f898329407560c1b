/*
 * Lazily created singleton that sends each reading progress record on a worker thread. Each record
 * becomes a single request built from the chapter id, upload type and save time. Failures are only
 * logged: there is no retry or queue, and the caller gets no result.
 */
package com.ixneren.reader.ui.util;

import com.cysanor.common.network.NetworkUtils;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.LogUtils;
import com.ixneren.readerapi.beans.UploadData;
import com.ixneren.readerapi.network.UrlManager;

/**
 * 阅读记录上传：在后台把记录发到服务器的进度上报接口
 */
public class UploadManager {
    private static final String TAG = "UploadManager";
    private static UploadManager instance;

    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    private UploadManager() {
    }

    /**
     * Returns immediately and data is read later on the worker thread, so it should not be changed
     * after the call.
     */
    public void upload(final UploadData data) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NetworkUtils.send(UrlManager.getUploadProgressUrl(data.getChapterid(),
                            data.getUploadtype(), data.getSaveTime()));
                } catch (Exception e) {
                    LogUtils.w(TAG, "upload failed " + data.getChapterid() + ": " + e);
                }
            }
        });
    }
}
