/*
 * Handles the buttons of the selection options widget. Delete and detail need at least one
 * selected book and show a toast otherwise. Share uses the first selected book. Download queues
 * books at once on WiFi or 4G, calls the cellular confirm on GPRS and shows a toast when there is
 * no network.
 */
package com.ixneren.reader.ui;

import com.ixneren.reader.ui.dialog.BookDetailDialog;
import com.ixneren.reader.ui.dialog.DeleteBookDialog;
import com.ixneren.reader.ui.widget.IndexSelectOptWidget;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.ToastUtils;
import com.yqxsdq.siglebook.R;

class IndexOptionsListener implements IndexSelectOptWidget.OnOptionListener {
    final IndexActivity activity;

    IndexOptionsListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDelete() {
        // The report is sent before the selection check, so a press with nothing selected is still
        // reported.
        ReportManager.report("2008", "2-6", null);
        if (TipUtils.getSelectedCount() == 0) {
            ToastUtils.show(activity.getString(R.string.please_select_books));
        } else {
            DeleteBookDialog.newInstance(activity.deleteListener).show(activity);
        }
    }

    @Override
    public void onDetail() {
        ReportManager.report("2008", "2-7", null);

        if (TipUtils.getSelectedCount() == 0) {
            ToastUtils.show(activity.getString(R.string.please_select_books));
        } else {
            BookDetailDialog.newInstance(TipUtils.getSelectedBooks()).show(activity);
        }
    }

    @Override
    public void onShare() {
        // When the first selection is null, as checked here, sharing does nothing.
        ShelfItemBook book = TipUtils.getSelected(0);
        if (book != null) {
            activity.shareBook(book);
        }
    }

    @Override
    public void onDownload() {
        // The report is sent before the network check, whatever the outcome.
        ReportManager.report("2001", "1-38", null);
        NetStateManager.NetState netState = NetStateManager.getNetState(activity);
        // Any net state other than the four named in this chain does nothing at all.
        if (netState == NetStateManager.NetState.NetState_WIFI
                || netState == NetStateManager.NetState.NetState_4G) {

            for (ShelfItemBook book : TipUtils.getSelectedBooks()) {
                // Only Type_IxneRen books that are not BaoYue books are queued.
                if (book.getBookType() == IBookbase.BookType.Type_IxneRen && !book.isBaoYueBook()) {
                    activity.insertShelfBook(book.getBookId(), book.getName(), book.getCover(), book.getAuthorName());
                }
            }
        } else if (netState == NetStateManager.NetState.NetState_GPRS) {
            // Nothing is queued by this method on GPRS.
            activity.showCellularDownloadConfirm();
        } else if (netState == NetStateManager.NetState.NetState_NoNet) {
            ToastUtils.show(activity.getString(R.string.txt_no_network_for_download));
        }
    }
}
