/*
 * Pull-to-refresh handler for the shelf grid. onRefresh updates the header on the calling thread
 * and queues this object on TaskExecutor. run() performs the update check there and posts the
 * returned code as the message's what through MessageCenter, so listeners learn the outcome
 * without a reference to this object.
 */
package com.ixneren.reader.ui;

import android.os.Message;
import android.widget.GridView;

import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.MessageCenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

/**
 * 书架下拉刷新：刷新头部，后台做书架更新检查（BookshelfDataManager.checkUpdates）；
 * 完成后发消息 4202（有书更新）、4204（没有更新但有书的目录取不到）或 4203（没有更新）
 */
class PullRefreshListener implements PullToRefreshBase.OnRefreshListener<GridView>, Runnable {
    final IndexActivity activity;

    PullRefreshListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        activity.refreshHeaderView();
        // Queued, so onRefresh returns at once while the check runs on the executor.
        TaskExecutor.getInstance().execute(this);
    }

    @Override
    public void run() {
        // The list passed in is created fresh and never read afterwards; only the returned message
        // code is used.
        int what = activity.bookshelfData.checkUpdates(activity, new ArrayList<String>());
        MessageCenter.sendMessage(Message.obtain(null, what));
    }
}
