/*
 * Opens the reader at the tapped note. It builds a ReadActivity intent from the notes activity's
 * book and the holder's note, starts it, then finishes the notes activity.
 */
package com.ixneren.reader.ui;

import android.content.Intent;
import android.view.View;

class ReadNoteOpenListener implements View.OnClickListener {
    final MyReadNotesActivity.NotesAdapter.NoteViewHolder holder;
    final MyReadNotesActivity.NotesAdapter adapter;

    ReadNoteOpenListener(MyReadNotesActivity.NotesAdapter.NoteViewHolder holder, MyReadNotesActivity.NotesAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        Intent intent = ReadActivity.newIntent(holder.outer.activity, this.holder.outer.activity.book, this.holder.note);
        this.holder.outer.activity.startActivity(intent);
        // Finishing after the start takes the notes screen off the back stack, so pressing back in
        // the reader does not return to it.
        this.holder.outer.activity.finish();
    }
}
