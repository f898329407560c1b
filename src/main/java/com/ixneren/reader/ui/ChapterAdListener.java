/*
 * Reacts to VolumeManager chapter-list updates for the book open in the reader. It records whether
 * that book's chapter list is ready, then refreshes the chapter ad through showChapterAd for books
 * of type Type_IxneRen or Type_Migu. For Type_Migu books on an account that is not ad-free, it
 * first fills the activity's shared ChapterAdInfo with chapters taken in order from the volumes.
 * Failures are ignored.
 */
package com.ixneren.reader.ui;

import android.text.TextUtils;

import com.ixneren.reader.ui.util.VolumeManager;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.beans.ChapterAdInfo;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;

import java.util.List;

/**
 * When the chapter list of the open book changes, fills the chapter ad info
 * with up to 20 chapters for Migu books and refreshes the chapter ad.
 */
class ChapterAdListener implements VolumeManager.Listener {
    final ReadActivity activity;

    ChapterAdListener(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void notifyChanged(String bookId, List<Volume> volumes, boolean isCacheReady, int source) {
        // The whole chain down to the book file must exist, or the notification is dropped.
        if (activity.mReadApp != null && activity.mReadApp.Model != null && activity.mReadApp.Model.Book != null && activity.mReadApp.Model.Book.File != null) {
            if (activity.mReadApp.Model.Book.File.getShelfBook() != null) {
                ShelfItemBook book = activity.mReadApp.Model.Book.File.getShelfBook();
                if (book != null && !TextUtils.isEmpty(book.getBookId()))
                    if (book.getBookId().equals(bookId)) {
                        // Only updates for the open book change the flag, which becomes true
                        // exactly when source is 1.
                        activity.chapterListReady = source == 1;
                    }
                // Only IxneRen and Migu books reach the ad refresh. Other book types leave the
                // ad untouched.
                if (book != null && (book.getBookType() == IBookbase.BookType.Type_IxneRen
                        || book.getBookType() == IBookbase.BookType.Type_Migu)) {
                    if (book.getBookType() == IBookbase.BookType.Type_Migu) {
                        if (!AccountManager.getInstance().isAdFree()) {
                            // Created once and kept on the activity, so later notifications reuse
                            // it along with its action.
                            if (activity.chapterAdInfo == null) {
                                activity.chapterAdInfo = new ChapterAdInfo();
                                activity.chapterAdInfo.setAction("2");
                            }
                            // Chapters are collected only while the info is empty, so a list
                            // filled once is not rebuilt on later updates.
                            if (activity.chapterAdInfo.getChapterCount() == 0) {
                                if (volumes != null && !volumes.isEmpty()) {
                                    // For example, volumes of 15, 10 and 8 chapters add all 15 and
                                    // then 5 of the 10; the third volume fails the count check and
                                    // ends the loop at 20 chapters.
                                    for (Volume volume : volumes) {
                                        // stops at the first volume without chapters or once 20 chapters are collected
                                        if (activity.chapterAdInfo.getChapterCount() < 20
                                                && volume.getChapters() != null
                                                && !volume.getChapters().isEmpty()) {
                                            for (Chapter chapter : volume.getChapters()) {
                                                if (activity.chapterAdInfo.getChapterCount() < 20) {
                                                    activity.chapterAdInfo.addChapter(chapter);
                                                } else {
                                                    break;
                                                }
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs for both book types and for ad-free accounts too; only the chapter
                    // collection depends on those.
                    activity.showChapterAd(null);
                }
            }
        }
    }

    @Override
    public void notifyFail(String bookId) {

    }
}
