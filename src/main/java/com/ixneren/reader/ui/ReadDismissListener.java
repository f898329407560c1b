/*
 * Forwards the dismissal of any dialog it is attached to into ReadActivity's onDialogDismissed, no
 * matter which dialog was dismissed.
 */
package com.ixneren.reader.ui;

import android.content.DialogInterface;

class ReadDismissListener implements DialogInterface.OnDismissListener {
    final ReadActivity activity;

    ReadDismissListener(ReadActivity readActivity) {
        this.activity = readActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.activity.onDialogDismissed();
    }
}
