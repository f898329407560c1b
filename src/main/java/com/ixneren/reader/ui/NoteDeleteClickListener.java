/*
 * Click handler for a note row's delete control: it passes the note bound to the row's view holder
 * to the activity's deleteNote, reaching the activity through the holder's outer adapter.
 */
package com.ixneren.reader.ui;

import android.view.View;

class NoteDeleteClickListener implements View.OnClickListener {
    final MyReadNotesActivity.NotesAdapter.NoteViewHolder holder;
    final MyReadNotesActivity.NotesAdapter adapter;

    NoteDeleteClickListener(MyReadNotesActivity.NotesAdapter.NoteViewHolder holder, MyReadNotesActivity.NotesAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The note is read when the click happens, so it is whatever the holder holds at that
        // moment.
        this.holder.outer.activity.deleteNote(this.holder.note);
    }
}
