/*
 * Per-book client for the catalog and chapter content. Each instance fixes one book id, builds
 * URLs with UrlManager and reads the response's data object through requestData. getChapterList
 * flattens the volumes in order and stamps each chapter with the book id. getChapterContent writes
 * free chapter text to the chapter file before returning it. The static request is the shared GET
 * that other API classes also use; requestData wraps its IOException into NetErrorException and
 * rejects responses that lack data.
 */
package com.ixneren.readerapi.network;

import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.NetworkUtils;
import com.cysanor.common.network.NetErrorException;
import com.ixneren.readerapi.beans.ChapterInfo;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.entity.VolumeListBean;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 一本书的目录与章节内容接口
 */
public class ReaderApi {

    /**
     * Fixed at construction; used in every URL and in the chapter file path.
     */
    private final String bookId;

    private ReaderApi(String bookId) {
        this.bookId = bookId;
    }

    /**
     * @param bookId 书号
     */
    public static ReaderApi getInstance(String bookId) {
        // Returns a new instance on each call; nothing is cached.
        return new ReaderApi(bookId);
    }

    /**
     * 取书籍目录（分卷与章节）
     *
     * @throws NetErrorException 网络错误
     * @throws ErrorMsgException 服务器应答失败
     */
    public VolumeListBean getVolumes() throws NetErrorException, ErrorMsgException {
        return VolumeListBean.fromJson(requestData(UrlManager.getChapterListUrl(bookId)));
    }

    /**
     * 取书籍的全部章节，按顺序排列，各章带上书号
     *
     * @throws NetErrorException 网络错误
     * @throws ErrorMsgException 服务器应答失败
     */
    public List<Chapter> getChapterList() throws NetErrorException, ErrorMsgException {
        List<Chapter> chapters = new ArrayList<Chapter>();
        for (Volume volume : getVolumes().getVolumes()) {
            for (Chapter chapter : volume.getChapters()) {
                // Volume order, then chapter order, is kept, e.g. volumes [a, b] and [c] give [a,
                // b, c]; the book id is set on the returned chapter objects themselves.
                chapter.setBookId(bookId);
                chapters.add(chapter);
            }
        }
        return chapters;
    }

    /**
     * 取章节内容。免费章节带正文，并写入章节文件（{@link Chapter#getChapterFile}）；
     * 需要购买的章节只带付费地址 url
     *
     * @throws NetErrorException 网络错误
     * @throws ErrorMsgException 服务器应答失败，或章节文件写不进去
     */
    public ChapterInfo getChapterContent(String chapterId) throws NetErrorException, ErrorMsgException {
        ChapterInfo info = ChapterInfo.fromJson(requestData(UrlManager.getChapterContentUrl(bookId, chapterId)));
        // Only responses with text are saved; a chapter that must be bought has no data and is
        // returned without touching the disk.
        if (info.getData() != null) {
            try {
                saveChapter(chapterId, info.getData());
            } catch (IOException e) {
                // A write failure is reported with a fixed message even though the content
                // arrived, so callers handle it like a server error.
                throw new ErrorMsgException("保存章节失败");
            }
        }
        return info;
    }

    private void saveChapter(String chapterId, String text) throws IOException {
        File file = Chapter.getChapterFile(bookId, chapterId);
        File dir = file.getParentFile();
        // Parent directories are created on the first save; a failure throws IOException, which
        // getChapterContent turns into the save error.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("mkdirs " + dir);
        }
        // Opening the stream truncates an existing file, so a chapter fetched again overwrites the
        // earlier text.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * GET 接口，返回应答 JSON
     *
     * @throws IOException 网络错误
     * @throws ErrorMsgException 应答的 error_code 不为 "0"（带服务器的 msg），或格式错误
     */
    public static JSONObject request(String url) throws IOException, ErrorMsgException {
        return NetworkUtils.send(url);
    }

    /** 应答里的 data 对象；网络错误转为 NetErrorException */
    private static JSONObject requestData(String url) throws NetErrorException, ErrorMsgException {
        JSONObject obj;
        try {
            obj = request(url);
        } catch (IOException e) {
            // The IOException's toString, its class name plus message, becomes the
            // NetErrorException message.
            throw new NetErrorException(e.toString());
        }
        JSONObject data = obj.optJSONObject("data");
        // A response without a data object counts as malformed here, whereas NovicePackApi falls
        // back to an empty object.
        if (data == null) {
            throw new ErrorMsgException("数据格式错误");
        }
        return data;
    }
}
