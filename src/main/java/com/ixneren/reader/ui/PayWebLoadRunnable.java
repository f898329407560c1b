/*
 * Loads the chapter to pay for and starts its pay task: the chapter is read from CacheUtils by the
 * key held in an intent extra, then a new ChapterPayTask runs it on the shared TaskExecutor.
 */
package com.ixneren.reader.ui;

import com.ixneren.readerapi.beans.ChapterInfo;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.CacheUtils;

class PayWebLoadRunnable implements Runnable {
    final PayWebActivity activity;

    PayWebLoadRunnable(PayWebActivity payWebActivity) {
        this.activity = payWebActivity;
    }

    @Override
    public void run() {
        // The intent carries only a cache key, so the chapter must already be in the cache when
        // this runs.
        this.activity.chapter = (ChapterInfo) CacheUtils.get(this.activity.getIntent().getStringExtra("extra_key_chapter"));
        this.activity.chapterTask = activity.new ChapterPayTask();
        TaskExecutor.getInstance().execute(this.activity.chapterTask, new ChapterInfo[]{this.activity.chapter});
    }
}
