/*
 * When a search is cancelled, reopens the reader popup panel that was shown before and then
 * unregisters itself from the SearchManager.
 */
package com.ixneren.reader.ui;

import android.app.SearchManager;

import org.geometerplus.zlibrary.core.application.ZLApplication;

class PopupCancelListener implements SearchManager.OnCancelListener {
    final ReadActivity activity;
    final ZLApplication.PopupPanel panel;
    final SearchManager manager;

    PopupCancelListener(ReadActivity activity, ZLApplication.PopupPanel panel, SearchManager manager){
        this.activity = activity;
        this.panel = panel;
        this.manager = manager;
    }

    @Override
    public void onCancel() {
        if (panel != null)
            activity.mReadApp.showPopup(panel.getId());
        // Cleared so that later cancels of other searches do not reopen this panel.
        manager.setOnCancelListener(null);
    }
}
