/*
 * Reapplies the current reading style to ReadActivity. It then resets the text view's tips and
 * forces a repaint of the view widget, each only when it exists, and finally calls
 * onReadViewRefreshed.
 */
package com.ixneren.reader.ui;

import com.ixneren.reader.ui.util.ReadSettings;

class ReadRefreshRunnable implements Runnable {
    final ReadActivity activity;

    ReadRefreshRunnable(ReadActivity readActivity) {
        this.activity = readActivity;
    }

    @Override
    public void run() {
        this.activity.applyStyle(ReadSettings.getCurrentStyle());
        // The style is applied and the final callback runs even when mReadApp is null; only the
        // view refresh steps are skipped.
        if (this.activity.mReadApp != null) {
            if (this.activity.mReadApp.getTextView() != null) {
                this.activity.mReadApp.getTextView().resetTips();
            }
            if (this.activity.mReadApp.getViewWidget() != null) {
                this.activity.mReadApp.getViewWidget().repaintForcely();
            }
        }
        this.activity.onReadViewRefreshed();
    }
}
