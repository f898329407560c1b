/*
 * Describes one chapter by id, name and book id and maps it to the text file
 * BOOK_DIR/bookId/chapterId.txt. It also answers whether that text is available locally.
 * hasDownload accepts a copy bundled in the app assets as well, while isInBookPath checks only the
 * book directory. Equality by id lets list lookups such as indexOf match chapters built
 * separately, for example from JSON.
 */
package com.ixneren.readerapi.entity;

import com.cysanor.common.CommonApp;
import com.cysanor.common.GlobalConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * 章节。两个章节 id 相同即相等（阅读器用 indexOf 在章节列表中查找章节）。
 * <p>
 * 章节文件：一章的正文以 UTF-8 文本存放在
 * {@code GlobalConstants.BOOK_DIR + "/" + bookId + "/" + chapterId + ".txt"}，
 * 即书籍目录下以章节 id 命名的 .txt 文件（见 {@link #getChapterFile(String, String)}）。
 * 下载服务写入、阅读器读取的都是这个文件。
 * <p>
 * JSON 字段：id, name, bookId。
 */
public class Chapter {

    private String id;
    private String name;
    private String bookId;

    public Chapter() {
    }

    /**
     * @return 章节文件 BOOK_DIR/bookId/chapterId.txt
     */
    public static File getChapterFile(String bookId, String chapterId) {
        // E.g. bookId "b1" and chapterId "c9" give BOOK_DIR/b1/c9.txt; a null argument becomes the
        // text "null" in the path.
        return new File(GlobalConstants.BOOK_DIR + "/" + bookId, chapterId + ".txt");
    }

    /**
     * @return 本章是否已下载（章节文件存在且有内容），或随安装包带在 assets 的 book_data/bookId/chapterId.txt
     */
    public static boolean hasDownload(String bookId, String chapterId) {
        File file = getChapterFile(bookId, chapterId);
        // A zero-length file does not count, so an empty file falls through to the assets check.
        if (file.isFile() && file.length() > 0) {
            return true;
        }
        try {
            // The stream is opened only to show the asset exists and is closed at once; a missing
            // asset throws IOException, which gives false.
            CommonApp.getInstance().getAssets().open("book_data/" + bookId + "/" + chapterId + ".txt").close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @return 章节文件是否在书籍目录中
     */
    public static boolean isInBookPath(String bookId, String chapterId) {
        // Unlike hasDownload, this is true for an empty file and false for a chapter found only in
        // assets.
        return getChapterFile(bookId, chapterId).exists();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("bookId", bookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static Chapter fromJson(JSONObject json) {
        Chapter chapter = new Chapter();
        // The null fallback turns missing keys into null, the same values that toJson leaves out.
        chapter.id = json.optString("id", null);
        chapter.name = json.optString("name", null);
        chapter.bookId = json.optString("bookId", null);
        return chapter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Chapter)) {
            return false;
        }
        String otherId = ((Chapter) o).id;
        // Chapters with null ids are equal to each other, and hashCode returns 0 for them to
        // match.
        return id != null ? id.equals(otherId) : otherId == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
