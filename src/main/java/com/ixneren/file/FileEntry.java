/*
 * Wraps a File with a link to the entry it was listed from, so the browser can walk back up, and
 * formats the entry's display text.
 */
package com.ixneren.file;

import java.io.File;
import java.util.Locale;

/**
 * 文件浏览中的一项（目录或文件），记着上一级目录
 */
public class FileEntry {
    private final FileEntry parent;
    private final File file;

    /**
     * @param parent 上一级目录，根目录为 null
     */
    public FileEntry(FileEntry parent, File file) {
        this.parent = parent;
        this.file = file;
    }

    public FileEntry getParent() {
        return parent;
    }

    File getFile() {
        return file;
    }

    /**
     * @return 绝对路径
     */
    public String getPath() {
        return file.getAbsolutePath();
    }

    public String getName() {
        return file.getName();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public FileType getFileType() {
        // Directories always report UNKNOWN, even with a name like "books.txt".
        return isDirectory() ? FileType.UNKNOWN : FileType.of(file.getName());
    }

    /**
     * @return 列表中显示的文字：目录为名称，文件为名称和大小
     */
    public String getInfo() {
        if (isDirectory()) {
            return getName();
        }
        long size = file.length();
        String text;
        // Example: 1023 gives "1023B", 1536 gives "1.5KB" and 3145728 gives "3.0MB".
        if (size < 1024) {
            text = size + "B";
        } else if (size < 1024 * 1024) {
            // Locale.US keeps a dot as the decimal separator whatever the device language.
            text = String.format(Locale.US, "%.1fKB", size / 1024f);
        } else {
            text = String.format(Locale.US, "%.1fMB", size / (1024f * 1024f));
        }
        return getName() + "  " + text;
    }
}
