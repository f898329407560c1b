/*
 * Carries a book's id, name and list of chapters to download. Only each chapter's id and name
 * cross a parcel; createFromParcel rebuilds bare Chapter objects and gives each one the task's
 * bookId.
 */
package com.ixneren.content.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixneren.readerapi.entity.Chapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务：一本书的若干章节
 */
public class DownloadTask implements Parcelable {
    private final String bookId;
    private final String bookName;
    private final List<Chapter> chapters;

    public DownloadTask(String bookId, String bookName, List<Chapter> chapters) {
        this.bookId = bookId;
        this.bookName = bookName;
        // The list is kept as given, not copied.
        this.chapters = chapters;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** 章节只写 id 和名字 */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookId);
        dest.writeString(bookName);
        // A null list is written as size 0, so it comes back as an empty list, never null.
        int size = chapters == null ? 0 : chapters.size();
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
            // Each chapter writes its id and then its name, the pair order that createFromParcel
            // reads back.
            dest.writeString(chapters.get(i).getId());
            dest.writeString(chapters.get(i).getName());
        }
    }

    public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel in) {
            String bookId = in.readString();
            String bookName = in.readString();
            int size = in.readInt();
            List<Chapter> chapters = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                Chapter chapter = new Chapter();
                chapter.setId(in.readString());
                chapter.setName(in.readString());
                // bookId is not written per chapter, so it is restored from the task.
                chapter.setBookId(bookId);
                chapters.add(chapter);
            }
            return new DownloadTask(bookId, bookName, chapters);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };
}
