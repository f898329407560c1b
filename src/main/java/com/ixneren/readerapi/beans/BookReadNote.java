/*
 * Plain holder for one reading note: its chapter, the quoted text, the note and its update time.
 */
package com.ixneren.readerapi.beans;

/**
 * 读书笔记
 */
public class BookReadNote {

    /** 笔记所在章节 */
    public String chapterId;
    public String chapterName;
    /** 摘录的原文 */
    public String content;
    /** 笔记内容 */
    public String note;
    /** 最后更新时间（毫秒） */
    public long lastUpdateDate;
}
