/*
 * Add-book callback that opens the sliding menu's secondary menu when it is not already showing;
 * calling it while that menu is open does nothing.
 */
package com.ixneren.reader.ui;

import com.ixneren.reader.ui.dialog.AddBookDialog;

class IndexAddBookListener implements AddBookDialog.OnAddBookListener {

    final IndexActivity activity;

    IndexAddBookListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddBook() {
        if (!activity.slidingMenu.isSecondaryMenuShowing()) {
            activity.slidingMenu.showSecondaryMenu();
        }
    }
}
