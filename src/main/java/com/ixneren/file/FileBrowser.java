/*
 * Lists a directory on a single background thread and delivers the filtered, sorted entries to the
 * listener on the main thread. A generation counter drops results from all but the latest
 * loadDirectory call. stop() ends the worker and discards results that are pending.
 */
package com.ixneren.file;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台列出目录（子目录和可导入的文件，目录在前，按名称排序，隐藏项不列），结果在主线程回调
 */
public class FileBrowser {

    public interface FileBrowserListener {
        void onFilesLoaded(List<FileEntry> entries, FileEntry dir);
    }

    private final FileBrowserListener listener;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 每次加载加一；只回调最后一次加载的结果 */
    private volatile int generation;
    private volatile boolean stopped;

    public FileBrowser(FileBrowserListener listener) {
        this.listener = listener;
    }

    public void loadDirectory(final FileEntry dir) {
        // Returning here also keeps execute() off the executor after shutdownNow, which would
        // reject it.
        if (stopped) {
            return;
        }
        // Example: loading A and then B quickly gives A current 1 and B current 2; A's result
        // arrives with generation at 2 and is dropped.
        final int current = ++generation;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<FileEntry> entries = list(dir);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread, so a result posted after stop() cleared the
                        // queue is still dropped.
                        if (!stopped && current == generation) {
                            listener.onFilesLoaded(entries, dir);
                        }
                    }
                });
            }
        });
    }

    /**
     * 停止加载，之后不再回调
     */
    public void stop() {
        stopped = true;
        executor.shutdownNow();
        // Removes results already posted but not yet delivered.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private static List<FileEntry> list(FileEntry dir) {
        List<FileEntry> entries = new ArrayList<FileEntry>();
        // listFiles gives null for an unreadable path or a non-directory, which yields an empty
        // list.
        File[] files = dir.getFile().listFiles();
        if (files != null) {
            for (File file : files) {
                // Names starting with a dot are hidden entries and are skipped.
                if (file.getName().startsWith(".")) {
                    continue;
                }
                // Directories are always listed; files only when FileType recognises their
                // extension.
                if (file.isDirectory() || FileType.of(file.getName()) != FileType.UNKNOWN) {
                    entries.add(new FileEntry(dir, file));
                }
            }
        }
        Collections.sort(entries, new Comparator<FileEntry>() {
            @Override
            public int compare(FileEntry a, FileEntry b) {
                // Directories sort before files, and each group sorts by name, ignoring case.
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return entries;
    }
}
