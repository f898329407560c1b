/*
 * Mutable record of one reading record awaiting upload: the chapter, an upload type string and the
 * time it was saved, each with a getter and setter.
 */
package com.ixneren.readerapi.beans;

/**
 * 待上传的阅读记录
 */
public class UploadData {

    /**
     * No field is checked or defaulted, so each stays null or 0 until its setter is called.
     */
    private String chapterid;
    private String uploadtype;
    private long saveTime;

    public String getChapterid() {
        return chapterid;
    }

    public void setChapterid(String chapterid) {
        this.chapterid = chapterid;
    }

    public String getUploadtype() {
        return uploadtype;
    }

    public void setUploadtype(String uploadtype) {
        this.uploadtype = uploadtype;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }
}
