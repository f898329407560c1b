/*
 * On confirmation, shows a loading message and asks the shelf data to delete every currently
 * selected book, passing on whether cached content should go as well.
 */
package com.ixneren.reader.ui;

import com.ixneren.reader.ui.dialog.DeleteBookDialog;
import com.yqxsdq.siglebook.R;

class IndexDeleteListener implements DeleteBookDialog.DeleteConfirmListener {
    final IndexActivity activity;

    IndexDeleteListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean deleteCache) {
        activity.showLoading(activity.getString(R.string.deleting));
        activity.bookshelfData.deleteBooks(TipUtils.getSelectedBooks(), deleteCache);
    }
}
