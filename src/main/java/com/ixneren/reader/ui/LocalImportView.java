/*
 * A page view for browsing external storage and putting local book files on or off the bookshelf.
 * loadStorageRoot starts a FileBrowser at the storage root once. navigateTo records the current
 * directory, asks the browser to load it and shows its path. The browser's onFilesLoaded callback
 * then fills the adapter and restores a saved scroll position. Tapping a directory saves the row
 * position and descends; tapping a file adds or removes a shelf entry keyed by path and type. A
 * loading dialog stays up until handleMessage receives code 4197 or 4199. The adapter marks files
 * already on the shelf through the same isInShelf check.
 */
package com.ixneren.reader.ui;

import android.app.Activity;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.file.FileBrowser;
import com.ixneren.file.FileEntry;
import com.ixneren.file.FileType;
import com.ixneren.reader.ui.util.BookshelfDataManager;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.cysanor.common.activity.LoadingCapable;
import com.cysanor.common.view.BasePageView;
import com.yqxsdq.siglebook.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalImportView extends BasePageView implements AdapterView.OnItemClickListener, FileBrowser.FileBrowserListener {
    Activity activity;
    /**
     * Makes loadStorageRoot do its work only on the first call.
     */
    private boolean started = false;
    private View rootView;
    private TextView tipView;
    private ListView listView;
    private LayoutInflater inflater;
    /**
     * A reused probe for isInShelf: each check overwrites its id and type. The probe itself is
     * never added to the shelf.
     */
    private ShelfItemBook tempBook;
    private BookshelfDataManager shelfManager;
    /**
     * The directory last passed to navigateTo; goToParentDir walks up from it.
     */
    private FileEntry currentDir;
    private FileListAdapter adapter;
    private FileBrowser fileBrowser;
    /**
     * The first visible row for each directory path. It is saved when you descend into a child and
     * read back when that directory's files load again. Example: scrolled to row 12 in /sdcard,
     * tap /sdcard/Books, then go up; /sdcard reloads and the list jumps to row 12.
     */
    private HashMap<String, Integer> scrollPositions;

    public LocalImportView(Activity act) {
        super("本机文件");
        activity = act;
        shelfManager = BookshelfDataManager.getInstance();
        inflater = LayoutInflater.from(activity);
        tempBook = new ShelfItemBook();
        rootView = inflater.inflate(R.layout.wgt_local_import_layout, null);
        listView = (ListView) rootView.findViewById(R.id.v_content_list);
        tipView = (TextView) rootView.findViewById(R.id.txt_tip);
        // The header button goes through the activity's back handling, not through goToParentDir
        // directly.
        rootView.findViewById(R.id.v_goto_pre_dir).setOnClickListener(new ParentDirClickListener(this));
        adapter = new FileListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        scrollPositions = new HashMap<String, Integer>();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    protected void onShow() {

    }

    @Override
    protected void onHide() {

    }

    @Override
    public void loadStorageRoot() {
        // started is set even when the storage directory is null, so later calls do nothing and
        // the list stays empty. The FileBrowser is created only here; before this runs, navigateTo
        // only sets the path text.
        if (!started) {
            started = true;
            File storageDir = Environment.getExternalStorageDirectory();
            if (storageDir != null) {
                if (fileBrowser == null) {
                    fileBrowser = new FileBrowser(this);
                }
                navigateTo(new FileEntry(null, storageDir));
            }
        }
    }

    @Override
    public void release() {
        // Stops the browser and drops the saved scroll positions; the view is not used for
        // browsing after this.
        if (fileBrowser != null) {
            fileBrowser.stop();
        }
        scrollPositions.clear();
        scrollPositions = null;
    }

    @Override
    public boolean goToParentDir() {
        // Returns false when there is no current directory or it has no parent. Returns true after
        // starting navigation to the parent.
        boolean ok = false;
        if (currentDir != null && currentDir.getParent() != null) {
            navigateTo(currentDir.getParent());
            ok = true;
        }
        return ok;
    }

    private void navigateTo(FileEntry dir) {
        currentDir = dir;
        if (fileBrowser != null) {
            // This method does not fill the list itself; the entries arrive through onFilesLoaded,
            // while the path text updates right away.
            fileBrowser.loadDirectory(currentDir);
        }
        tipView.setText(dir.getPath());
    }

    @Override
    public void onFilesLoaded(List<FileEntry> entries, FileEntry dir) {
        adapter.setItems(entries);
        // Only directories left by tapping into a child have a saved position; for the others, the
        // selection is left unchanged after setItems.
        if (dir != null && scrollPositions.containsKey(dir.getPath())) {
            listView.setSelection(scrollPositions.get(dir.getPath()));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        FileEntry entry = adapter.getEntry(position);
        if (entry.isDirectory()) {
            if (entry.getParent() != null) {
                // The key is the tapped entry's parent, which is the directory being left, so
                // returning to it restores this row.
                scrollPositions.put(entry.getParent().getPath(), listView.getFirstVisiblePosition());
            }
            navigateTo(entry);
        } else {
            // The shelf item is keyed by the file path, with the book type taken from the file
            // type; its name is the file name.
            ShelfItemBook item = new ShelfItemBook();
            item.setBookId(entry.getPath());
            item.setBookType(getBookType(entry));
            item.setName(entry.getName());
            // A tap toggles the file: a file already on the shelf is removed, otherwise it is
            // added. The loading text is shown only when the activity supports it.
            if (isInShelf(entry)) {
                if (activity instanceof LoadingCapable) {
                    ((LoadingCapable) activity).showLoading("正在从书架中删除…");
                }
                shelfManager.removeBook(item, false);
            } else {
                if (activity instanceof LoadingCapable) {
                    ((LoadingCapable) activity).showLoading("正在添加到书架…");
                }
                shelfManager.addBook(item);
            }
        }
    }

    /**
     * Any file that is neither EPUB nor CHINESE_ALL falls back to plain text, so every file maps
     * to one of three book types.
     */
    private IBookbase.BookType getBookType(FileEntry entry) {
        IBookbase.BookType type = IBookbase.BookType.Type_Txt;
        if (FileType.EPUB.equals(entry.getFileType())) {
            type = IBookbase.BookType.Type_Epub;
        } else if (FileType.CHINESE_ALL.equals(entry.getFileType())) {
            type = IBookbase.BookType.Type_IxneRen;
        }
        return type;
    }

    private boolean isInShelf(FileEntry entry) {
        // Overwrites the shared probe on each call, using the same id and type key as the item
        // built in onItemClick.
        tempBook.setBookId(entry.getPath());
        tempBook.setBookType(getBookType(entry));
        return shelfManager.isInShelf(tempBook);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // bookshelf add/remove finished
            case 4197:
            // After either code, the loading dialog is dismissed and the rows are redrawn, so the
            // added tags show the new shelf state.
            case 4199:
                if (activity instanceof LoadingCapable) {
                    ((LoadingCapable) activity).dismissLoading();
                }
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    class FileListAdapter extends BaseAdapter {
        private List<FileEntry> items = new ArrayList<FileEntry>();

        /**
         * Copies the entries into the adapter's own list; a null or empty list leaves it empty.
         */
        public void setItems(List<FileEntry> list) {
            items.clear();
            if (list != null && !list.isEmpty()) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public FileEntry getEntry(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a holder is made once per inflated view, stored as its tag, then
            // rebound for each position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.rv3_import_local_item_layout, null);
                convertView.setTag(new FileItemHolder(convertView));
            }
            FileItemHolder holder = (FileItemHolder) convertView.getTag();
            holder.bind(getEntry(position));
            return convertView;
        }
    }

    class FileItemHolder {
        FileEntry entry;
        ImageView icon;
        View addedTag;
        TextView infoText;

        public FileItemHolder(View convertView) {
            icon = ((ImageView) convertView.findViewById(R.id.rv3_item_icon));
            addedTag = convertView.findViewById(R.id.rv3_added_tag);
            infoText = ((TextView) convertView.findViewById(R.id.rv3_info));
        }

        public void bind(FileEntry entry) {
            this.entry = entry;
            icon.setImageResource(entry.isDirectory() ? R.drawable.rv3_import_item_icon_dir : R.drawable.rv3_import_item_icon_file);
            infoText.setText(entry.getInfo());
            // Directories never show the tag. A file shows it when isInShelf finds it, checked
            // each time a row is bound.
            if (!entry.isDirectory() && isInShelf(entry)) {
                addedTag.setVisibility(View.VISIBLE);
            } else {
                addedTag.setVisibility(View.GONE);
            }
        }
    }
}
