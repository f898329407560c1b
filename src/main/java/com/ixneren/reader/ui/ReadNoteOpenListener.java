package com.ixneren.reader.ui;

import android.content.Intent;
import android.view.View;

class ReadNoteOpenListener implements View.OnClickListener {
    final MyReadNotesActivity.NotesAdapter.NoteViewHolder innerHolder;
    final MyReadNotesActivity.NotesAdapter holder;

    ReadNoteOpenListener(MyReadNotesActivity.NotesAdapter.NoteViewHolder innerHolder, MyReadNotesActivity.NotesAdapter holder) {
        this.innerHolder = innerHolder;
        this.holder = holder;
    }

    /**
     * Opens the reader with this row's note and the activity's book. It then finishes the notes
     * screen, so back does not return to it.
     */
    @Override
    public void onClick(View view) {
        Intent intent = ReadActivity.newIntent(innerHolder.outer.activity, this.innerHolder.outer.activity.book, this.innerHolder.note);
        this.innerHolder.outer.activity.startActivity(intent);
        this.innerHolder.outer.activity.finish();
    }
}
