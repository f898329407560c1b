/*
 * Keeps a book's ordered chapter list and a cursor into it, and loads chapter text into the
 * reading view. Navigation methods lock myChapters, read the chapters around myReadingChapterId
 * and fill in a missing book id; gotoChapterById is what moves the cursor. gotoChapter,
 * gotoPreChapter and gotoNextChapter reuse a loaded model from the cache when its id matches the
 * file path. Otherwise a background task may copy an asset chapter, checks the chapter and reads
 * the file. Each path ends in myAnimationManager (set a model, or loadFailed) and on success calls
 * the readChapterSuccess hook, with subclasses supplying the chapter files.
 */
package org.geometerplus.fbreader.formats;

import android.text.TextUtils;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.helper.BookAuthChecker;
import com.ixneren.readerapi.entity.Chapter;
import com.cysanor.common.GlobalConstants;
import com.cysanor.common.utils.LogUtils;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.m17k.ChapterPayUtil;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filesystem.ZLTxtFile;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public abstract class BasicChapterReader extends BookReader {
    public String myBookId;
    protected String myBookName;
    /**
     * Position of the open chapter in myChapters, not a chapter id; the large negative start fails
     * every ">= 0" test, so no chapter counts as open until gotoChapterById sets it.
     */
    protected int myReadingChapterId = -0x7FFFFFFF;
    /**
     * Stays null until gotoChapterById opens a downloaded chapter, and gotoLastChapter does
     * nothing while it is null or empty.
     */
    protected String myPreReadingChapterId = null;
    /**
     * Readers lock this list so a size check and the get that follows see the same contents, but
     * that holds only against writers that take the same lock.
     */
    public final CopyOnWriteArrayList<Chapter> myChapters = new CopyOnWriteArrayList<>();
    /**
     * Starts true and is switched by startAutoPreload and closeAutoPreload.
     */
    protected boolean myIsOpenAutoPreload = true;

    protected BasicChapterReader(FBReaderApp fbReaderApp, ZLFile zlFile) {
        super(fbReaderApp, zlFile);
    }

    @Override
    protected void init(ZLFile zlFile) {
        ShelfItemBook shelfBook = zlFile.getShelfBook();
        this.myBookId = shelfBook.getBookId();
        this.myBookName = shelfBook.getName();
    }

    public abstract void destroy();

    /**
     * True only when the cursor has a chapter after it: with 5 chapters, cursor 0 to 3 gives true
     * and 4 gives false.
     */
    public boolean hasNextChapter() {
        boolean result = false;
        synchronized (this.myChapters) {
            if (this.myReadingChapterId >= 0 && this.myReadingChapterId < this.myChapters.size() - 1) {
                result = true;
            }
            return result;
        }
    }

    /**
     * Needs two chapters after the cursor: with 5 chapters, cursor 2 gives true and cursor 3 gives
     * false.
     */
    public boolean hasNextCacheChapter() {
        boolean result = false;
        synchronized (this.myChapters) {
            if (this.myReadingChapterId >= 0 && this.myReadingChapterId < this.myChapters.size() - 2) {
                result = true;
            }
            return result;
        }
    }

    /**
     * False on the first chapter, on an empty list and while the cursor is still at its negative
     * start.
     */
    public boolean hasPreviousChapter() {
        boolean result = false;
        synchronized (this.myChapters) {
            if (this.myReadingChapterId > 0 && this.myChapters.size() > 0 && this.myReadingChapterId < this.myChapters.size()) {
                result = true;
            }
            return result;
        }
    }

    /**
     * Only reads the neighbour and does not move the cursor; calling hasNextChapter while holding
     * the lock works because Java monitors are reentrant.
     */
    public Chapter getNextChapter() {
        Chapter chapter = null;
        synchronized (this.myChapters) {
            if (hasNextChapter()) {
                chapter = this.myChapters.get(this.myReadingChapterId + 1);
            }
            if (chapter != null && TextUtils.isEmpty(chapter.getBookId())) {
                chapter.setBookId(this.getBookId());
            }
            return chapter;
        }
    }

    /**
     * Mirrors getNextChapter for the chapter before the cursor, returning null at the start.
     */
    public Chapter getPreviousChapter() {
        Chapter chapter = null;
        synchronized (this.myChapters) {
            if (this.hasPreviousChapter()) {
                chapter = this.myChapters.get(this.myReadingChapterId - 1);
            }
            if (chapter != null && TextUtils.isEmpty(chapter.getBookId())) {
                chapter.setBookId(this.getBookId());
            }
            return chapter;
        }
    }

    public Chapter getFirstChapter() {
        Chapter chapter = null;
        synchronized (this.myChapters) {
            if (!this.myChapters.isEmpty()) {
                chapter = this.myChapters.get(0);
            }
            return chapter;
        }
    }

    public Chapter getLastChapter() {
        synchronized (this.myChapters) {
            return this.myChapters.isEmpty() ? null : this.myChapters.get(this.myChapters.size() - 1);
        }
    }

    /**
     * A linear search makes the index of the first chapter whose id matches the cursor. An unknown
     * id returns null and leaves the cursor where it was. A null or empty id opens the first
     * chapter, or returns null on an empty list.
     */
    public Chapter gotoChapterById(String id) {
        Chapter chapter = null;
        synchronized (this.myChapters) {
            if (!TextUtils.isEmpty(id)) {
                Iterator<Chapter> iterator = this.myChapters.iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    Chapter item = iterator.next();
                    if (!TextUtils.isEmpty(id) && item != null && !TextUtils.isEmpty(item.getId()) && TextUtils.equals(id, item.getId())) {
                        chapter = item;
                        this.myReadingChapterId = index;
                        break;
                    }
                    index++;
                }
            } else if (!this.myChapters.isEmpty()) {
                chapter = this.myChapters.get(0);
                this.myReadingChapterId = 0;
            }
            if (chapter != null && TextUtils.isEmpty(chapter.getBookId())) {
                chapter.setBookId(this.getBookId());
            }
            // Only downloaded chapters are remembered here. gotoLastChapter therefore returns to
            // the last downloaded chapter that was opened.
            if (chapter != null && ChapterPayUtil.isDownload(null, chapter.getBookId(), chapter)) {
                this.myPreReadingChapterId = chapter.getId();
            }
            return chapter;
        }
    }

    /**
     * Unlike gotoChapterById, this forces a repaint of the view once the remembered chapter is
     * found.
     */
    public Chapter gotoLastChapter() {
        Chapter chapter = null;
        if (!TextUtils.isEmpty(this.myPreReadingChapterId)) {
            chapter = gotoChapterById(this.myPreReadingChapterId);
            if (chapter != null) {
                ((FBReaderApp) FBReaderApp.Instance()).getViewWidget().repaintForcely();
            }
        }
        return chapter;
    }

    /**
     * Returns null while the cursor is out of range, for example before any gotoChapterById call.
     */
    public Chapter getReadingChapter() {
        Chapter chapter = null;
        synchronized (this.myChapters) {
            if (this.myChapters != null && this.myReadingChapterId >= 0 && this.myReadingChapterId < this.myChapters.size()) {
                chapter = this.myChapters.get(this.myReadingChapterId);
            }
            if (chapter != null && TextUtils.isEmpty(chapter.getBookId())) {
                chapter.setBookId(this.getBookId());
            }
            return chapter;
        }
    }

    /**
     * The file must be a ZLTxtFile or a ZL17KPlainTxtFile, since any other type fails at the cast
     * below; only the second kind goes through the asset copy and the chapter check.
     */
    public void gotoChapter(ZLFile zlFile, ZLTextPosition zlTextPosition) {
        final boolean ixneRenBook;
        final Chapter chapter = new Chapter();
        if (zlFile instanceof ZLTxtFile) {
            ZLTxtFile txtFile = (ZLTxtFile) zlFile;
            this.myBookId = txtFile.getBookId();
            chapter.setBookId(txtFile.getBookId());
            chapter.setName(txtFile.getChapterName());
            chapter.setId(txtFile.getChapterId());
            ixneRenBook = false;
        } else {
            ZL17KPlainTxtFile plainTxtFile = (ZL17KPlainTxtFile) zlFile;
            this.myBookId = plainTxtFile.getBookId();
            chapter.setBookId(plainTxtFile.getBookId());
            chapter.setName(plainTxtFile.getChapterName());
            chapter.setId(plainTxtFile.getChapterId());
            ixneRenBook = true;
        }
        ZLTextModel model = this.getModelByFile(zlFile);
        // A cached model counts only if it is loaded and its id equals this file's path, so an
        // entry built for another path is not shown.
        if (model != null && model.isLoaded() && model.getId().equals(zlFile.getPath())) {
            // The start position is set before setModel, so the view opens the chapter at that
            // position rather than at its top.
            if (zlTextPosition != null) {
                zlFile.setStartPositioin(zlTextPosition);
            }
            this.myAnimationManager.setModel(zlFile, model);
            this.readChapterSuccess(chapter);
        } else {
            // The file read and checks run off the caller's thread, so the caller returns before
            // the model is set, and loadFailed reports any error.
            this.runOnBackground(new Runnable() {
                public void run() {
                    // A chapter marked downloaded but missing from the book folder is copied from
                    // app assets into the book folder before the existence check.
                    if (ixneRenBook && Chapter.hasDownload(BasicChapterReader.this.myBookId, chapter.getId()) && !Chapter.isInBookPath(BasicChapterReader.this.myBookId, chapter.getId())) {
                        BookAuthChecker.copyAssetChapter(GlobalApp.getContext(), "book_data/" + BasicChapterReader.this.myBookId, GlobalConstants.BOOK_DIR + "/" + BasicChapterReader.this.myBookId, chapter.getId());
                    }
                    // A file still missing after the copy ends the load with loadFailed and a
                    // fixed message instead of a read attempt.
                    if (zlFile.exists()) {
                        if (ixneRenBook) {
                            // The chapter check runs before the file is read, on the same
                            // background task.
                            BookAuthChecker.checkChapter(BasicChapterReader.this.myBookId, chapter.getId());
                        }
                        BasicChapterReader.this.readModelData(zlFile, new OnModelDataLoaded() {
                            public void onLoadedSuccess(ZLFile file, ZLTextModel data) {
                                if (zlTextPosition != null) {
                                    zlFile.setStartPositioin(zlTextPosition);
                                }

                                BasicChapterReader.this.myAnimationManager.setModel(zlFile, data);
                                BasicChapterReader.this.readChapterSuccess(chapter);
                            }

                            public void onLoadedFailed(ZLFile file, String message) {
                                BasicChapterReader.this.myAnimationManager.loadFailed(zlFile, message);
                            }
                        });
                    } else {
                        BasicChapterReader.this.myAnimationManager.loadFailed(zlFile, "章节文件丢失！");
                    }

                }
            }, true);
        }

    }


    /**
     * Hook called after a chapter's model has been set; it does nothing here.
     */
    public void readChapterSuccess(Chapter chapter) {
    }

    /**
     * Cache lookup locks this reader, the same lock getChapterCount uses.
     */
    protected ZLTextModel getModelByFile(ZLFile zlFile) {
        synchronized (this) {
            return this.myCachedModelData.get(zlFile);
        }
    }

    /**
     * Loads the chapter before the cursor; with none, the inner overload does nothing.
     */
    public void gotoPreChapter(boolean toFirstPage) {
        this.gotoPreChapter(this.getPreviousChapter(), toFirstPage);
    }

    public void gotoPreChapter(boolean toFirstPage, boolean isShowMsg) {
        this.gotoPreChapter(this.getPreviousChapter(), toFirstPage, isShowMsg);
    }

    protected void gotoPreChapter(Chapter chapter, boolean toFirstPage) {
        this.gotoPreChapter(chapter, toFirstPage, false);
    }

    /**
     * A cache hit hands the model to setPrevModelData at once on the calling thread; a miss does
     * the same later from the background read, and toFirstPage is passed through in both cases.
     */
    protected void gotoPreChapter(final Chapter chapter, boolean toFirstPage, final boolean isShowMsg) {
        if (chapter != null) {
            final ZLFile zlFile = this.createZLFile(this.myBookId, this.myBookName, chapter.getId(), chapter.getName());
            ZLTextModel data = this.getModelByFile(zlFile);
            if (data != null && data.isLoaded() && data.getId().equals(zlFile.getPath())) {
                LogUtils.d("LOYX", "gotoPreChapter setPrevModelData ..");
                this.myAnimationManager.setPrevModelData(chapter, data, toFirstPage);
                this.readChapterSuccess(chapter);
            } else {
                final boolean ixneRenBook = !(zlFile instanceof ZLTxtFile);//判断是否是书城的书籍
                this.runOnBackground(new Runnable() {
                    public void run() {
                        // Unlike gotoChapter, the asset copy happens only when the chapter file is
                        // missing.
                        if (!zlFile.exists() && ixneRenBook && Chapter.hasDownload(BasicChapterReader.this.myBookId, chapter.getId()) && !Chapter.isInBookPath(BasicChapterReader.this.myBookId, chapter.getId())) {
                            BookAuthChecker.copyAssetChapter(GlobalApp.getContext(), "book_data/" + BasicChapterReader.this.myBookId, GlobalConstants.BOOK_DIR + "/" + BasicChapterReader.this.myBookId, chapter.getId());
                        }
                        if (zlFile.exists()) {
                            if (ixneRenBook) {
                                BookAuthChecker.checkChapter(BasicChapterReader.this.myBookId, chapter.getId());
                            }
                            BasicChapterReader.this.readModelData(zlFile, new OnModelDataLoaded() {
                                public void onLoadedSuccess(ZLFile zlFile, ZLTextModel data) {
                                    BasicChapterReader.this.myAnimationManager.setPrevModelData(chapter, data, toFirstPage);
                                    BasicChapterReader.this.readChapterSuccess(chapter);
                                }

                                public void onLoadedFailed(ZLFile zlFile, String message) {
                                    BasicChapterReader.this.myAnimationManager.loadFailed(zlFile, message);
                                }
                            });
                        } else {
                            BasicChapterReader.this.myAnimationManager.loadFailed(zlFile, "章节文件丢失！");
                        }

                    }
                }, true);
            }
        }
    }

    /**
     * Loads the chapter after the cursor; at the last chapter getNextChapter gives null and
     * nothing happens.
     */
    public void gotoNextChapter() {
        this.gotoNextChapter(this.getNextChapter());
    }

    public void gotoNextChapter(boolean isShowMsg) {
        this.gotoNextChapter(this.getNextChapter(), isShowMsg);
    }

    protected void gotoNextChapter(Chapter chapter) {
        this.gotoNextChapter(chapter, false);
    }

    /**
     * Same flow as gotoPreChapter but hands the model to setNextModelData, which takes no page
     * flag.
     */
    protected void gotoNextChapter(final Chapter chapter, final boolean isAuto) {
        if (chapter != null) {
            final ZLFile zlFile = this.createZLFile(this.myBookId, this.myBookName, chapter.getId(), chapter.getName());
            ZLTextModel data = this.getModelByFile(zlFile);
            if (data != null && data.isLoaded() && data.getId().equals(zlFile.getPath())) {
                this.myAnimationManager.setNextModelData(chapter, data);
                this.readChapterSuccess(chapter);
            } else {
                final boolean ixneRenBook = !(zlFile instanceof ZLTxtFile);//判断是否是书城的书籍
                this.runOnBackground(new Runnable() {
                    public void run() {
                        if (!zlFile.exists() && ixneRenBook && Chapter.hasDownload(BasicChapterReader.this.myBookId, chapter.getId()) && !Chapter.isInBookPath(BasicChapterReader.this.myBookId, chapter.getId())) {
                            BookAuthChecker.copyAssetChapter(GlobalApp.getContext(), "book_data/" + BasicChapterReader.this.myBookId, GlobalConstants.BOOK_DIR + "/" + BasicChapterReader.this.myBookId, chapter.getId());
                        }
                        if (zlFile.exists()) {
                            if (ixneRenBook) {
                                BookAuthChecker.checkChapter(BasicChapterReader.this.myBookId, chapter.getId());
                            }
                            BasicChapterReader.this.readModelData(zlFile, new OnModelDataLoaded() {
                                public void onLoadedSuccess(ZLFile zlFile, ZLTextModel data) {
                                    BasicChapterReader.this.myAnimationManager.setNextModelData(chapter, data);
                                    BasicChapterReader.this.readChapterSuccess(chapter);
                                }

                                public void onLoadedFailed(ZLFile zlFile, String message) {
                                    BasicChapterReader.this.myAnimationManager.loadFailed(zlFile, message);
                                }
                            });
                        } else {
                            BasicChapterReader.this.myAnimationManager.loadFailed(zlFile, "章节文件丢失！");
                        }

                    }
                }, true);
            }
        }
    }

    /**
     * Empty hooks for jumping to the first or last chapter.
     */
    public void doFirstChapter() {
    }

    public void doLastChapter() {
    }

    /**
     * The cache test in the loaders compares a model's id with the path of the file returned here,
     * so the same chapter must map to the same path each time.
     */
    protected abstract ZLFile createZLFile(String bookId, String bookName, String chapterId, String chapterName);

    /**
     * Locks this reader rather than myChapters, so it does not wait for the navigation methods.
     */
    public synchronized int getChapterCount() {
        return this.myChapters.size();
    }

    public Chapter getChapterByPercent(int percent) {
        synchronized (this.myChapters) {
            // Integer math maps a percent to a 1-based position, then to an index. With 10
            // chapters, 35% gives 3, which is index 2. 0% is clamped to index 0. With no chapters
            // yet there is none to give.
            if (this.myChapters.isEmpty()) {
                return null;
            }
            // At 100% the index equals the size and the minus one below picks the last chapter,
            // for example 10 chapters giving index 9.
            int index = this.myChapters.size() * percent / 100;
            Chapter chapter = this.myChapters.get(index - 1 < 0 ? 0 : index - 1);
            if (chapter != null && TextUtils.isEmpty(chapter.getBookId())) {
                chapter.setBookId(this.getBookId());
            }
            return chapter;
        }
    }

    /**
     * Counts the open chapter as read, so cursor 2 of 5 gives 60; an empty list reports 100.
     */
    public int getReadPercent() {
        synchronized (this.myChapters) {
            int size = this.myChapters.size();
            return size <= 0 ? 100 : (this.myReadingChapterId + 1) * 100 / size;
        }
    }

    /**
     * Float form of the same ratio, for example cursor 2 of 8 gives 37.5; a list of zero or one
     * chapter reports 0 instead of 100.
     */
    public float getReadPercentF() {
        synchronized (this.myChapters) {
            int size = this.myChapters.size();
            return size <= 1 ? 0.0F : ((this.myReadingChapterId + 1) * 100.0F / size);
        }
    }

    public abstract void gotoChapter(Chapter chapter, ZLTextPosition position);

    public String getBookId() {
        return this.myBookId;
    }

    /**
     * The two methods below only switch myIsOpenAutoPreload.
     */
    public void startAutoPreload() {
        this.myIsOpenAutoPreload = true;
    }

    public void closeAutoPreload() {
        this.myIsOpenAutoPreload = false;
    }

    /**
     * true steps forward and false steps back; only the cursor and the remembered chapter change,
     * and no chapter text is loaded.
     */
    public void doShiftChapter(boolean order) {
        Chapter chapter;
        if (order) {
            chapter = this.getNextChapter();
        } else {
            chapter = this.getPreviousChapter();
        }
        if (chapter != null) {
            this.gotoChapterById(chapter.getId());
        }
    }


}
