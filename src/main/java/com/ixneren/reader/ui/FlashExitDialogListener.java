/*
 * Dialog button listener that finishes the flash activity whichever button was pressed, because
 * the button index is never read.
 */
package com.ixneren.reader.ui;

import android.content.DialogInterface;

class FlashExitDialogListener implements DialogInterface.OnClickListener {
    final FlashActivity activity;

    FlashExitDialogListener(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
