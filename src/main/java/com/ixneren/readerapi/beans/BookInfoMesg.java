/*
 * Holds one server message about a book and converts it to and from JSON; toJson writes the same
 * three keys that fromJson reads, so the two round-trip.
 */
package com.ixneren.readerapi.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器下发的单本书消息（如版权到期）。
 * <p>
 * JSON 字段：bookId, copyRightTime, handled。
 */
public class BookInfoMesg {

    /** 版权到期时间，显示在到期提示里 */
    public String copyRightTime;

    private String bookId;
    private boolean handled;

    public String getBookId() {
        return bookId;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("bookId", bookId);
            json.put("copyRightTime", copyRightTime);
            json.put("handled", handled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static BookInfoMesg fromJson(JSONObject json) {
        BookInfoMesg mesg = new BookInfoMesg();
        // The null fallback keeps a missing field null rather than "".
        mesg.bookId = json.optString("bookId", null);
        mesg.copyRightTime = json.optString("copyRightTime", null);
        // handled is false when the key is missing, so messages fresh from the server start
        // unhandled.
        mesg.handled = json.optBoolean("handled");
        return mesg;
    }
}
