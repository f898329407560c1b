package com.ixneren.reader.ui;

import android.view.View;

class NoteDeleteClickListener implements View.OnClickListener {
    final MyReadNotesActivity.NotesAdapter.NoteViewHolder innerHolder;
    final MyReadNotesActivity.NotesAdapter holder;

    NoteDeleteClickListener(MyReadNotesActivity.NotesAdapter.NoteViewHolder innerHolder, MyReadNotesActivity.NotesAdapter holder) {
        this.innerHolder = innerHolder;
        this.holder = holder;
    }

    /**
     * Passes the holder's note, read at click time, to the activity's deleteNote.
     */
    @Override
    public void onClick(View view) {
        this.innerHolder.outer.activity.deleteNote(this.innerHolder.note);
    }
}
