package com.cysanor.common;

/**
 * 全局常量
 */
public class GlobalConstants {
    /** 书籍章节的存放目录 */
    public static final String BOOK_DIR = StoragePaths.bookDir;
}
