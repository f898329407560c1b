/*
 * Decodes one JSON command from a web page and carries it out on the owner's context, choosing the
 * action from the "fun" field. Each branch refreshes the shared UserBookManager, posts a numbered
 * MessageCenter message, finishes the hosting Activity or hides its input, or opens another
 * screen. Unknown names do nothing, nothing runs once the owner is flagged destroyed, and
 * malformed JSON is printed and dropped.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.ixneren.reader.ui.BookCategoryActivity;
import com.ixneren.reader.ui.HelpCenterActivity;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.readerapi.account.UserBookManager;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.cysanor.common.utils.ActivityUtils;
import com.cysanor.common.utils.MessageCenter;

import org.json.JSONException;
import org.json.JSONObject;

class JsFunctionRunnable implements Runnable {
    final JsAndJava owner;
   final  String json;

    JsFunctionRunnable(JsAndJava owner, String json) {
        this.owner = owner;
        this.json = json;
    }

    @Override
    public void run() {
        // Stays null when a branch opens its screen another way, such as a chapter handed to
        // ChapterPurchaser, so the final startActivity is skipped.
        Intent intent = null;
        if (!this.owner.mIsDestroyed) {
            try {
                JSONObject jso = new JSONObject(json);
                String fun = jso.optString("fun");
                // The signed and task-completed notices both just reload the user's book state and
                // need no payload.
                if ("tellSigned".equals(fun)) {
                    UserBookManager.getInstance().refresh();
                } else if ("tellTaskCompleted".equals(fun)) {
                    UserBookManager.getInstance().refresh();
                } else if ("finish".equals(fun)) {
                    // The key is read exactly as "refreshtTag" and defaults to false, so a page
                    // that omits it only closes the screen.
                    boolean finishTag = jso.optBoolean("refreshtTag", false);
                    if (this.owner.mContext instanceof Activity) {
                        ((Activity)this.owner.mContext).finish();
                    }
                    // Listeners get message 4111 with a Boolean true object only when the flag is
                    // set; a false flag sends nothing.
                    if (finishTag) {
                        Message msg = Message.obtain();
                        msg.what = 4111;
                        msg.obj = finishTag;
                        MessageCenter.sendMessage(msg);
                    }
                } else if ("notify".equals(fun)){
                    boolean isCloseAd = jso.optBoolean("isCloseAd", false);
                   // Message 4309 carries no payload and goes out only when isCloseAd is true.
                   if (isCloseAd) {
                       Message msg = Message.obtain();
                       msg.what = 4309;
                       MessageCenter.sendMessage(msg);
                   }
                } else if("showCatalog".equals(fun) || "toRead".equals(fun)){
                    // 打开书籍目录或阅读
                    String data = jso.optString("data");
                    if (!TextUtils.isEmpty(data)) {
                        // The "data" field holds a second JSON text describing the book; an empty
                        // value skips the whole branch.
                        JSONObject bookInfo = new JSONObject(data);
                        // Only the exact value "migu" selects Type_Migu; any other or missing
                        // value falls back to Type_IxneRen.
                        IBookbase.BookType type = "migu".equals(bookInfo.optString("bs")) ?
                                IBookbase.BookType.Type_Migu : IBookbase.BookType.Type_IxneRen;
                        ShelfItemBook book = new ShelfItemBook(type);
                        book.setBookId(bookInfo.optString("bid"));
                        book.setName(bookInfo.optString("bn"));
                        book.setAuthorName(bookInfo.optString("an"));
                        book.setCover(bookInfo.optString("cover"));
                        if ("showCatalog".equals(fun)) {
                            intent = BookCategoryActivity.createIntent(this.owner.mContext, book,  null);
                        } else {
                            String cid = bookInfo.optString("cid");
                            // With a chapter id the request goes to ChapterPurchaser.openChapter
                            // and no intent is built here; without one ReadActivity opens the
                            // book.
                            if (!TextUtils.isEmpty(cid)) {
                                Chapter chapter = new Chapter();
                                chapter.setBookId(book.getBookId());
                                chapter.setId(cid);
                                ChapterPurchaser.getInstance().openChapter(this.owner.mContext, book, chapter, null);
                            } else {
                                intent = ReadActivity.createIntent(this.owner.mContext, book);
                            }
                        }
                        if (intent != null) {
                            this.owner.mContext.startActivity(intent);
                        }
                    }
                } else if ("toHelpCenter".equals(fun)) {
                    // 跳转帮助中心
                    this.owner.mContext.startActivity(HelpCenterActivity.createIntent(this.owner.mContext));
                } else if ("hideInputMothed".equals(fun)) {
                    // Requires the context to be an Activity, because it is cast without a check
                    // to read the focused view.
                    ActivityUtils.hideSoftInput(this.owner.mContext, ((Activity)this.owner.mContext).getCurrentFocus());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
