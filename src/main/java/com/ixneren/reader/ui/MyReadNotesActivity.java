/*
 * Notes list for one book. Notes are read from PrefsStore as a JSON array into a list sorted by
 * ReadNoteDateComparator, and NotesAdapter reads that list directly by position. An edit changes a
 * note in place, saves the whole list and re-sorts it. A delete saves a copy without the note in
 * the background and removes the note from the shared list only afterwards, on the UI thread. Each
 * row's view holder carries its note and attaches the open, share, edit and delete listeners once,
 * when the row view is created.
 */
package com.ixneren.reader.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.dialog.ConfirmDialog;
import com.cysanor.common.utils.DateUtils;
import com.ixneren.reader.ui.util.PrefsStore;
import com.ixneren.reader.ui.util.ShareHelper;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.yqxsdq.siglebook.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的笔记：一本书的读书笔记，新的在前；可打开到笔记处、分享、编辑、删除。
 * 笔记存在 PrefsStore 的 "read_notes_&lt;bookId&gt;"（JSON 数组）。书由 Intent 的
 * {@link BookCategoryActivity#EXTRA_BOOK} 给出。
 */
public class MyReadNotesActivity extends AnalyticsSupportedActivity {
    /**
     * Package-visible so the helper listener classes can reach the book.
     */
    ShelfItemBook book;
    private List<BookReadNote> notes;
    private NotesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_read_notes_layout);
        setTitle(R.string.txt_my_notes);
        book = BookCategoryActivity.bookOf(getIntent());
        // Notes come back in stored order; sorting them here makes the list match the comparator
        // before the adapter first reads it.
        notes = loadNotes(book.getBookId());
        Collections.sort(notes, new ReadNoteDateComparator(this));
        ListView list = (ListView) findViewById(R.id.notes_list);
        list.setEmptyView(findViewById(R.id.notes_empty));
        adapter = new NotesAdapter(this);
        list.setAdapter(adapter);
    }

    /** 书的全部笔记 */
    static List<BookReadNote> loadNotes(String bookId) {
        List<BookReadNote> list = new ArrayList<BookReadNote>();
        // The key is per book; for example, book id "42" uses "read_notes_42".
        String saved = PrefsStore.getString("read_notes_" + bookId);
        try {
            // No saved value is treated as an empty array, so a book without notes gives an empty
            // list.
            JSONArray array = new JSONArray(saved == null ? "[]" : saved);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                BookReadNote note = new BookReadNote();
                // opt* getters turn missing fields into empty strings or 0, so partial records
                // still load.
                note.chapterId = o.optString("chapterId");
                note.chapterName = o.optString("chapterName");
                note.content = o.optString("content");
                note.note = o.optString("note");
                // The key is spelled "lastUpateDate" both here and in saveNotes; the two must stay
                // identical, or saved dates will read as 0.
                note.lastUpdateDate = o.optLong("lastUpateDate");
                list.add(note);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /** 存下书的全部笔记 */
    static void saveNotes(String bookId, List<BookReadNote> list) {
        JSONArray array = new JSONArray();
        try {
            for (BookReadNote note : list) {
                array.put(new JSONObject().put("chapterId", note.chapterId).put("chapterName", note.chapterName)
                        .put("content", note.content).put("note", note.note).put("lastUpateDate", note.lastUpdateDate));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole list replaces the stored value on every save; no single note is updated on its
        // own.
        PrefsStore.putString("read_notes_" + bookId, array.toString());
    }

    void shareNote(BookReadNote note) {
        // The shared text is the quoted passage in corner brackets followed by the user's note.
        String text = "「" + note.content + "」" + note.note;
        new ShareHelper(this).share(text, text, null, null);
    }

    /** 改写笔记内容，改后排到最前 */
    void editNote(final BookReadNote note) {
        final EditText input = new EditText(this);
        input.setText(note.note);
        new AlertDialog.Builder(this).setTitle(R.string.txt_note_edit).setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Changes the note object in place; because the adapter reads this same
                        // list, the change shows after notifyDataSetChanged.
                        note.note = input.getText().toString();
                        note.lastUpdateDate = System.currentTimeMillis();
                        // Saved before sorting; the stored order does not matter, because loading
                        // sorts again.
                        saveNotes(book.getBookId(), notes);
                        Collections.sort(notes, new ReadNoteDateComparator(MyReadNotesActivity.this));
                        adapter.notifyDataSetChanged();
                    }
                }).show();
    }

    void deleteNote(BookReadNote note) {
        // Shows a confirmation dialog whose listener is given the note to delete.
        ConfirmDialog.newInstance(new DeleteNoteConfirmListener(this, note), null, getString(R.string.txt_note_delete),
                getString(R.string.cancel), getString(R.string.txt_delete_note_tip), ConfirmDialog.HopeBtn.LEFT).show(this);
    }

    /** 后台存下去掉这条笔记后的列表，再从界面上去掉 */
    class DeleteNoteTask extends AsyncTask<String, Void, Void> {
        final BookReadNote note;
        /**
         * Snapshot copied at construction on the UI thread, so the background save never reads the
         * list the adapter is using.
         */
        final List<BookReadNote> rest = new ArrayList<BookReadNote>(notes);

        DeleteNoteTask(BookReadNote note) {
            this.note = note;
            // remove matches by equals and removes only the first match.
            rest.remove(note);
        }

        @Override
        protected Void doInBackground(String... params) {
            saveNotes(book.getBookId(), rest);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The shared list changes only here, on the UI thread after the save, so adapter reads
            // and list changes stay on one thread.
            notes.remove(note);
            adapter.notifyDataSetChanged();
        }
    }

    static class NotesAdapter extends BaseAdapter {
        final MyReadNotesActivity activity;

        NotesAdapter(MyReadNotesActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // Reads the activity's list directly, so any change to that list needs
            // notifyDataSetChanged before it shows.
            return activity.notes.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.notes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_read_note, parent, false);
                // The holder is created once per inflated row. Its listeners are attached then and
                // are given the holder itself, so a recycled row works with whatever note was
                // bound to it last.
                convertView.setTag(new NoteViewHolder(this, convertView));
            }
            NoteViewHolder holder = (NoteViewHolder) convertView.getTag();
            // Must be set on every bind, because the row view may have been recycled from another
            // position.
            holder.note = activity.notes.get(position);
            holder.contentView.setText(holder.note.content);
            holder.noteView.setText(holder.note.note);
            // The info line is the chapter name, two spaces, then the formatted update time.
            holder.infoView.setText(holder.note.chapterName + "  " + DateUtils.formatDate(holder.note.lastUpdateDate, null));
            return convertView;
        }

        static class NoteViewHolder {
            final NotesAdapter outer;
            final TextView contentView, noteView, infoView;
            BookReadNote note;

            NoteViewHolder(NotesAdapter outer, View v) {
                this.outer = outer;
                contentView = (TextView) v.findViewById(R.id.note_content);
                noteView = (TextView) v.findViewById(R.id.note_text);
                infoView = (TextView) v.findViewById(R.id.note_info);
                v.setOnClickListener(new ReadNoteOpenListener(this, outer));
                v.findViewById(R.id.note_share).setOnClickListener(new NoteShareClickListener(this, outer));
                v.findViewById(R.id.note_edit).setOnClickListener(new NoteEditClickListener(this, outer));
                v.findViewById(R.id.note_delete).setOnClickListener(new NoteDeleteClickListener(this, outer));
            }
        }
    }
}
