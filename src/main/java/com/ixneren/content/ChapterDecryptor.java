/*
 * Fetches a chapter reply from the given url and parses its "data" object into a ChapterInfo. When
 * that info carries body text, the text is written as UTF-8 to the chapter file for bookId and
 * chapterId, and the info is then returned. Network failures become NetErrorException, while a
 * missing "data" object or a failed write becomes ErrorMsgException.
 */
package com.ixneren.content;

import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.NetErrorException;
import com.ixneren.readerapi.beans.ChapterInfo;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.network.ReaderApi;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 咪咕付费章节：从章节的 url 取正文，写进章节文件（{@link Chapter#getChapterFile}）。
 * url 的应答与章节内容接口相同：{"error_code":"0","data":{"bookId","data"}}
 */
public class ChapterDecryptor {

    /**
     * Only the static method is used, so no instance is ever made.
     */
    private ChapterDecryptor() {
    }

    /**
     * @param url       ChapterInfo.getUrl() 给的地址
     * @param bookId    书号
     * @param chapterId 章节 id
     * @return 章节内容；取不到正文时 data 为 null
     * @throws NetErrorException 网络错误
     * @throws ErrorMsgException 服务器应答失败，或章节文件写不进去
     */
    public static ChapterInfo decrypt(String url, String bookId, String chapterId)
            throws NetErrorException, ErrorMsgException {
        JSONObject data;
        try {
            // optJSONObject gives null when "data" is absent or is not an object, and the check
            // below turns that into a format error.
            data = ReaderApi.request(url).optJSONObject("data");
        } catch (IOException e) {
            throw new NetErrorException(e.toString());
        }
        if (data == null)
            throw new ErrorMsgException("数据格式错误");
        ChapterInfo info = ChapterInfo.fromJson(data);
        if (info.getData() != null) {
            File file = Chapter.getChapterFile(bookId, chapterId);
            try {
                // Creates the book directory if needed; an existing chapter file is overwritten,
                // not appended to.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(info.getData().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                throw new ErrorMsgException("保存章节失败");
            }
        }
        return info;
    }
}
