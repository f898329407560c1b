package com.cysanor.common.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 移动文件，目标已存在时先删除
     */
    public static boolean moveFile(String from, String to) {
        File target = new File(to);
        target.delete();
        return new File(from).renameTo(target);
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }
}
