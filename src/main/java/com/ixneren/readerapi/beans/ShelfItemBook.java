/*
 * Holds one shelf book, round-trips it through a flat JSON object and identifies it by bookId
 * alone. Migu books get a prefix on their ID: setBookId adds it when the type is Type_Migu, and
 * parseBookId strips it. groupId is written only by fromJson and by code in this package such as
 * ShelfGroup. getFullCover turns a stored cover path into a full address using the server root.
 */
package com.ixneren.readerapi.beans;

import android.text.TextUtils;

import com.cysanor.common.network.CommUrlManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架上的一本书。两本书的 bookId 相同即相等。
 * <p>
 * 咪咕书籍的 bookId 带前缀 {@link #MIGU_PREFIX}：类型为 Type_Migu 时 setBookId 补上前缀，
 * {@link #parseBookId(String)} 去掉前缀得到咪咕自己的书号。
 * <p>
 * 存储的 JSON 字段：bookId, bookType（枚举名）, name, authorName, authorId, cover, desc, groupId,
 * lastReadDate, newChapterCount, autoBuyNextFlag, baoYue。
 */
public class ShelfItemBook extends BaseBook implements IBookbase {

    /** 咪咕书号前缀 */
    private static final String MIGU_PREFIX = "migu_";

    /**
     * Equality key; for Migu books it includes the prefix, so "migu_7" and "7" are different
     * books.
     */
    private String bookId;
    private BookType bookType;
    private String name;
    private String authorName;
    private String authorId;
    private String cover;
    private String desc;
    /**
     * 0 means the book is in no group.
     */
    private int groupId;
    private long lastReadDate;
    private int newChapterCount;
    private int autoBuyNextFlag;
    private boolean baoYue;

    public ShelfItemBook() {
    }

    /**
     * Setting the type here, before any setBookId, lets setBookId add the Migu prefix. With the
     * no-argument constructor the type is null, and no prefix is added unless setBookType is
     * called first.
     */
    public ShelfItemBook(BookType bookType) {
        this.bookType = bookType;
    }

    /**
     * @return 书号是否为咪咕书号（带前缀）
     */
    public static boolean isMiguBookId(String bookId) {
        // A null ID is not a Migu ID.
        return bookId != null && bookId.startsWith(MIGU_PREFIX);
    }

    /**
     * @return 去掉咪咕前缀后的书号；不是咪咕书号时原样返回
     */
    public static String parseBookId(String bookId) {
        // E.g. "migu_123" gives "123", while "123" and null come back unchanged.
        return isMiguBookId(bookId) ? bookId.substring(MIGU_PREFIX.length()) : bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        // Only Type_Migu gets the prefix, and an ID that already has it is kept as is. For
        // example, "42" becomes "migu_42", and "migu_42" stays the same. Setting the type after
        // the ID adds nothing.
        if (bookType == BookType.Type_Migu && bookId != null && !isMiguBookId(bookId)) {
            bookId = MIGU_PREFIX + bookId;
        }
        this.bookId = bookId;
    }

    public BookType getBookType() {
        return bookType;
    }

    public void setBookType(BookType bookType) {
        this.bookType = bookType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * @return 封面的完整地址：相对地址前面补上服务器根地址；没有封面时为 ""
     */
    public String getFullCover() {
        // Null and "" both give "".
        if (TextUtils.isEmpty(cover)) {
            return "";
        }
        // Absolute http, https and file addresses are returned unchanged.
        if (cover.startsWith("http://") || cover.startsWith("https://") || cover.startsWith("file://")) {
            return cover;
        }
        // A slash is inserted only when the cover lacks one, e.g. "img/a.jpg" and "/img/a.jpg"
        // both become the server root plus "/img/a.jpg".
        return CommUrlManager.getServer() + (cover.startsWith("/") ? "" : "/") + cover;
    }

    /**
     * @return 阅读进度描述
     */
    public String getDesc() {
        return desc;
    }

    /**
     * @return 所在分组的 id，0 表示不在分组中
     */
    public int getGroupId() {
        return groupId;
    }

    /**
     * Package-private, so the group id changes through ShelfGroup.addData and removeBook rather
     * than from outside the package.
     */
    void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setLastReadDate(long lastReadDate) {
        this.lastReadDate = lastReadDate;
    }

    public void setNewChapterCount(int newChapterCount) {
        this.newChapterCount = newChapterCount;
    }

    /**
     * @return 0 表示自动购买下一章
     */
    public int getAutoBuyNextFlag() {
        return autoBuyNextFlag;
    }

    /**
     * @return 是否包月书籍
     */
    public boolean isBaoYueBook() {
        return baoYue;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("bookId", bookId);
            // A null type is put as null, which org.json treats as removing the key; fromJson then
            // leaves the type null.
            json.put("bookType", bookType != null ? bookType.name() : null);
            json.put("name", name);
            json.put("authorName", authorName);
            json.put("authorId", authorId);
            json.put("cover", cover);
            json.put("desc", desc);
            json.put("groupId", groupId);
            json.put("lastReadDate", lastReadDate);
            json.put("newChapterCount", newChapterCount);
            json.put("autoBuyNextFlag", autoBuyNextFlag);
            json.put("baoYue", baoYue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 从 {@link #toJson()} 的格式读出一本书；类型名无法识别时类型为 null
     */
    public static ShelfItemBook fromJson(JSONObject json) {
        ShelfItemBook book = new ShelfItemBook();
        String type = json.optString("bookType", null);
        if (type != null) {
            try {
                // valueOf throws IllegalArgumentException for any name that is not a BookType
                // constant.
                book.bookType = BookType.valueOf(type);
            } catch (IllegalArgumentException e) {
                book.bookType = null;
            }
        }
        // The ID is assigned directly, bypassing setBookId, so a stored ID is restored exactly as
        // written, with or without prefix.
        book.bookId = json.optString("bookId", null);
        book.name = json.optString("name", null);
        book.authorName = json.optString("authorName", null);
        book.authorId = json.optString("authorId", null);
        book.cover = json.optString("cover", null);
        book.desc = json.optString("desc", null);
        // Missing numbers read as 0, and a missing baoYue reads as false.
        book.groupId = json.optInt("groupId");
        book.lastReadDate = json.optLong("lastReadDate");
        book.newChapterCount = json.optInt("newChapterCount");
        book.autoBuyNextFlag = json.optInt("autoBuyNextFlag");
        book.baoYue = json.optBoolean("baoYue");
        return book;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ShelfItemBook)) {
            return false;
        }
        String otherId = ((ShelfItemBook) o).bookId;
        // Two books with null IDs count as equal, and hashCode gives 0 for them to match.
        return bookId != null ? bookId.equals(otherId) : otherId == null;
    }

    @Override
    public int hashCode() {
        return bookId != null ? bookId.hashCode() : 0;
    }
}
