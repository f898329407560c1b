/*
 * Immutable parcelable snapshot of one book's download: its state code, the number of chapters to
 * fetch and how many have been processed so far.
 */
package com.ixneren.content.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一本书下载任务的状态快照
 */
public class DownloadState implements Parcelable {
    /** 没有任务 */
    public static final int STATE_NONE = 0;
    /** 排队等待 */
    public static final int STATE_WAITING = 1;
    /** 下载中 */
    public static final int STATE_DOWNLOADING = 2;
    /** 已暂停 */
    public static final int STATE_PAUSED = 3;
    /** 已完成 */
    public static final int STATE_FINISHED = 4;
    /** 失败 */
    public static final int STATE_FAILED = 5;

    public final String bookId;
    /** 状态码 STATE_* */
    public final int state;
    /** 要下载的章节数（目录未取到时为 0） */
    public final int total;
    /** 已下载的章节数 */
    public final int downloaded;

    public DownloadState(String bookId, int state, int total, int downloaded) {
        this.bookId = bookId;
        this.state = state;
        this.total = total;
        this.downloaded = downloaded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order bookId, state, total, downloaded must match the reads in
        // createFromParcel.
        dest.writeString(bookId);
        dest.writeInt(state);
        dest.writeInt(total);
        dest.writeInt(downloaded);
    }

    public static final Creator<DownloadState> CREATOR = new Creator<DownloadState>() {
        @Override
        public DownloadState createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three readInt calls fill state, total
            // and downloaded in the order they were written.
            return new DownloadState(in.readString(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public DownloadState[] newArray(int size) {
            return new DownloadState[size];
        }
    };
}
