/*
 * Runs downloads for an in-memory task list: addDownload creates a task, start or resume marks it
 * WAITING and submits it to a two-thread pool, and download streams the body into a temp file that
 * finish renames. Each task's run counter ties a pool job to one start; pause and delete bump it,
 * so an older job sees the mismatch and stops. Every change is posted to the main looper for the
 * registered listeners.
 */
package com.cysanor.common.download;

import android.os.Handler;
import android.os.Looper;

import com.cysanor.common.StoragePaths;
import com.cysanor.common.download.DownloadingConstants.DownloadStatus;
import com.cysanor.common.download.DownloadingConstants.DownloadTag;
import com.cysanor.common.utils.LogUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理器 <br/>
 * 任务列表只保存在内存中。文件先写入 "路径.tmp"，完成后改名；暂停后再开始时用 Range 从已下载的字节处继续。
 * 监听器总在主线程收到通知。
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    /** 同时下载的任务数，其余任务排队等待 */
    private static final int MAX_RUNNING = 2;
    /** 两次进度通知的最小间隔 */
    private static final long PROGRESS_INTERVAL = 200;

    private static DownloadManager instance;

    private final List<DownloadInfo> downloads = new ArrayList<DownloadInfo>();
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
    /**
     * The fixed pool's queue holds tasks beyond the two running ones, and those stay in WAITING
     * until a thread takes them.
     */
    private final ExecutorService threadPool = Executors.newFixedThreadPool(MAX_RUNNING);
    private int nextId = 1;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private DownloadManager() {
    }

    public void registerListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }


    public void unregisterListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * 添加一个未开始的任务
     *
     * @param key 调用方的标识，可用 findDownloadInfo 查回
     * @param size 已知的文件大小，未知传 0
     * @return 任务 id，总大于 0
     */
    public synchronized int addDownload(String url, String iconUrl, String name, String desc, String key, long size,
                                        DownloadTag tag) {
        int id = nextId++;
        // The path depends only on the id, e.g. id 3 gives downloadDir/download_3.apk, with
        // partial data in download_3.apk.tmp.
        String path = StoragePaths.downloadDir + "/download_" + id + ".apk";
        // 上次运行留下的同名文件属于别的任务
        new File(path).delete();
        new File(path + ".tmp").delete();
        DownloadInfo info = new DownloadInfo(id, url, iconUrl, name, key, size, tag, path);
        downloads.add(info);
        notifyChanged(info);
        return id;
    }

    /** @return 全部任务的新列表，调用方可以随意修改 */
    public synchronized List<DownloadInfo> getDownloads() {
        return new ArrayList<DownloadInfo>(downloads);
    }

    public synchronized DownloadInfo getDownloadInfo(int id) {
        for (DownloadInfo info : downloads) {
            if (info.id == id) {
                return info;
            }
        }
        return null;
    }

    public synchronized DownloadInfo findDownloadInfo(String key) {
        for (DownloadInfo info : downloads) {
            if (key != null && key.equals(info.key)) {
                return info;
            }
        }
        return null;
    }

    /** 开始未开始、停止、失败或等待中的任务；已有的临时文件会接着下载 */
    public synchronized void start(int id) {
        DownloadInfo info = getDownloadInfo(id);
        // Besides NONE, STOP, FAIL and WAITING, this also accepts PAUSED tasks; re-enqueuing a
        // WAITING task bumps run so its earlier queued job exits unused.
        if (info != null && !info.isDownloading() && !info.isFinished()) {
            enqueue(info);
        }
    }


    /** 继续已暂停的任务 */
    public synchronized void resume(int id) {
        DownloadInfo info = getDownloadInfo(id);
        if (info != null && info.isPaused()) {
            enqueue(info);
        }
    }


    /** 暂停下载中或等待中的任务，已下载的部分保留 */
    public synchronized void pause(int id) {
        DownloadInfo info = getDownloadInfo(id);
        if (info != null && (info.isDownloading() || info.isWaiting())) {
            // Bumping run makes a running loop stop at its next read check and makes a
            // still-queued job fail its WAITING to DOWNLOADING move.
            info.run++;
            info.status = DownloadStatus.PAUSED;
            notifyChanged(info);
        }
    }


    /** 删除任务和它的文件，监听器收到 DELETED 状态 */
    public synchronized void delete(int id) {
        DownloadInfo info = getDownloadInfo(id);
        if (info != null) {
            // Removed before the status change, so later lookups return null while the DELETED
            // notice still carries the object.
            downloads.remove(info);
            info.run++;
            info.status = DownloadStatus.DELETED;
            new File(info.filePath).delete();
            new File(info.filePath + ".tmp").delete();
            notifyChanged(info);
        }
    }

    private void enqueue(DownloadInfo info) {
        // Pre-increment gives this job a fresh run value; any older job for the same task now
        // fails every run comparison.
        final int run = ++info.run;
        final DownloadInfo item = info;
        info.status = DownloadStatus.WAITING;
        notifyChanged(info);
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                download(item, run);
            }
        });
    }

    /** 本次运行仍有效时改变状态并通知 */
    private synchronized boolean moveTo(DownloadInfo info, int run, DownloadStatus from, DownloadStatus to) {
        // run rejects stale jobs and from rejects moves after pause or delete, e.g. FAIL never
        // overwrites PAUSED.
        if (info.run != run || info.status != from) {
            return false;
        }
        info.status = to;
        notifyChanged(info);
        return true;
    }

    /**
     * 在下载线程中运行。同一任务的旧线程退出前，新线程等在 info 上，避免两个线程写同一个文件。
     */
    private void download(DownloadInfo info, int run) {
        synchronized (info) {
            if (!moveTo(info, run, DownloadStatus.WAITING, DownloadStatus.DOWNLOADING)) {
                return;
            }
            File tmp = new File(info.filePath + ".tmp");
            HttpURLConnection conn = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                tmp.getParentFile().mkdirs();
                // The existing temp length is the resume point; 0 means a fresh download without a
                // Range header.
                long offset = tmp.length();
                conn = (HttpURLConnection) new URL(info.url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (offset > 0) {
                    conn.setRequestProperty("Range", "bytes=" + offset + "-");
                }
                int code = conn.getResponseCode();
                // A 200 means the full body, so offset resets and the file opens in overwrite
                // mode; codes other than 200 or 206 fail.
                if (code == HttpURLConnection.HTTP_OK) {
                    // 服务器不支持 Range 时从头下载
                    offset = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                int length = conn.getContentLength();
                if (length >= 0) {
                    // Example: 300000 bytes already on disk and a 206 with Content-Length 700000
                    // give totalSize 1000000; an unknown length (-1) keeps the earlier value.
                    info.totalSize = offset + length;
                }
                info.downloaded = offset;
                in = conn.getInputStream();
                out = new FileOutputStream(tmp, offset > 0);
                byte[] buffer = new byte[8192];
                long lastNotify = 0;
                int n;
                // run is checked before each read, so pause or delete stops the loop before the
                // next read and leaves the partial file.
                while (info.run == run && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    info.downloaded += n;
                    long now = System.currentTimeMillis();
                    // Progress is posted at most once per 200 ms; the first buffer always notifies
                    // because lastNotify starts at 0.
                    if (now - lastNotify >= PROGRESS_INTERVAL) {
                        lastNotify = now;
                        notifyChanged(info);
                    }
                }
                out.close();
                out = null;
                // The length check applies only to the current run with a nonzero size; otherwise
                // finish decides what to keep.
                if (info.run == run && info.totalSize > 0 && info.downloaded != info.totalSize) {
                    throw new IOException("incomplete " + info.downloaded + "/" + info.totalSize);
                }
                finish(info, run, tmp);
            } catch (IOException e) {
                LogUtils.d(TAG, "download " + info.id + " failed: " + e);
                // Only a still-current DOWNLOADING job becomes FAIL; after pause or delete the
                // newer status is kept.
                moveTo(info, run, DownloadStatus.DOWNLOADING, DownloadStatus.FAIL);
            } finally {
                close(in);
                close(out);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /** 完成时把临时文件改名；任务已被删除时删掉临时文件，已暂停时保留 */
    private synchronized void finish(DownloadInfo info, int run, File tmp) throws IOException {
        // Checked first so a deleted task's temp file goes even though run no longer matches; a
        // paused job keeps it.
        if (info.status == DownloadStatus.DELETED) {
            tmp.delete();
        } else if (info.run == run) {
            File file = new File(info.filePath);
            // Any earlier final file is removed before the rename; a failed rename throws, and the
            // caller's catch turns it into FAIL.
            file.delete();
            if (!tmp.renameTo(file)) {
                throw new IOException("rename " + tmp);
            }
            info.totalSize = info.downloaded;
            moveTo(info, run, DownloadStatus.DOWNLOADING, DownloadStatus.FINISH);
        }
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void notifyChanged(final DownloadInfo info) {
        // Posting rather than calling inline puts listeners on the main thread; they read the live
        // info when the post runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onDownloadChanged(info);
                }
            }
        });
    }
}
