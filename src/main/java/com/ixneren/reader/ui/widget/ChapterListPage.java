/*
 * Shows a book's chapters as one flat list and opens the reader at a tapped chapter. The first
 * onShow asks the volume manager for the volumes, once per page. Each notifyChanged rebuilds the
 * list from all volumes in order and scrolls to the chapter being read. Each row shows whether its
 * chapter is downloaded, and the download message re-binds the rows so that state is checked
 * again.
 */
package com.ixneren.reader.ui.widget;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanor.common.utils.ToastUtils;
import com.cysanor.common.view.BasePage;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.util.VolumeManager;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.yqxsdq.siglebook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录页：书的章节（先本地目录，再服务器目录），每章可单独下载；点章节从该章开始阅读。
 * 下载服务下完一本书（消息 4102）时刷新下载状态。
 */
public class ChapterListPage extends BasePage implements VolumeManager.Listener, AdapterView.OnItemClickListener {
    /**
     * The message code that handleMessage matches.
     */
    private static final int MSG_DOWNLOAD_FINISHED = 4102;

    final Activity activity;
    ShelfItemBook shelfBook;
    /** 章节列表的 adapter */
    BaseAdapter chapterAdapter;
    private final List<Chapter> chapters = new ArrayList<Chapter>();
    /**
     * May be null; it then matches no chapter and the list is not scrolled.
     */
    private final String currentChapterId;
    private final ListView listView;
    /**
     * onShow can run many times, but the volumes are requested only once.
     */
    private boolean loadStarted;

    /**
     * @param currentChapterId 正在读的章节，目录滚到该章；可为 null
     */
    public ChapterListPage(Activity activity, ShelfItemBook book, String currentChapterId) {
        super(activity.getString(R.string.txt_catalog));
        this.activity = activity;
        this.shelfBook = book;
        this.currentChapterId = currentChapterId;
        listView = new ListView(activity);
        chapterAdapter = new ChapterAdapter();
        listView.setAdapter(chapterAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected View getContentView() {
        return listView;
    }

    @Override
    protected void onShow() {
        if (!loadStarted) {
            loadStarted = true;
            VolumeManager.getInstance().loadBookVolumes(activity, shelfBook, true, true, this);
        }
    }

    @Override
    public void notifyChanged(String bookId, List<Volume> volumes, boolean isRed, int source) {
        // The list is replaced, not appended to, so a second callback does not duplicate chapters.
        chapters.clear();
        for (Volume volume : volumes) {
            chapters.addAll(volume.getChapters());
        }
        chapterAdapter.notifyDataSetChanged();
        // Positions count chapters across volumes. Example: volumes of 3 and 2 chapters give
        // positions 0 to 4, and the second chapter of the second volume is at 4. Every match calls
        // setSelection.
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getId().equals(currentChapterId)) {
                listView.setSelection(i);
            }
        }
    }

    @Override
    public void notifyFail(String bookId) {
        ToastUtils.show(activity.getString(R.string.comm_net_error));
    }

    @Override
    protected void handleMessage(Message msg) {
        // Only a refresh: each visible row re-binds and calls hasDownload again.
        if (msg.what == MSG_DOWNLOAD_FINISHED) {
            chapterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header rows, so the position indexes chapters directly.
        activity.startActivity(ReadActivity.createIntent(activity, shelfBook, chapters.get(position).getId()));
    }

    class ChapterAdapter extends BaseAdapter {
        final ChapterListPage outerPage = ChapterListPage.this;

        @Override
        public int getCount() {
            return chapters.size();
        }

        @Override
        public Object getItem(int position) {
            return chapters.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused. The holder and its click listener are made once per row view, and
            // later binds only update them.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.rv3_chapter_list_item, parent, false);
                convertView.setTag(new ChapterViewHolder(convertView));
            }
            ((ChapterViewHolder) convertView.getTag()).bind(chapters.get(position));
            return convertView;
        }

        class ChapterViewHolder {
            final ChapterAdapter outerAdapter = ChapterAdapter.this;
            final TextView nameView;
            final TextView downloadView;

            ChapterViewHolder(View v) {
                nameView = (TextView) v.findViewById(R.id.chapter_name);
                downloadView = (TextView) v.findViewById(R.id.chapter_download);
                downloadView.setOnClickListener(new ChapterDownloadClickListener(this, outerAdapter));
            }

            /** 未下载的章节把 Chapter 放进下载按钮的 tag */
            void bind(Chapter chapter) {
                nameView.setText(chapter.getName());
                // Checked again on every bind, so a chapter downloaded since the last bind shows
                // as downloaded.
                boolean downloaded = Chapter.hasDownload(shelfBook.getBookId(), chapter.getId());
                downloadView.setText(downloaded ? R.string.cmmn_downloaded : R.string.cmmn_download);
                // The tag is reset on every bind, so a recycled row never keeps the chapter from
                // an earlier position.
                downloadView.setTag(downloaded ? null : chapter);
            }
        }
    }
}
