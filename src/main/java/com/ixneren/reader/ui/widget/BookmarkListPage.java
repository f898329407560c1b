/*
 * Lists the saved bookmarks of one shelf book. On first show, BookmarkLoadTask finds the book
 * record in the background, loads and sorts its bookmarks, and appends them on the main thread to
 * the shared bookmarks list. BookmarkAdapter reads that list directly. The long-click and delete
 * listeners reach the list and the adapter through package-private fields. onHide saves the first
 * visible row and later shows restore it. onDestroy nulls the list, so a result that arrives late
 * is dropped.
 */
package com.ixneren.reader.ui.widget;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.cysanor.common.activity.LoadingCapable;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.DateUtils;
import com.cysanor.common.view.BasePage;
import com.yqxsdq.siglebook.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.geometerplus.android.fbreader.SQLiteBooksDatabase;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.ReadBook;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filesystem.ZLTxtFile;

public class BookmarkListPage extends BasePage {

    /**
     * Package-private so the delete listener can remove entries; it becomes null in onDestroy,
     * which applyResult checks for.
     */
    List<Bookmark> bookmarks = new ArrayList<Bookmark>();

    private View contentView;
    private ListView listView;
    /**
     * Written in onHide and applied on each later onShow.
     */
    private int savedScrollPosition;

    /**
     * Set when loading starts, not when it finishes, and never reset, so the page loads at most
     * once.
     */
    private boolean bookmarksLoaded = false;

    Activity activity;

    ShelfItemBook shelfBook;

    public BookmarkListPage(Activity activity, ShelfItemBook shelfBook) {
        super(activity.getString(R.string.txt_mark));
        this.shelfBook = shelfBook;
        this.activity = activity;
        // Inflated without a parent; the page hands this view out through getContentView.
        contentView = LayoutInflater.from(this.activity).inflate(R.layout.rv3_bookmark_list_content_view, null);
        initViews();
    }

    private void initViews() {
        listView = (ListView) contentView.findViewById(R.id.content_view);
        bookmarkAdapter = new BookmarkAdapter();
        listView.setAdapter(bookmarkAdapter);
        // The empty view shows whenever the list has no rows, including while the load is still
        // running.
        listView.setEmptyView(contentView.findViewById(R.id.txt_empty_view));
        bookmarkAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new BookmarkItemClickListener(this));
        listView.setOnItemLongClickListener(new BookmarkLongClickListener(this));
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void onShow() {
        // Later shows skip loading and restore the first visible row that onHide saved. The page
        // counts as loaded once its load starts, so a show during that load starts no second one.
        if (!bookmarksLoaded) {
            //第一次加载
            bookmarksLoaded = true;
            // doInBackground ignores its arguments, so the single string passed here has no
            // effect.
            TaskExecutor.getInstance().execute(new BookmarkLoadTask(), new String[]{""});
        } else {
            listView.setSelection(savedScrollPosition);
        }
    }

    /**
     * Created in initViews and used by the delete listener to look up and refresh rows.
     */
    BookmarkAdapter bookmarkAdapter;

    class BookmarkLoadTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Filled on the background thread and read in onPostExecute only after doInBackground has
         * finished.
         */
        private List<Bookmark> loadedBookmarks = new ArrayList<Bookmark>();

        protected Boolean doInBackground(String... args) {
            // The three branches differ only in how the ZLFile is built: by book id and name for
            // the two text types, or by treating the book id as a file path for any other type.
            if (shelfBook.getBookType() == IBookbase.BookType.Type_IxneRen) {
                final ZLFile bookFile = new ZL17KPlainTxtFile(shelfBook.getBookId(), shelfBook.getName(), null, null);
                ReadBook book = ReadBook.getByFile(bookFile);
                // A book with no database record has no bookmarks; returning true with an empty
                // list leaves the page empty.
                if (book == null)
                    return true;
                long bookId = book.getId();
                loadedBookmarks.addAll(SQLiteBooksDatabase.Instance().loadBookmarks(bookId, true));
            } else if (shelfBook.getBookType() == IBookbase.BookType.Type_Txt) {
                final ZLFile bookFile = new ZLTxtFile(shelfBook.getBookId(), shelfBook.getName(), null, null);
                ReadBook book = ReadBook.getByFile(bookFile);
                if (book == null)
                    return true;
                long bookId = book.getId();
                loadedBookmarks.addAll(SQLiteBooksDatabase.Instance().loadBookmarks(bookId, true));
            } else {
                final ZLFile bookFile = ZLFile.createFileByPath(shelfBook.getBookId());
                ReadBook book = ReadBook.getByFile(bookFile);
                if (book == null)
                    return true;
                long bookId = book.getId();
                loadedBookmarks.addAll(SQLiteBooksDatabase.Instance().loadBookmarks(bookId, true));
            }

            // The list is sorted here, off the main thread, so the UI only appends it already
            // ordered.
            Collections.sort(loadedBookmarks, new BookmarkComparator(this));
            return true;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The loading indicator shows only if the activity implements LoadingCapable;
            // applyResult dismisses it under the same check.
            if (activity instanceof LoadingCapable) {
                ((LoadingCapable) activity).showLoading(activity.getString(R.string.txt_mark_loading));
            }
        }

        protected void onPostExecute(Boolean result) {
            applyResult(result);
        }

        protected void applyResult(Boolean result) {
            if (activity instanceof LoadingCapable) {
                ((LoadingCapable) activity).dismissLoading();
            }
            // Any exception while applying the result is printed and swallowed, so the loading
            // indicator is already dismissed by then.
            try {
                // A null list means the page was destroyed during the load, so the result is
                // dropped.
                if (bookmarks != null) {
                    if (result) {
                        bookmarksLoaded = true;
                        if (!loadedBookmarks.isEmpty()) {
                            // Appends rather than replaces; since a page loads only once, the list
                            // is still empty at this point.
                            bookmarks.addAll(loadedBookmarks);
                        }
                        bookmarkAdapter.notifyDataSetChanged();
                    } else {
                        bookmarks.clear();
                        bookmarkAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    class BookmarkAdapter extends BaseAdapter {

        public Object getItem(int position) {
            return getBookmark(position);
        }

        public int getCount() {
            return bookmarks.size();
        }

        public Bookmark getBookmark(int position) {
            // Bounds-checked: any position outside 0..size-1 gives null, which the delete listener
            // relies on.
            return (position >= 0 && position < bookmarks.size()) ? bookmarks.get(position) : null;
        }

        public long getItemId(int position) {
            // The id is just the position, so it shifts after a deletion and is not stable per
            // bookmark.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when no convertView is offered, and
            // its holder is kept in the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.rv3_book_mark_list_item, null);
                convertView.setTag(new BookmarkViewHolder(convertView));
            }

            BookmarkViewHolder holder = (BookmarkViewHolder) convertView.getTag();
            holder.bind(getBookmark(position));

            return convertView;

        }

        class BookmarkViewHolder {
            TextView contentView;
            TextView chapterTitleView;
            TextView dateView;

            BookmarkViewHolder(View v) {
                this.contentView = (TextView) v.findViewById(R.id.mark_content);
                this.chapterTitleView = (TextView) v.findViewById(R.id.mark_chapter_title);
                this.dateView = (TextView) v.findViewById(R.id.mark_date);
            }


            void bind(Bookmark mark) {
                // All spaces are removed before "..." is added, so "a b c" shows as "abc...".
                String txt = mark.getText().replace(" ", "");
                this.contentView.setText(txt + "...");
                this.chapterTitleView.setText(mark.getBookTitle());
                // Formats the bookmark's Date through its epoch milliseconds.
                String date = DateUtils.formatDate(mark.getTime().getTime(), null);
                this.dateView.setText(date);
            }
        }

    }

    @Override
    protected void onHide() {
        // Remembered so that the next onShow scrolls back to the same first row.
        savedScrollPosition = listView.getFirstVisiblePosition();
    }

    @Override
    protected void onPageReport() {
        ReportManager.report("2004", "4-38");
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onDestroy() {
        bookmarks = null;
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, so the page never consumes a back press.
        return false;
    }
}
