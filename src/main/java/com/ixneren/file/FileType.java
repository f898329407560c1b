/*
 * Maps file names to the book types that can be imported, by extension.
 */
package com.ixneren.file;

import java.util.Locale;

/**
 * 可导入书架的文件类型
 */
public enum FileType {
    TXT("txt"),
    EPUB("epub"),
    /** 本应用自己的书籍文件 */
    CHINESE_ALL("17k"),
    UNKNOWN(null);

    private final String extension;

    FileType(String extension) {
        this.extension = extension;
    }

    /**
     * @return 按文件扩展名（不分大小写）判断的类型，不认识的为 UNKNOWN
     */
    public static FileType of(String fileName) {
        // lastIndexOf takes the final extension, so "a.tar.txt" is TXT; a name without a dot, or
        // ending in one, is UNKNOWN.
        int dot = fileName.lastIndexOf('.');
        if (dot >= 0) {
            String ext = fileName.substring(dot + 1).toLowerCase(Locale.US);
            for (FileType type : values()) {
                // UNKNOWN's null extension never equals ext, so UNKNOWN is returned only at the
                // end.
                if (ext.equals(type.extension)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
