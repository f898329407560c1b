/*
 * Confirms a note deletion: when the dialog's left button is pressed, it starts a DeleteNoteTask
 * on the activity for the note it was built with. Any other button does nothing.
 */
package com.ixneren.reader.ui;

import com.ixneren.readerapi.beans.BookReadNote;
import com.cysanor.common.dialog.ConfirmDialog;

class DeleteNoteConfirmListener implements ConfirmDialog.ClickListener {
    final MyReadNotesActivity activity;
    final BookReadNote note;

    DeleteNoteConfirmListener(MyReadNotesActivity myReadNotesActivity, BookReadNote note) {
        this.activity = myReadNotesActivity;
        this.note = note;
    }

    @Override
    public void onButtonClicked(ConfirmDialog.ConfirmDialogClickedBtn btn) {
        switch (btn) {
            case LEFT:
                // The task is an inner class of the activity, so it is created through that
                // instance; the single empty string is only the execute argument.
                activity.new DeleteNoteTask(note).execute("");
                break;
        }
    }
}
