/*
 * Collects an action name and the chapters an ad request refers to; the chapter list only grows
 * through addChapter and is counted by getChapterCount.
 */
package com.ixneren.readerapi.beans;

import com.ixneren.readerapi.entity.Chapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节广告的请求内容：动作和相关章节
 */
public class ChapterAdInfo {

    private String action;
    /**
     * Final and starts empty, so the count starts at 0; the same chapter added twice is counted
     * twice.
     */
    private final List<Chapter> chapters = new ArrayList<Chapter>();

    public void setAction(String action) {
        this.action = action;
    }

    public int getChapterCount() {
        return chapters.size();
    }

    public void addChapter(Chapter chapter) {
        chapters.add(chapter);
    }
}
