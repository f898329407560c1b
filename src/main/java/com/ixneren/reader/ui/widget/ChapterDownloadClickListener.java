/*
 * Queues a one-chapter download when the clicked view carries a Chapter in its tag and that
 * chapter is not downloaded yet for the page's shelf book. It then shows a toast and refreshes the
 * chapter list.
 */
package com.ixneren.reader.ui.widget;

import android.view.View;

import com.ixneren.content.aidl.DownloadTask;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.readerapi.entity.Chapter;
import com.cysanor.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

class ChapterDownloadClickListener implements View.OnClickListener {
    final ChapterListPage.ChapterAdapter.ChapterViewHolder outerHolder;
    final ChapterListPage.ChapterAdapter ownerAdapter;

    ChapterDownloadClickListener(ChapterListPage.ChapterAdapter.ChapterViewHolder holder, ChapterListPage.ChapterAdapter adapter) {
        outerHolder = holder;
        ownerAdapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof Chapter) {
            Chapter checkChapter = (Chapter) tag;
            // Skips the download when there is no shelf book or the chapter, looked up by its id
            // as a string, is already downloaded.
            if (outerHolder.outerAdapter.outerPage.shelfBook != null && !Chapter.hasDownload(outerHolder.outerAdapter.outerPage.shelfBook.getBookId(), checkChapter.getId() + "")) {
                ToastUtils.show("开始下载");
                List<Chapter> chapters = new ArrayList<>();
                chapters.add(checkChapter);
                IndexActivity.addDownloadTask(new DownloadTask(outerHolder.outerAdapter.outerPage.shelfBook.getBookId(), outerHolder.outerAdapter.outerPage.shelfBook.getName(), chapters));
                // Refreshes the list so rows can reflect the newly queued download.
                outerHolder.outerAdapter.outerPage.chapterAdapter.notifyDataSetChanged();
            }
        }
        // The tag is cleared after every click, queued or not, so a second click on the same view
        // does nothing until a chapter is set on its tag again.
        v.setTag(null);
    }
}
