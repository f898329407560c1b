/*
 * Static helpers that check and copy book files. A local book counts as available when its id is
 * the path of an existing regular file. Chapter checks go to Chapter after zero-length chapter
 * files are deleted. Asset chapters, asset text, whole directories and JPEG bitmaps are written to
 * storage. The copy paths share writeFile, which streams the input into the destination through
 * FileUtils.copy, and close, which swallows close errors so finally blocks never throw. copyFiles
 * is the only asynchronous call: it runs copyDir on a new thread and posts the result to the main
 * looper.
 */
package com.ixneren.readerapi.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.cysanor.common.utils.FileUtils;
import com.ixneren.readerapi.entity.Chapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 书籍文件检查与复制：本地书是否可用、章节文件检查、资源文件读取与复制、图片保存。
 * 章节文件的位置见 {@link Chapter}。
 */
public class BookAuthChecker {

    /**
     * 文件复制结果的回调，在主线程调用
     */
    public interface CopyListener {
        /**
         * Receives copyDir's result: true only when the source could be listed, the target
         * directory exists and every regular file copied without an IOException.
         */
        void onCopyFinished(boolean success);
    }

    private BookAuthChecker() {
    }

    /**
     * 本地书（bookId 为文件路径）是否可用
     *
     * @return 文件存在时为 true
     */
    public static boolean isAvailable(String bookId) {
        // A null id returns false before any File is built; a directory also returns false because
        // isFile requires a regular file.
        return bookId != null && new File(bookId).isFile();
    }

    /**
     * 同 {@link #isAvailable(String)}
     */
    public static boolean check(String bookId) {
        return isAvailable(bookId);
    }

    /**
     * 检查书籍目录中的章节文件：空文件（下载失败留下的）被删除，以便重新下载
     *
     * @return 章节文件存在且有内容时为 true
     */
    public static boolean checkChapter(String bookId, String chapterId) {
        File file = Chapter.getChapterFile(bookId, chapterId);
        // Only a zero-length regular file is deleted; a missing file or one with content is left
        // alone, so the download check below runs after the empty file is gone.
        if (file.isFile() && file.length() == 0) {
            file.delete();
        }
        return Chapter.hasDownload(bookId, chapterId);
    }

    /**
     * 把资源目录 assetDir 中的章节文件 chapterId.txt 复制到 destDir
     *
     * @return 复制成功时为 true；资源中没有该章节时为 false
     */
    public static boolean copyAssetChapter(Context context, String assetDir, String destDir, String chapterId) {
        // Source and target share the name chapterId + ".txt", e.g. chapter "12" is read from
        // assetDir/12.txt and written to destDir/12.txt.
        String name = chapterId + ".txt";
        InputStream in = null;
        try {
            in = context.getAssets().open(assetDir + "/" + name);
            File dir = new File(destDir);
            // The directory is created only when missing; if mkdirs fails, false is returned
            // before any output file is opened.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            return writeFile(in, new File(dir, name));
        } catch (IOException e) {
            return false;
        } finally {
            // The asset stream is closed here on every path; writeFile closes only the output
            // stream it opened.
            close(in);
        }
    }

    /**
     * 读取资源文件的文本（UTF-8）
     *
     * @return 文本；文件不存在或读取失败时为 null
     */
    public static String readAssetFile(Context context, String assetPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copy(in, out);
            // All bytes are buffered before decoding, so a multi-byte UTF-8 character is never
            // split between reads.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * 在后台线程把 fromDir 中的文件（不含子目录）复制到 toDir，完成后在主线程通知 listener
     */
    public static void copyFiles(final String fromDir, final String toDir, final CopyListener listener) {
        // Each call starts a new thread, and the result reaches the listener later through the
        // main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = copyDir(new File(fromDir), new File(toDir));
                if (listener != null) {
                    // The result is posted to the main looper so the listener may touch views;
                    // with a null listener the copy still runs but nothing is posted.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCopyFinished(success);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 以 JPEG 保存图片到 dir + fileName
     *
     * @return 保存成功时为 true
     */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String fileName) {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, fileName));
            // Encodes as JPEG at quality 100; compress returns false when encoding fails, and that
            // value is returned unchanged.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Copies only the regular files at the top level of from, skipping subdirectories. A null
     * listing, when from is missing or not a directory, or a target that cannot be created returns
     * false at once.
     */
    private static boolean copyDir(File from, File to) {
        File[] files = from.listFiles();
        if (files == null || (!to.isDirectory() && !to.mkdirs())) {
            return false;
        }
        boolean success = true;
        for (File file : files) {
            if (file.isFile()) {
                InputStream in = null;
                try {
                    in = new FileInputStream(file);
                    // &= keeps the loop going after a failure so later files still copy, while the
                    // overall result stays false once any file fails.
                    success &= writeFile(in, new File(to, file.getName()));
                } catch (IOException e) {
                    success = false;
                } finally {
                    close(in);
                }
            }
        }
        return success;
    }

    /**
     * Creates or truncates dest, streams in into it and closes only the output, so the caller owns
     * in. An IOException from copy or close propagates, so true is returned only after the copy
     * finished.
     */
    private static boolean writeFile(InputStream in, File dest) throws IOException {
        OutputStream out = new FileOutputStream(dest);
        try {
            FileUtils.copy(in, out);
            return true;
        } finally {
            out.close();
        }
    }

    /**
     * Null-tolerant close that discards IOException, used in finally blocks so a close error
     * cannot replace the method's result.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
