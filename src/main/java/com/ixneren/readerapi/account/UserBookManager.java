/*
 * Sends the IDs of every book on the shelf to the server in one background request and keeps two
 * parts of the reply. The exit alert is held in this singleton, and the per-book messages are
 * saved into BookshelfDataManager. refresh queues load on RequestManager and skips while the
 * previous future is not done; release cancels that future and drops the alert. The alert field is
 * guarded by the instance lock, which load takes only for the assignment, so the network call runs
 * unlocked.
 */
package com.ixneren.readerapi.account;

import android.text.TextUtils;

import com.cysanor.common.utils.LogUtils;
import com.ixneren.reader.ui.util.BookshelfDataManager;
import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.ExitAlertItem;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.core.RequestManager;
import com.ixneren.readerapi.network.ReaderApi;
import com.ixneren.readerapi.network.UrlManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.Future;

/**
 * 用户书籍信息：退出提示和书架上各书的消息（如版权到期）。
 * refresh() 把书架上的书号发给服务器，应答：
 * {"exitAlert":{..}, "bookInfos":[{"bookId","copyRightTime"}]}。
 * 新消息存入书架数据；书架上已有未处理消息的书不覆盖。
 */
public class UserBookManager {

    private static final String TAG = "UserBookManager";

    private static UserBookManager instance;

    private ExitAlertItem exitAlertItem;
    /**
     * Future of the latest refresh; null before the first call and after release.
     */
    private Future<?> pending;

    private UserBookManager() {
    }

    public static synchronized UserBookManager getInstance() {
        if (instance == null) {
            instance = new UserBookManager();
        }
        return instance;
    }

    /**
     * 在后台重新取用户书籍信息；已有请求在途时不再重复
     */
    public synchronized void refresh() {
        if (pending != null && !pending.isDone()) {
            return;
        }
        pending = RequestManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    load();
                } catch (Exception e) {
                    LogUtils.w(TAG, "refresh failed: " + e);
                }
            }
        });
    }

    /**
     * @return 退出书架时的提示，没有时为 null
     */
    public synchronized ExitAlertItem getExitAlertItem() {
        return exitAlertItem;
    }

    /**
     * 取消在途的请求，丢掉退出提示
     */
    public synchronized void release() {
        if (pending != null) {
            pending.cancel(false);
            pending = null;
        }
        exitAlertItem = null;
    }

    private void load() throws Exception {
        BookshelfDataManager shelf = BookshelfDataManager.getInstance();
        List<ShelfItemBook> books = shelf.getBooks();
        // Comma-joined shelf IDs, e.g. books "a" and "b" give "a,b"; an empty shelf gives "",
        // which is still sent.
        StringBuilder bids = new StringBuilder();
        for (ShelfItemBook book : books) {
            if (bids.length() > 0) {
                bids.append(',');
            }
            bids.append(book.getBookId());
        }
        JSONObject obj = ReaderApi.request(UrlManager.getUserBooksUrl(bids.toString()));

        // optJSONObject returns null when the key is missing or is not an object.
        JSONObject alert = obj.optJSONObject("exitAlert");
        synchronized (this) {
            // A reply without an alert replaces any earlier alert with null.
            exitAlertItem = alert == null ? null : ExitAlertItem.fromJson(alert);
        }

        JSONArray infos = obj.optJSONArray("bookInfos");
        // The null check inside the loop condition turns a missing bookInfos array into a no-op.
        for (int i = 0; infos != null && i < infos.length(); i++) {
            BookInfoMesg mesg = BookInfoMesg.fromJson(infos.getJSONObject(i));
            // Entries without a bookId are dropped, and a book that already has a stored message,
            // handled or not, keeps it rather than taking the new one.
            if (!TextUtils.isEmpty(mesg.getBookId()) && shelf.getBookInfoMesg(mesg.getBookId()) == null) {
                shelf.saveBookInfo(mesg);
            }
        }
    }
}
