package com.ixneren.reader.ui;

import android.content.DialogInterface;

class ReaderDialogCancelListener implements DialogInterface.OnCancelListener{
    final ReadActivity.CancelableTask owner;

    ReaderDialogCancelListener(ReadActivity.CancelableTask act){
        owner = act;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only sets the flag. The task must check cancelled itself to stop.
        owner.cancelled = true;
    }
}
