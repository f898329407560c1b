/*
 * A long press on a shelf item enters select mode or refreshes the selection, then starts a drag
 * 50 ms later through IndexDragStartTask.
 */
package com.ixneren.reader.ui;

import android.view.View;
import android.widget.AdapterView;

import com.ixneren.readerapi.beans.AddBookItem;
import com.ixneren.readerapi.beans.BaseBook;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.cysanor.common.report.ReportManager;

class IndexItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final IndexActivity activity;

    IndexItemLongClickListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean groupBusy =
                activity.groupLayout != null
                        && activity.groupLayout.isBusy();
        // A press counts only when no refresh is running and, with a group layout that is not
        // open, the position lies past the header views. With 1 header, position 0 is refused.
        boolean loadComplete =
                !activity.pullToRefreshGrid.isRefreshing()
                        && (activity.groupLayout == null || activity.groupLayout
                        .isOpened() || activity.gridView
                        .getHeaderViewCount() <= position);
        if (groupBusy || !loadComplete) {
            // Returning true consumes the press even when it is refused, so no click follows it.
            return true;
        }

        final BaseBook book = (BaseBook) parent.getAdapter().getItem(position);

        if (!(book instanceof AddBookItem)) {
            ReportManager.report("2008", "2-3", null);

            if (!activity.selectMode) {
                if (book instanceof ShelfItemBook) {
                    // Only a book is preselected. A long press on a group enters select mode with
                    // nothing new selected.
                    TipUtils.select((ShelfItemBook) book);
                }
                activity.enterSelectMode();
            } else {
                activity.updateSelection();
            }


            activity.handler.postDelayed(new IndexDragStartTask(this, book), 50);
        }

        return true;
    }
}
