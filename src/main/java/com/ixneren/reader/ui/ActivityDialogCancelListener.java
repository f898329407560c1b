/*
 * When its dialog is cancelled, this listener flags the given CancelableTask as cancelled.
 */
package com.ixneren.reader.ui;

import android.content.DialogInterface;

class ActivityDialogCancelListener implements DialogInterface.OnCancelListener {
    final ReadActivity.CancelableTask task;

    ActivityDialogCancelListener(ReadActivity.CancelableTask task){
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Nothing is interrupted here; the task has to check this flag itself.
        task.cancelled = true;
    }
}
