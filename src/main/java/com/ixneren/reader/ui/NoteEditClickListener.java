package com.ixneren.reader.ui;

import android.view.View;

class NoteEditClickListener implements View.OnClickListener {
    final MyReadNotesActivity.NotesAdapter.NoteViewHolder innerHolder;
    final MyReadNotesActivity.NotesAdapter holder;

    NoteEditClickListener(MyReadNotesActivity.NotesAdapter.NoteViewHolder innerHolder, MyReadNotesActivity.NotesAdapter holder) {
        this.innerHolder = innerHolder;
        this.holder = holder;
    }

    /**
     * The note is read from the holder at click time, not captured when the listener was made.
     */
    @Override
    public void onClick(View view) {
        this.innerHolder.outer.activity.editNote(this.innerHolder.note);
    }
}
