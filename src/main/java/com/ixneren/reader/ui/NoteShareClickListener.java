package com.ixneren.reader.ui;

import android.view.View;

class NoteShareClickListener implements View.OnClickListener {
    final MyReadNotesActivity.NotesAdapter.NoteViewHolder innerHolder;
    final MyReadNotesActivity.NotesAdapter holder;

    NoteShareClickListener(MyReadNotesActivity.NotesAdapter.NoteViewHolder innerHolder, MyReadNotesActivity.NotesAdapter holder) {
        this.innerHolder = innerHolder;
        this.holder = holder;
    }

    /**
     * Shares the holder's note, read at click time rather than when the listener was created.
     */
    @Override
    public void onClick(View view) {
        this.innerHolder.outer.activity.shareNote(this.innerHolder.note);
    }
}
