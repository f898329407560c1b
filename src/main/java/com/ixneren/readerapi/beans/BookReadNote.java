package com.ixneren.readerapi.beans;

/**
 * 读书笔记
 */
public class BookReadNote {

    /** 最后更新时间（毫秒） */
    public long lastUpateDate;
}
