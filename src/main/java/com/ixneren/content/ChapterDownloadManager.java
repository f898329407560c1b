package com.ixneren.content;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.cysanor.common.GlobalConstants;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;
import com.ixneren.content.aidl.DownloadState;
import com.ixneren.content.aidl.DownloadTask;
import com.ixneren.content.aidl.IDownloadService;
import com.ixneren.readerapi.beans.ChapterInfo;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.network.ReaderApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 章节下载服务：按书排队，一次下载一本，章节存到 GlobalConstants.BOOK_DIR/&lt;bookId&gt;/ 下。
 * 一本书下完发 MessageCenter 消息 4102（obj = String[]{bookId, bookName}），
 * 失败发 4103（obj = String[]{bookId, 错误信息}）。
 */
public class ChapterDownloadManager extends Service {
    private static final String TAG = "DownloadService";
    /** 下载完成 */
    public static final int MSG_DOWNLOAD_FINISHED = 4102;
    /** 下载失败 */
    public static final int MSG_DOWNLOAD_FAILED = 4103;

    /** 一本书的下载任务 */
    private static class BookJob {
        final String bookId;
        final String bookName;
        /** 为 null 时下载时先取整本书的章节目录 */
        List<Chapter> chapters;
        int state = DownloadState.STATE_WAITING;
        int downloaded;
        /** 每次暂停、继续、移除加一，旧的下载线程发现变了就停下 */
        int generation;

        BookJob(String bookId, String bookName, List<Chapter> chapters) {
            this.bookId = bookId;
            this.bookName = bookName;
            this.chapters = chapters;
        }
    }

    private final Map<String, BookJob> jobs = new HashMap<>();
    private ExecutorService executor;

    private final IDownloadService.Stub binder = new IDownloadService.Stub() {
        @Override
        public int queryDownload(String bookId) {
            synchronized (jobs) {
                BookJob job = jobs.get(bookId);
                return job == null ? DownloadState.STATE_NONE : job.state;
            }
        }

        @Override
        public void downloadBook(String bookId, String bookName) {
            enqueue(bookId, bookName, null);
        }

        @Override
        public void addTask(DownloadTask task) {
            enqueue(task.getBookId(), task.getBookName(), new ArrayList<>(task.getChapters()));
        }

        @Override
        public int pauseDownload(String bookId) {
            synchronized (jobs) {
                BookJob job = jobs.get(bookId);
                if (job == null || (job.state != DownloadState.STATE_WAITING && job.state != DownloadState.STATE_DOWNLOADING))
                    return -1;
                job.state = DownloadState.STATE_PAUSED;
                job.generation++;
                return 0;
            }
        }

        @Override
        public int resumeDownload(String bookId) {
            synchronized (jobs) {
                BookJob job = jobs.get(bookId);
                if (job == null || job.state != DownloadState.STATE_PAUSED)
                    return -1;
                start(job);
                return 0;
            }
        }

        @Override
        public DownloadState getDownloadState(String bookId) {
            synchronized (jobs) {
                BookJob job = jobs.get(bookId);
                if (job == null)
                    return null;
                return new DownloadState(bookId, job.state, job.chapters == null ? 0 : job.chapters.size(), job.downloaded);
            }
        }

        @Override
        public void removeDownload(String bookId) {
            synchronized (jobs) {
                BookJob job = jobs.remove(bookId);
                if (job != null)
                    job.generation++;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        synchronized (jobs) {
            for (BookJob job : jobs.values())
                job.generation++;
            jobs.clear();
        }
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * 加入下载。该书已有未结束的任务时，把新章节并入；否则新建任务
     */
    private void enqueue(String bookId, String bookName, List<Chapter> chapters) {
        synchronized (jobs) {
            BookJob job = jobs.get(bookId);
            if (job != null && job.state != DownloadState.STATE_FINISHED && job.state != DownloadState.STATE_FAILED) {
                if (job.chapters != null) {
                    if (chapters == null) {
                        // 改为整本下载：重新开始，已在目录里的章节会跳过
                        job.chapters = null;
                        if (job.state != DownloadState.STATE_PAUSED)
                            start(job);
                    } else {
                        for (Chapter chapter : chapters) {
                            if (!job.chapters.contains(chapter))
                                job.chapters.add(chapter);
                        }
                    }
                }
                return;
            }
            job = new BookJob(bookId, bookName, chapters);
            jobs.put(bookId, job);
            start(job);
        }
    }

    /** 调用时持有 jobs 锁 */
    private void start(final BookJob job) {
        job.state = DownloadState.STATE_WAITING;
        final int generation = ++job.generation;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(job, generation);
            }
        });
    }

    /** 在下载线程里执行；任务被暂停或移除（generation 变了）时停下 */
    private void download(BookJob job, int generation) {
        String error = null;
        try {
            List<Chapter> chapters;
            synchronized (jobs) {
                if (job.generation != generation)
                    return;
                job.state = DownloadState.STATE_DOWNLOADING;
                chapters = job.chapters;
            }
            if (chapters == null) {
                chapters = ReaderApi.getInstance(job.bookId).getChapterList();
                synchronized (jobs) {
                    if (job.generation != generation)
                        return;
                    if (job.chapters == null)
                        job.chapters = chapters;
                }
            }
            for (int i = 0; ; i++) {
                Chapter chapter;
                synchronized (jobs) {
                    if (job.generation != generation)
                        return;
                    if (i >= job.chapters.size())
                        break;
                    chapter = job.chapters.get(i);
                }
                if (!Chapter.isInBookPath(job.bookId, chapter.getId()))
                    saveChapter(job.bookId, chapter.getId());
                synchronized (jobs) {
                    if (job.generation != generation)
                        return;
                    job.downloaded = i + 1;
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "download failed: " + job.bookId + " " + e);
            error = TextUtils.isEmpty(e.getMessage()) ? "下载失败" : e.getMessage();
        }

        synchronized (jobs) {
            if (job.generation != generation)
                return;
            job.state = error == null ? DownloadState.STATE_FINISHED : DownloadState.STATE_FAILED;
        }
        Message msg = Message.obtain();
        if (error == null) {
            msg.what = MSG_DOWNLOAD_FINISHED;
            msg.obj = new String[]{job.bookId, job.bookName};
        } else {
            msg.what = MSG_DOWNLOAD_FAILED;
            msg.obj = new String[]{job.bookId, error};
        }
        MessageCenter.sendMessage(msg);
    }

    /** 取一章内容写进书的目录 */
    private static void saveChapter(String bookId, String chapterId) throws Exception {
        ChapterInfo info = ReaderApi.getInstance(bookId).getChapterContent(chapterId);
        if (info == null || info.getData() == null)
            throw new IOException("获取章节内容失败");
        File dir = new File(GlobalConstants.BOOK_DIR, bookId);
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("无法创建目录 " + dir);
        FileOutputStream out = new FileOutputStream(new File(dir, chapterId));
        try {
            out.write(info.getData().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
