/*
 * Stand-in for the reader engine's BookReader (FBReader-based, not served): the base of the
 * project's chapter readers. Reading a model reads the chapter file's text (UTF-8) on a background
 * thread; the "animation manager" hands models to the app's FBView on the main thread, after the
 * reader's background step that installed them has finished (readChapterSuccess included). The plain
 * view has no page turns: a next/previous model is shown at once and becomes the reading chapter, and
 * no turn ever runs, so turn hooks are never called. The model cache stays empty.
 */
package org.geometerplus.fbreader.formats;

import android.os.Handler;
import android.os.Looper;

import com.ixneren.readerapi.entity.Chapter;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.book.ReadBook;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BookReader {
    /** 章节读取按序在这一个后台线程上进行 */
    protected static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    protected final FBReaderApp myApplication;
    protected final BookModel myBookModel;
    protected final AnimationManager myAnimationManager = new AnimationManager();
    protected final Map<ZLFile, ZLTextModel> myCachedModelData = new HashMap<ZLFile, ZLTextModel>();
    protected final Collection<TurnPageHookCallBack> myTurnPageHookCallbacks = new ArrayList<TurnPageHookCallBack>();

    protected BookReader(FBReaderApp application, ZLFile file) {
        myApplication = application;
        myBookModel = new BookModel(new ReadBook(file));
        application.Model = myBookModel;
        init(file);
    }

    protected void init(ZLFile file) {
    }

    protected void runOnBackground(Runnable task, boolean ignored) {
        executorService.execute(task);
    }

    /** 读出章节文件的正文作为模型（id 为文件路径） */
    protected void readModelData(ZLFile file, OnModelDataLoaded callback) {
        try {
            String text = new String(Files.readAllBytes(new File(file.getPath()).toPath()), "UTF-8");
            callback.onLoadedSuccess(file, new ZLTextModel(file.getPath(), text));
        } catch (IOException e) {
            callback.onLoadedFailed(file, e.toString());
        }
    }

    public interface OnModelDataLoaded {
        void onLoadedSuccess(ZLFile file, ZLTextModel model);

        void onLoadedFailed(ZLFile file, String message);
    }

    public interface TurnPageHookCallBack {
        void onTurnPageEnd();

        void onTurnPreviousPageEnd();

        void onDrawBackEnd();
    }

    /**
     * 把章节模型交给视图（主线程）
     */
    public class AnimationManager {
        private final Handler myHandler = new Handler(Looper.getMainLooper());

        public void setModel(ZLFile file, ZLTextModel model) {
            show(file.getChapterId(), model);
        }

        public void setNextModelData(Chapter chapter, ZLTextModel model) {
            ((BasicChapterReader) BookReader.this).gotoChapterById(chapter.getId());
            show(chapter.getId(), model);
        }

        /** 简易视图总从章首显示，不看 toFirstPage */
        public void setPrevModelData(Chapter chapter, ZLTextModel model, boolean toFirstPage) {
            setNextModelData(chapter, model);
        }

        public void loadFailed(ZLFile file, final String message) {
            post(new Runnable() {
                @Override
                public void run() {
                    myApplication.BookTextView.initErrorInfo(message);
                }
            });
        }

        public boolean isAnimating() {
            return false;
        }

        /** 没有翻页动画，钩子不会被调用 */
        public void setTurnPageHookCallBack(TurnPageHookCallBack callBack) {
        }

        private void show(final String chapterId, final ZLTextModel model) {
            post(new Runnable() {
                @Override
                public void run() {
                    myApplication.BookTextView.showModel(chapterId, model);
                }
            });
        }

        /** 排在读取线程当前的任务之后，再交给主线程 */
        private void post(final Runnable action) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    myHandler.post(action);
                }
            });
        }
    }
}
