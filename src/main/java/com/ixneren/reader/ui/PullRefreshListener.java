package com.ixneren.reader.ui;

import android.os.Message;
import android.widget.GridView;

import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.MessageCenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixneren.reader.ui.util.VolumeManager;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.entity.VolumeListBean;

/**
 * 书架下拉刷新：刷新头部，后台从服务器取书架上书城书籍的目录，与本地保存的目录比较章数并保存新目录；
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
        TaskExecutor.getInstance().execute(this);
    }

    @Override
    public void run() {
        int what = 4203;
        VolumeManager manager = VolumeManager.getInstance();
        for (ShelfItemBook book : activity.bookshelfData.getBooks()) {
            if (book.getBookType() != IBookbase.BookType.Type_IxneRen) {
                continue;
            }
            VolumeListBean net = manager.fetchVolumes(activity, book.getBookId(), "", 0, -1);
            if (net == null) {
                what = what == 4202 ? what : 4204;
                continue;
            }
            VolumeListBean local = manager.getLocalVolumes(book.getBookId());
            int localCount = local == null ? -1 : count(local);
            if (localCount != count(net)) {
                manager.saveVolumes(book.getBookId(), net.getVolumes(), false, local != null);
                if (local != null) {
                    what = 4202;
                }
            }
        }
        MessageCenter.sendMessage(Message.obtain(null, what));
    }

    private static int count(VolumeListBean bean) {
        int count = 0;
        for (Volume volume : bean.getVolumes()) {
            count += volume.getChapters().size();
        }
        return count;
    }
}
