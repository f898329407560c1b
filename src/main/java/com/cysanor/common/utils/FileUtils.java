/*
 * Small static file helpers over java.io.File.
 */
package com.cysanor.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 移动文件，目标已存在时先删除
     */
    public static boolean moveFile(String from, String to) {
        File target = new File(to);
        // The delete result is ignored, so a missing target is fine. The renameTo result is the
        // only success signal, and renameTo can fail when moving across file systems.
        target.delete();
        return new File(from).renameTo(target);
    }

    /**
     * 把输入流的内容写进输出流，两个流都不关闭
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Reads up to 8192 bytes at a time and writes exactly the count read, stopping once read
        // returns a count that is not positive.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }
}
