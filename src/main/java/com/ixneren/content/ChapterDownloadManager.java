/*
 * Runs a bound service that downloads chapter files one book at a time. Binder calls add, pause,
 * resume or remove BookJob entries in the jobs map, and start() queues a run on a single-thread
 * executor, so books download in queue order. Each run remembers the job's generation and
 * re-checks it under the jobs lock before every step. Pausing, resuming, removing or destroying
 * the service therefore only has to bump that counter for an old run to stop. Chapters whose file
 * already exists are skipped, so a restarted run passes over finished work cheaply.
 */
package com.ixneren.content;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.NetErrorException;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;
import com.ixneren.content.aidl.DownloadState;
import com.ixneren.content.aidl.DownloadTask;
import com.ixneren.content.aidl.IDownloadService;
import com.ixneren.readerapi.beans.ChapterInfo;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.network.ReaderApi;
import com.yqxsdq.siglebook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 章节下载服务：按书排队，一次下载一本，章节存为 Chapter.getChapterFile（BOOK_DIR/&lt;bookId&gt;/&lt;chapterId&gt;.txt）。
 * 一本书下完发 MessageCenter 消息 4102（obj = String[]{bookId, bookName}），
 * 失败发 4103（obj = String[]{bookId, 错误信息}）。
 */
public class ChapterDownloadManager extends Service {
    private static final String TAG = "DownloadService";
    /** 下载完成 */
    private static final int MSG_DOWNLOAD_FINISHED = 4102;
    /** 下载失败 */
    private static final int MSG_DOWNLOAD_FAILED = 4103;

    /** 一本书的下载任务 */
    private static class BookJob {
        final String bookId;
        final String bookName;
        /** 为 null 时下载时先取整本书的章节目录 */
        List<Chapter> chapters;
        int state = DownloadState.STATE_WAITING;
        /**
         * Index of the next chapter to process; it counts chapters skipped because they were
         * already on disk as well as fetched ones.
         */
        int downloaded;
        /** 每次暂停、继续、移除加一，旧的下载线程发现变了就停下 */
        int generation;

        BookJob(String bookId, String bookName, List<Chapter> chapters) {
            this.bookId = bookId;
            this.bookName = bookName;
            this.chapters = chapters;
        }
    }

    /**
     * Keyed by bookId. Every read and write of this map and of BookJob fields holds this map's
     * lock, whether it comes from a binder call or the download thread.
     */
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
            // Copies the list so that chapters later appended by enqueue never change the list the
            // caller passed in.
            enqueue(task.getBookId(), task.getBookName(), new ArrayList<>(task.getChapters()));
        }

        @Override
        public int pauseDownload(String bookId) {
            synchronized (jobs) {
                BookJob job = jobs.get(bookId);
                // Only a queued or running job can be paused; finished, failed and already paused
                // jobs return -1.
                if (job == null || (job.state != DownloadState.STATE_WAITING && job.state != DownloadState.STATE_DOWNLOADING))
                    return -1;
                job.state = DownloadState.STATE_PAUSED;
                // Bumping generation makes a queued run return at once and a running one stop
                // before its next chapter; the chapter being fetched still finishes.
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
                // start() sets the job back to waiting and queues a fresh run behind any other
                // book already in the executor.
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
                // total is 0 while a whole-book job has not yet fetched its directory.
                return new DownloadState(bookId, job.state, job.chapters == null ? 0 : job.chapters.size(), job.downloaded);
            }
        }

        @Override
        public void removeDownload(String bookId) {
            synchronized (jobs) {
                BookJob job = jobs.remove(bookId);
                // Bumping generation stops any run of the removed job; files already written stay
                // on disk.
                if (job != null)
                    job.generation++;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The single worker thread is what limits downloading to one book at a time.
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
            // Waiting, downloading and paused jobs are merged into; a finished or failed job is
            // replaced by the new one below.
            if (job != null && job.state != DownloadState.STATE_FINISHED && job.state != DownloadState.STATE_FAILED) {
                // A job whose chapters is still null already downloads the whole book, so the
                // request adds nothing.
                if (job.chapters != null) {
                    if (chapters == null) {
                        // 改为整本下载：重新开始，已在目录里的章节会跳过
                        job.chapters = null;
                        // start() bumps generation, so the current run stops and a new one fetches
                        // the directory and starts again at index 0. A paused job just waits for
                        // resumeDownload.
                        if (job.state != DownloadState.STATE_PAUSED)
                            start(job);
                    } else {
                        for (Chapter chapter : chapters) {
                            // Duplicates are judged by Chapter.equals. A running loop picks up
                            // appended chapters because it re-reads the list size on every pass.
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
        // Captured once; any later bump makes this run stale.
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
                // The network call is made outside the lock so binder calls are not blocked; a
                // failure here goes to the error handling below.
                chapters = ReaderApi.getInstance(job.bookId).getChapterList();
                synchronized (jobs) {
                    if (job.generation != generation)
                        return;
                    job.chapters = chapters;
                }
            }
            for (int i = 0; ; i++) {
                Chapter chapter;
                synchronized (jobs) {
                    if (job.generation != generation)
                        return;
                    if (i >= job.chapters.size()) {
                        // 与 enqueue 同一把锁：之后加入的章节会新建任务
                        job.state = DownloadState.STATE_FINISHED;
                        break;
                    }
                    chapter = job.chapters.get(i);
                }
                // Example: with 5 chapters and the first 2 already on disk, only 3 are fetched,
                // while downloaded still runs from 1 to 5.
                if (!Chapter.hasDownload(job.bookId, chapter.getId()))
                    saveChapter(job.bookId, chapter.getId());
                synchronized (jobs) {
                    job.downloaded = i + 1;
                }
            }
        } catch (ErrorMsgException e) {
            // ErrorMsgException carries a message meant for the user, such as the ones saveChapter
            // throws; only an empty message falls back to the generic text.
            error = TextUtils.isEmpty(e.getMessage()) ? getString(R.string.txt_download_fail) : e.getMessage();
        } catch (NetErrorException e) {
            error = getString(R.string.comm_net_error);
        } catch (Exception e) {
            error = getString(R.string.txt_download_fail);
        }

        Message msg = Message.obtain();
        if (error == null) {
            msg.what = MSG_DOWNLOAD_FINISHED;
            msg.obj = new String[]{job.bookId, job.bookName};
        } else {
            LogUtils.w(TAG, "download failed: " + job.bookId + " " + error);
            synchronized (jobs) {
                // A run that was paused or removed while failing reports nothing and leaves the
                // job state alone.
                if (job.generation != generation)
                    return;
                job.state = DownloadState.STATE_FAILED;
            }
            msg.what = MSG_DOWNLOAD_FAILED;
            msg.obj = new String[]{job.bookId, error};
        }
        // The success path needs no generation check here, since the loop set FINISHED under the
        // lock just before breaking.
        MessageCenter.sendMessage(msg);
    }

    /** 取一章内容；ReaderApi 把正文写进章节文件 */
    private static void saveChapter(String bookId, String chapterId)
            throws NetErrorException, ErrorMsgException {
        ChapterInfo info = ReaderApi.getInstance(bookId).getChapterContent(chapterId);
        // No body text with a url set means a chapter that must be bought; with no url, the fetch
        // simply failed.
        if (info.getData() == null)
            throw new ErrorMsgException(TextUtils.isEmpty(info.getUrl()) ? "获取章节内容失败" : "章节需要购买");
    }
}
