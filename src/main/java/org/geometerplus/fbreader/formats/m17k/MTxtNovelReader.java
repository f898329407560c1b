/*
 * Supplies chapters to the reader for a networked plain-text book. It keeps the flat chapter list
 * myChapters filled from volume data, which comes from the local cache, from a network fetch, or
 * from updates pushed to the VolumeManager listener, and it resolves chapter ids against that
 * list. Next, previous and jump calls open a chapter file directly when it exists. Otherwise they
 * queue a DoReadAsyncTask that downloads the chapter and then either runs a callback into the base
 * class navigation or shows a tips or content page. After a chapter reads successfully,
 * readChapterSuccess reports it and starts a background task that prefetches up to three following
 * chapters; destroy must run to unregister the volume listener.
 */
package org.geometerplus.fbreader.formats.m17k;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixneren.content.ChapterDecryptor;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.util.BookshelfDataManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.UploadManager;
import com.ixneren.reader.ui.util.VolumeManager;
import com.ixneren.readerapi.beans.ChapterInfo;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.UploadData;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.entity.VolumeListBean;
import com.ixneren.readerapi.network.ReaderApi;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.NetErrorException;
import com.cysanor.common.network.NetworkUtils;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.ToastUtils;
import com.yqxsdq.siglebook.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidActivity;

public class MTxtNovelReader extends BasicChapterReader {
    static final String TAG = MTxtNovelReader.class.getSimpleName();
    /**
     * Number of chapters after the current one that readChapterSuccess puts in the prefetch
     * window; also the initial capacity of mChapterList.
     */
    private static final int CHAPTER_PRELOAD_COUNT = 3;
    private Object mObject = new Object();
    /**
     * Set once a loadChapters call with refreshing true gets volumes back, after which
     * loadChapterById no longer refetches for unknown ids.
     */
    private boolean mIsLoadedChaptersFromNet = false;
    /**
     * Placeholder chapter built by loadChapterById while the list is still empty. The volume
     * listener resolves it against the real list once volumes arrive, and clears it once a reading
     * chapter is set.
     */
    Chapter mTmpChapter;
    /**
     * Chapters the next DoReadAsyncTask will fetch. Each caller clears and refills it right before
     * executing a task, and the task copies it in onPreExecute.
     */
    private List<Chapter> mChapterList = null;
    /**
     * Receives volume updates from VolumeManager for any book and acts only on those for this
     * reader's myBookId.
     */
    private VolumeManager.Listener mVolumeChangeListener = new VolumeManager.Listener() {
        // Time of the last update that was applied, used to drop repeats that arrive within one
        // second.
        private long mLastTime = 0;

        @Override
        public void notifyChanged(String bookId, List<Volume> volumes, boolean isRed, int unreadChapter) {
            if (myBookId.equals(bookId)) {
                long now = System.currentTimeMillis();
                int count = 0;
                // An update arriving under 1000 ms after the last applied one is dropped only if
                // its chapter total equals the current list size. For example, two notifications
                // 300 ms apart that both carry 120 chapters are applied once, while a changed
                // count still goes through.
                if (now - mLastTime < 1000) {
                    if (volumes != null) {
                        for (Volume volume : volumes) {
                            count += (volume.getChapters() != null ? volume.getChapters()
                                    .size() : 0);
                        }
                    }
                    if (count == myChapters.size()) {
                        LogUtils.d(TAG, "mVolumeChangeListener 不要管我，我是打酱油的-->" + count);
                        return;
                    }
                }

                mLastTime = now;

                // A null or empty volume list leaves the current chapters untouched.
                if (volumes != null && !volumes.isEmpty()) {
                    // Refilled under the list's lock, which lookups on other threads hold.
                    synchronized (myChapters) {
                        myChapters.clear();
                        for (Volume volume : volumes) {
                            if (volume.getChapters() != null) {
                                myChapters.addAll(volume.getChapters());
                            }
                        }
                    }
                    LogUtils.d(TAG, "mVolumeChangeListener 章节总数：" + myChapters.size());
                    // Marks loading as finished, so loadChapterById stops starting new loads for
                    // this book.
                    mChapterStatus = CHAPTER_STATUS_END;

                    // mTmpChapter exists only if a chapter was requested before any chapters were
                    // known; it is now resolved against the fresh list.
                    if (mTmpChapter != null) {
                        Chapter nowChapter = getReadingChapter();
                        LogUtils.d(TAG, "mVolumeChangeListener nowChapter is null 1? " + (nowChapter == null));
                        Chapter chapter = null;
                        // With no reading chapter yet, the placeholder's id is selected in the new
                        // list and the real name is copied onto the placeholder. The placeholder
                        // is dropped only once a reading chapter is actually set.
                        if (nowChapter == null) {
                            chapter = gotoChapterById(mTmpChapter.getId());
                            LogUtils.d(TAG, "mVolumeChangeListener chapter is null? " + (chapter == null));
                            if (chapter != null) {
                                mTmpChapter.setName(chapter.getName());
                            }
                            Chapter nowChapter2 = getReadingChapter();
                            LogUtils.d(TAG, "mVolumeChangeListener nowChapter is null 2? " + (nowChapter2 == null));
                            if (nowChapter2 != null) {
                                mTmpChapter = null;
                            }
                        } else {
                            mTmpChapter = null;
                        }
                        FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
                        // The title change and forced repaint run under the text view's lock. The
                        // resolved chapter then gets the same reporting and prefetch as a normal
                        // read; nothing happens here if the id was not found.
                        if (fbReader.BookTextView != null && fbReader.getViewWidget() != null && chapter != null) {
                            synchronized (fbReader.BookTextView) {
                                fbReader.Model.Book.setTitle(chapter.getName());
                                fbReader.getViewWidget().repaintForcely();
                            }
                            readChapterSuccess(chapter);
                        }
                    }
                }
            }

        }

        @Override
        public void notifyFail(String bookId) {
            // A failed load resets status to NONE, so the next loadChapterById with an empty id or
            // an empty list starts loading again.
            if (myBookId.equals(bookId)) {
                mChapterStatus = CHAPTER_STATUS_NONE;
            }
        }
    };
    /**
     * Callback for a downloaded next chapter. It calls the base class navigation directly,
     * bypassing this class's override, which would check the file again and start another
     * download.
     */
    private final Runnable doGotoNextChapter = new Runnable() {

        @Override
        public void run() {
            MTxtNovelReader.super.gotoNextChapter();
        }
    };

    public MTxtNovelReader(FBReaderApp fbreader, ZLFile file) {
        super(fbreader, file);
        mChapterList = new ArrayList<Chapter>(CHAPTER_PRELOAD_COUNT);

        // Registered here and removed in destroy, which must run or the manager keeps calling this
        // reader.
        VolumeManager.getInstance()
                .addListener(mVolumeChangeListener);
    }

    /**
     * Tasks started by this reader, guarded by their own lock. Each is added before execution and
     * removed in onCancelled or onPostExecute.
     */
    List<AsyncTask> myRunningTasks = new ArrayList<AsyncTask>();

    /**
     * Progress of chapter-list loading, one of the three constants below. NONE means no load has
     * run or the last one failed.
     */
    int mChapterStatus = CHAPTER_STATUS_NONE;
    public static final int CHAPTER_STATUS_NONE = 0;
    public static final int CHAPTER_STATUS_LOADING = 1;
    public static final int CHAPTER_STATUS_END = 2;

    /**
     * Chapter files are ZL17KPlainTxtFile instances keyed by book and chapter. gotoChapter(ZLFile,
     * ...) casts to this type, so files passed there must be of this class.
     */
    @Override
    protected ZLFile createZLFile(String bookId, String bookName, String chapterId, String chapterName) {
        return new ZL17KPlainTxtFile(bookId, bookName, chapterId, chapterName);
    }

    /**
     * At the first chapter, going back only shows the first-page toast.
     */
    @Override
    public void doFirstChapter() {
        ((FBReaderApp) FBReaderApp.Instance()).BookTextView.toastFirstPage();
    }

    /**
     * Timestamp used to ignore doLastChapter calls repeated within one second.
     */
    private long mLastDoLastChapterTime;

    @Override
    public void doLastChapter() {
        // Books that are not IxneRen type simply leave the reader at the last chapter.
        if (myBookModel.Book.File.getShelfBook()
                .getBookType() != IBookbase.BookType.Type_IxneRen) {
            FBReaderApp.Instance()
                    .getAppContext()
                    .onBackPressed();
        } else {
            // Calls repeated within 1000 ms return early, so repeated requests at the end do not
            // queue several UI posts and reports.
            long now = System.currentTimeMillis();
            if (now - mLastDoLastChapterTime < 1000) {
                return;
            }

            mLastDoLastChapterTime = now;
            final FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
            // The button states are changed on the main thread. FirstPageButton is enabled unless
            // the current chapter id equals the last chapter in the list.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Chapter chapter = getLastChapter();
                    fbReader.FirstPageButton.setEnabled(chapter == null || !chapter.getId()
                            .equals(fbReader.BookTextView.getCurrentChapterId()));

                    // When LastPageButton is enabled, a read-over report runs on TaskExecutor,
                    // except for book ids that isMiguBookId accepts.
                    boolean noMoreChapter = fbReader.LastPageButton.isEnabled();
                    if (noMoreChapter) {
                        if (!ShelfItemBook.isMiguBookId(myBookModel.Book.File.getShelfBook()
                                .getBookId())) {
                            TaskExecutor.getInstance()
                                    .execute(new ReadOverReporter());
                        }
                    }
                }
            });
        }
    }

    /**
     * 通知服务器用户读完本书
     */
    class ReadOverReporter implements Runnable {

        /**
         * Sends the read-over request for the shelf book's id once. Server and IO errors are
         * printed and otherwise ignored.
         */
        @Override
        public void run() {
            try {

                NetworkUtils.send(UrlManager.getReportUserReadOverOneBookUrl(myBookModel.Book.File.getShelfBook()
                        .getBookId()));
            } catch (ErrorMsgException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Loads the chapter list synchronously, with mLoaded false while the load runs. mLoaded is set
     * back to true only when loadChapters returns normally.
     */
    public void load() throws ErrorMsgException {
        myBookModel.mLoaded = false;
        loadChapters(false);
        myBookModel.mLoaded = true;
    }

    /**
     * Flattens the volumes into myChapters in volume order, replacing any existing chapters, and
     * then empties the passed list. A null argument leaves myChapters as it is. Both callers hold
     * the myChapters lock.
     */
    private void volumes2Chapters(List<Volume> volumes) {
        if (volumes != null) {
            myChapters.clear();
            for (Volume volume : volumes) {
                if (volume.getChapters() != null) {
                    myChapters.addAll(volume.getChapters());
                }
            }
            volumes.clear();
        }
    }

    /**
     * Fills myChapters under its lock. With refreshing, volumes always come from fetchVolumes.
     * Otherwise only an empty list is filled: first from getLocalVolumes and, if that yields
     * nothing, from fetchVolumes, which then counts as refreshing. A non-empty list without
     * refreshing fetches nothing and only schedules the listener load below.
     */
    private void loadChapters(boolean refreshing) {
        ZLAndroidActivity context = FBReaderApp.Instance()
                .getAppContext();

        synchronized (myChapters) {
            mChapterStatus = CHAPTER_STATUS_LOADING;
            VolumeListBean volumeListBean = null;
            if (refreshing) {
                volumeListBean = VolumeManager.getInstance()
                        .fetchVolumes(context, myBookId, "", 0, -1);
            } else if (myChapters.isEmpty()) {
                if (!refreshing) {
                    volumeListBean = VolumeManager.getInstance()
                            .getLocalVolumes(myBookId);
                }
                // A local result with null or no volumes falls back to the network.
                if (volumeListBean == null || volumeListBean.getVolumes() == null || volumeListBean.getVolumes()
                        .isEmpty()) {
                    refreshing = true;
                    volumeListBean = VolumeManager.getInstance()
                            .fetchVolumes(context, myBookId, "", 0, -1);
                }
            }
            // Status becomes END whether or not any volumes were obtained.
            mChapterStatus = CHAPTER_STATUS_END;
            if (volumeListBean != null && volumeListBean.getVolumes() != null) {
                if (refreshing) {
                    mIsLoadedChaptersFromNet = true;
                }
                // Saved before flattening, which clears the volume list.
                VolumeManager.getInstance()
                        .saveVolumes(myBookId, volumeListBean.getVolumes(),
                                false, volumeListBean.getIsRed());
                volumes2Chapters(volumeListBean.getVolumes());
            }
        }
        // When no network fetch happened, loadBookVolumes runs with mVolumeChangeListener. Its
        // result reaches the listener, which can replace the chapters later. The book type is
        // chosen by isMiguBookId.
        if (!refreshing) {
            ShelfItemBook book = new ShelfItemBook(ShelfItemBook.isMiguBookId(myBookId) ? IBookbase.BookType.Type_Migu : IBookbase.BookType.Type_IxneRen);
            book.setBookId(myBookId);
            VolumeManager.getInstance()
                    .loadBookVolumes(context, book, false, true, mVolumeChangeListener);
        }

    }

    /**
     * Searches the list linearly by id under its lock. An empty or null id returns the first
     * chapter, and an empty list returns null. A chapter found without a book id is given this
     * reader's id.
     */
    private Chapter getChapterById(String chapterId) {
        Chapter chapter = null;

        synchronized (myChapters) {
            if (!TextUtils.isEmpty(chapterId)) {
                for (Chapter c : myChapters) {
                    if (c.getId()
                            .equals(chapterId)) {
                        chapter = c;
                        break;
                    }
                }
            } else {
                if (!myChapters.isEmpty()) {
                    chapter = myChapters.get(0);
                }
            }

            if (chapter != null) {
                if (TextUtils.isEmpty(chapter.getBookId())) {
                    chapter.setBookId(getBookId());
                }
            }
        }

        return chapter;

    }

    /**
     * Resolves an id to a chapter and loads the list as needed. With a known list it searches and,
     * on a miss, refetches from the network once. With an empty list and an id it returns a
     * placeholder named after the book and starts a load if none ran yet. With an empty id it
     * falls back to the first chapter.
     */
    public Chapter loadChapterById(String chapterId) {
        Chapter chapter = null;
        synchronized (myChapters) {
            if (!TextUtils.isEmpty(chapterId)) {
                if (!myChapters.isEmpty()) {

                    chapter = getChapterById(chapterId);
                    // mIsLoadedChaptersFromNet limits this to one network refresh per reader. A
                    // second unknown id returns null without refetching.
                    if (chapter == null && !mIsLoadedChaptersFromNet) {
                        loadChapters(true);
                        chapter = getChapterById(chapterId);
                    }
                } else {
                    // The placeholder is returned even though the list is still empty; the volume
                    // listener resolves it later.
                    mTmpChapter = new Chapter();
                    mTmpChapter.setBookId(myBookId);
                    mTmpChapter.setId(chapterId);
                    mTmpChapter.setName(myBookName);
                    if (mChapterStatus == CHAPTER_STATUS_NONE) {
                        loadChapters(false);
                    }
                    chapter = mTmpChapter;
                }
            } else {
                switch (mChapterStatus) {
                    // NONE loads first and then falls through to the lookup, so the first chapter
                    // is returned once the list is filled. LOADING and END only look up.
                    case CHAPTER_STATUS_NONE:
                        loadChapters(false);
                    case CHAPTER_STATUS_LOADING:
                    case CHAPTER_STATUS_END:
                        chapter = getChapterById(chapterId);
                        break;
                }
            }
        }

        return chapter;
    }

    @Override
    public void destroy() {
        // Unregisters the volume listener that the constructor added.
        VolumeManager.getInstance()
                .removeListener(mVolumeChangeListener);
    }

    /**
     * 去下一一章
     */
    @Override
    public void gotoNextChapter() {
        gotoNextChapter(false);
    }

    /**
     * 转到下一章；为true的话，则下载失败提示
     */
    @Override
    public void gotoNextChapter(boolean isShowMsg) {
        // When the next chapter's file is missing, a task downloads it and runs doGotoNextChapter
        // on success, while an existing file is opened directly. With no next chapter, the current
        // page stops its pending load and shows an error message.
        Chapter next = getNextChapter();
        if (next != null) {
            ZLFile zlFile = createZLFile(myBookId, myBookName, next.getId(), next.getName());
            if (!zlFile.exists()) {
                DoReadAsyncTask currentTask = new DoReadAsyncTask(next, doGotoNextChapter, isShowMsg, false);
                synchronized (myRunningTasks) {
                    myRunningTasks.add(currentTask);
                }
                // The window holds only this chapter, so the task fetches just that one.
                mChapterList.clear();
                mChapterList.add(next);
                TaskExecutor.getInstance()
                        .execute(currentTask, new String[]{""});
            } else {
                super.gotoNextChapter();
            }
        } else if (myApplication != null) {
            FBView fbview = (FBView) myApplication.getCurrentView();
            fbview.stopPendingLoadPageData();
            fbview.initErrorInfo("章节文件不存在");
        }
    }

    /**
     * 获取当前章节的下一章
     */
    private Chapter getNextChapter(Chapter nowChapter) {
        // The position is found with indexOf, which relies on Chapter equality. The last chapter,
        // or one not in the list, gives null.
        if (nowChapter != null) {
            if (myChapters != null && !myChapters.isEmpty()) {
                int index = myChapters.indexOf(nowChapter);
                if (index >= 0 && index < myChapters.size() - 1) {
                    return myChapters.get(index + 1);
                }
            }
        }
        return null;
    }

    /**
     * 章节内容读取成功后，根据章节预加载操作
     */
    @Override
    public void readChapterSuccess(Chapter currChapter) {
        // For chapters whose book id isMiguBookId rejects, a log item and an upload record (type
        // "0", stamped with the current time) are sent before prefetching.
        if (currChapter != null) {
            if (!ShelfItemBook.isMiguBookId(currChapter.getBookId())) {
                LogItem item = new LogItem();
                item.setPft("2026");
                item.setDid(currChapter.getBookId());
                item.setMsg(currChapter.getId());
                ReportManager.report(item);
                UploadData uploadData = new UploadData();
                uploadData.setChapterid(currChapter.getId());
                uploadData.setUploadtype("0");
                uploadData.setSaveTime(System.currentTimeMillis());
                UploadManager.getInstance()
                        .upload(uploadData);
            }

            // Collects up to three chapters after currChapter. With 20 chapters and the current
            // one at index 5, the window is 6, 7, 8; at index 18 it is only 19.
            Chapter chapter = this.getNextChapter(currChapter);
            mChapterList.clear();
            for (int i = 0; i < CHAPTER_PRELOAD_COUNT; i++) {
                if (chapter != null) {
                    mChapterList.add(chapter);
                    chapter = this.getNextChapter(chapter);
                }
            }
            // After the loop this holds the chapter just past the prefetch window, or null, but
            // doInBackground fetches from its copy of mChapterList, so this chapter is only read
            // when a list entry is null. A null callback is fine here because cache tasks leave
            // onPostExecute before mCb is used.
            DoReadAsyncTask task = new DoReadAsyncTask(chapter, null, false, true);
            synchronized (myRunningTasks) {
                myRunningTasks.add(task);
            }
            TaskExecutor.getInstance()
                    .execute(task, new String[]{""});
        }

    }

    /**
     * 去上一章
     */
    @Override
    public void gotoPreChapter(boolean toFirstPage) {
        gotoPreChapter(toFirstPage, false);

    }

    /**
     * 去上一章
     */
    @Override
    public void gotoPreChapter(final boolean toFirstPage, boolean isShowMsg) {
        // Mirrors gotoNextChapter for the previous chapter. The callback passes toFirstPage
        // through to the base class once the download succeeds.
        final Chapter prev = getPreviousChapter();
        if (prev != null) {
            ZLFile zlFile = createZLFile(myBookId, myBookName, prev.getId(), prev.getName());
            if (!zlFile.exists()) {
                final Runnable cb = new Runnable() {
                    @Override
                    public void run() {
                        MTxtNovelReader.super.gotoPreChapter(toFirstPage);
                    }
                };

                DoReadAsyncTask currentTask = new DoReadAsyncTask(prev, cb, isShowMsg, false);
                synchronized (myRunningTasks) {
                    myRunningTasks.add(currentTask);
                }
                mChapterList.clear();
                mChapterList.add(prev);
                TaskExecutor.getInstance()
                        .execute(currentTask, new String[]{""});
            } else {
                super.gotoPreChapter(toFirstPage);
            }
        } else if (myApplication != null) {
            FBView fbview = (FBView) myApplication.getCurrentView();
            fbview.stopPendingLoadPageData();
            fbview.initErrorInfo("章节文件不存在");
        }
    }

    @Override
    public void gotoChapter(final Chapter chapter, final ZLTextPosition position) {
        // Builds a chapter file that starts at position (0, 0, 0) and defers to the file-based
        // overload.
        ZL17KPlainTxtFile zlFile = new ZL17KPlainTxtFile(myBookId, myBookName, chapter.getId(), chapter.getName());
        zlFile.setBookId(myBookId);
        zlFile.setBookName(myBookName);
        zlFile.setChapterId(chapter.getId());
        zlFile.setChapterName(chapter.getName());
        zlFile.setStartPositioin(new ZLTextFixedPosition(0, 0, 0));
        gotoChapter(zlFile, position);

    }

    @Override
    public void gotoChapter(final ZLFile file, final ZLTextPosition position) {
        // A null file stops the page's pending load and shows the error message.
        if (file == null) {
            if (myApplication != null) {
                FBView fbview = (FBView) myApplication.getCurrentView();
                fbview.stopPendingLoadPageData();
                fbview.initErrorInfo("章节文件不存在");
            }
        } else {

            // For an existing file, the chapter is selected in the list and the base class opens
            // it. Otherwise a task without a loading dialog downloads it and runs the same two
            // steps as its callback.
            if (file.exists()) {
                ZL17KPlainTxtFile zlFile = (ZL17KPlainTxtFile) file;
                gotoChapterById(zlFile.getChapterId());
                super.gotoChapter(file, position);
            } else {
                final Runnable cb = new Runnable() {
                    @Override
                    public void run() {
                        ZL17KPlainTxtFile zlFile = (ZL17KPlainTxtFile) file;
                        gotoChapterById(zlFile.getChapterId());
                        MTxtNovelReader.super.gotoChapter(file, position);
                    }
                };
                ZL17KPlainTxtFile zlFile = (ZL17KPlainTxtFile) file;

                // The task's chapter is built from the file's ids, so the download works even when
                // the id is not yet in myChapters.
                Chapter chapter = new Chapter();
                chapter.setId(zlFile.getChapterId());
                chapter.setName(zlFile.getChapterName());
                chapter.setBookId(zlFile.getBookId());
                DoReadAsyncTask currentTask = new DoReadAsyncTask(chapter, cb);
                synchronized (myRunningTasks) {
                    myRunningTasks.add(currentTask);
                }
                mChapterList.clear();
                mChapterList.add(chapter);
                TaskExecutor.getInstance()
                        .execute(currentTask, new String[]{""});
            }
        }
    }

    /**
     * Fetches chapter content in the background for the chapters in mChapterList, then acts on the
     * main thread. If the chapter is available it runs mCb. If not, it shows the tips page, or,
     * when a loading dialog was used, the content reply or an error toast. Cache tasks only fetch
     * and change nothing on screen.
     */
    class DoReadAsyncTask extends AsyncTask<String, String, Boolean> {
        private Chapter mChapter;
        private Runnable mCb;
        /**
         * When true, a cancelable loading dialog is shown, and a chapter that is not available
         * leads to content or a toast instead of the tips page.
         */
        private boolean mShowLoading;
        private boolean isCacheChapter;
        // mChapterList as it was when the task started
        private List<Chapter> mChapters;

        DoReadAsyncTask(Chapter c, Runnable cb, boolean showloading, boolean isCache) {
            mChapter = c;
            mCb = cb;
            mShowLoading = showloading;
            isCacheChapter = isCache;
        }

        DoReadAsyncTask(Chapter c, Runnable cb) {
            this(c, cb, false, false);
        }

        /**
         * Server reply for the last fetched chapter. Its data is set to null in every branch of
         * doInBackground, so only its url and other fields reach the UI.
         */
        private ChapterInfo mContent;
        private String errMsg = null;
        private boolean mNetError = false;

        /**
         * Set by onCancelled and checked together with isCancelled in onPostExecute.
         */
        boolean myIsCanceled = false;

        /**
         * Result for the most recent chapter checked. It is true when hasDownload reports the
         * chapter or when the server reply carried content data.
         */
        private boolean isFree;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            myIsCanceled = true;
            synchronized (myRunningTasks) {
                myRunningTasks.remove(this);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // mChapterList is copied when the task starts, not when it is created. Navigation and
            // prefetch both clear and refill it before that, so it decides which chapters this
            // task fetches; a later refill for another task leaves this one's copy alone.
            for (int i = 0; i < mChapters.size(); i++) {
                // A null entry in the copy falls back to mChapter's id. A chapter that hasDownload
                // reports needs no request.
                isFree = Chapter.hasDownload(myBookId, mChapters.get(i) != null ? mChapters.get(i)
                        .getId() : mChapter.getId());

                if (!isFree) {
                    try {
                        mContent = ReaderApi.getInstance(myBookId)
                                .getChapterContent(mChapters.get(i) != null ? mChapters.get(i)
                                        .getId() : mChapter.getId());

                        if (mContent != null) {
                            // For book ids that isMiguBookId accepts, content data means the
                            // chapter is available. Otherwise, when there is a url and the shelf
                            // book's auto-buy flag is 0, ChapterDecryptor produces a new reply,
                            // and that reply's data decides.
                            if (ShelfItemBook.isMiguBookId(mContent.getBookId())) {
                                if (mContent.getData() != null) {
                                    isFree = true;
                                    mContent.setData(null);
                                } else {
                                    if (!TextUtils.isEmpty(mContent.getUrl())) {
                                        ShelfItemBook book = BookshelfDataManager.getInstance()
                                                .getShelfBook(myBookId);
                                        if (book != null && book.getAutoBuyNextFlag() == 0) {
                                            mContent = ChapterDecryptor.decrypt(mContent.getUrl(), myBookId, mChapters.get(i) != null ? mChapters.get(i).getId() : mChapter.getId());
                                        }
                                    }
                                    if (mContent != null) {
                                        if (mContent.getData() != null) {
                                            isFree = true;
                                            mContent.setData(null);
                                        } else {
                                            isFree = false;
                                            mContent.setData(null);
                                        }
                                    }
                                }
                            } else {
                                // For other books, a url marks the chapter as not available while
                                // keeping the reply for the tips page, and data marks it as
                                // available. A reply with neither counts as a failure.
                                if (!TextUtils.isEmpty(mContent.getUrl())) {
                                    isFree = false;
                                    mContent.setData(null);
                                } else if (mContent.getData() != null) {
                                    isFree = true;
                                    mContent.setData(null);
                                } else {
                                    errMsg = "获取章节内容失败";
                                }
                            }
                        } else {
                            errMsg = "获取章节内容失败";
                        }
                    } catch (NetErrorException errorException) {
                        mNetError = true;
                        isFree = false;
                        errorException.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        errMsg = e.getLocalizedMessage();
                    }
                }
            }
            // Only the availability of the last chapter in mChapters decides the result. An
            // empty list returns false, which sends a non-loading task to doAfterAnimation.
            return isFree;
        }

        /**
         * Runs when content is not available and no loading dialog was requested. It shows the
         * reply if there is one, selects the chapter, sets up the chapter tips, and hands the
         * chapter's model to the page animation manager.
         */
        final void doAfterAnimation() {
            if (myApplication != null) {
                ReadActivity context = (ReadActivity) FBReaderApp.Instance()
                        .getAppContext();
                FBView fbview = (FBView) myApplication.getCurrentView();

                boolean hasContentInfo = false;
                if (mContent != null) {
                    if (context != null) {
                        hasContentInfo = true;
                        context.showChapterContent(mContent, mChapter.getName());
                    }
                }

                // Selecting the chapter before building its model keeps the reading position in
                // step with the page being set up.
                gotoChapterById(mChapter.getId());

                fbview.initChapterTips(myBookId, mChapter, hasContentInfo);

                ZLFile file = createZLFile(myBookId, myBookName, mChapter.getId(), mChapter.getName());
                ZLTextModel nextModel = getModelByFile(file);
                myAnimationManager.setModel(file, nextModel);
            }

            mContent = null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Cache tasks skip all UI work and only leave the running list.
            if (!isCacheChapter) {
                FBReaderApp app = (FBReaderApp) FBReaderApp.Instance();
                if (app != null) {
                    final ReadActivity context = (ReadActivity) app.getAppContext();
                    if (context != null && !context.isFinishing()) {
                        context.dismissLoading();
                    }
                    // A cancelled task, or a finishing activity, stops here once the dialog is
                    // dismissed.
                    if (isCancelled() || myIsCanceled || context.isFinishing()) {
                        return;
                    }
                    synchronized (myRunningTasks) {
                        myRunningTasks.remove(this);
                    }
                    // When the chapter is available, mCb performs the base class navigation.
                    if (result) {
                        mCb.run();
                    } else if (!mShowLoading) {
                        // While a page turn is animating, the work waits for the turn hook. Every
                        // end event clears the hook. A draw-back runs the work only when the
                        // activity is on top, and then on executorService.
                        if (!myAnimationManager.isAnimating()) {
                            doAfterAnimation();
                        } else {
                            myAnimationManager.setTurnPageHookCallBack(new TurnPageHookCallBack() {
                                @Override
                                public void onTurnPageEnd() {
                                    doAfterAnimation();
                                    myAnimationManager.setTurnPageHookCallBack(null);
                                    myTurnPageHookCallbacks.remove(this);
                                }

                                public void onTurnPreviousPageEnd() {
                                    doAfterAnimation();
                                    myAnimationManager.setTurnPageHookCallBack(null);
                                    myTurnPageHookCallbacks.remove(this);
                                }

                                public void onDrawBackEnd() {
                                    myAnimationManager.setTurnPageHookCallBack(null);
                                    myTurnPageHookCallbacks.remove(this);
                                    if (context.isFrontWindoTopActivity()) {
                                        executorService.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                doAfterAnimation();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    } else {
                        // On the loading-dialog path, a missing reply shows a toast: the network
                        // message if mNetError is set, else errMsg, else the generic error. A
                        // reply is shown as chapter content.
                        if (mContent == null) {
                            if (mNetError) {
                                errMsg = GlobalApp.getContext()
                                        .getString(R.string.comm_net_error);
                            }
                            if (TextUtils.isEmpty(errMsg)) {
                                errMsg = GlobalApp.getContext()
                                        .getString(R.string.txt_unknown_error);
                            }
                            ToastUtils.show(errMsg);
                        } else if (!context.isFinishing()) {
                            context.showChapterContent(mContent, mChapter.getName());
                        }
                        mContent = null;
                    }
                }
            } else {
                // A cache task ends here: it leaves the running list.
                synchronized (myRunningTasks) {
                    myRunningTasks.remove(this);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            mChapters = new ArrayList<Chapter>(mChapterList);
            // Cancelling the dialog cancels the task with interruption and stops the page's
            // pending load. onCancelled then removes the task from myRunningTasks.
            if (mShowLoading && !isCacheChapter) {
                ReadActivity context = (ReadActivity) FBReaderApp.Instance()
                        .getAppContext();
                if (context != null) {
                    context.showLoading(context.getString(R.string.txt_loading), true, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            DoReadAsyncTask.this.cancel(true);
                            if (myApplication != null) {
                                ((FBView) myApplication.getCurrentView())
                                        .stopPendingLoadPageData();
                            }
                        }
                    });
                }
            }
        }
    }

}
