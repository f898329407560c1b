/*
 * A singleton that keeps the shelf's books and groups in memory, loads them from preferences on
 * first use, and writes the whole list back after each change. Every public read or write takes
 * one lock and loads the data if needed first, and readers get objects rebuilt from JSON rather
 * than the stored ones. A removal takes books off the top level or out of their group, then drops
 * any group left empty. Changes other screens must see are announced through MessageCenter; cache
 * deletion and the removal message run on a background task.
 */
package com.ixneren.reader.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;

import com.cysanor.common.CommonApp;
import com.cysanor.common.GlobalConstants;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;
import com.ixneren.readerapi.beans.BaseBook;
import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.entity.VolumeListBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 书架数据：书籍、分组及其顺序，保存在 SharedPreferences "bookshelf"。
 * <p>
 * 存储：键 "shelf_items" 为书架顺序的 JSON 数组，每项为 {"book": ShelfItemBook.toJson()} 或
 * {"group": ShelfGroup.toJson()}（组内书籍按组内顺序在 data 里）；键 "book_info" 为
 * {bookId: BookInfoMesg.toJson()}。书的缓存是章节目录 GlobalConstants.BOOK_DIR/bookId。
 * <p>
 * 取出的书和分组都是副本；书架只经本类的方法改变。没有书的分组会被去掉。
 * 消息（MessageCenter）：加载完成 4217；加书 4197（obj 为书，arg1 0 表示提示）；删书 4199。
 */
public class BookshelfDataManager {
    private static final String TAG = "BookshelfDataManager";
    private static final String PREFS = "bookshelf";
    private static final String KEY_ITEMS = "shelf_items";
    private static final String KEY_BOOK_INFO = "book_info";

    private static final int MSG_LOADED = 4217;
    private static final int MSG_BOOK_ADDED = 4197;
    private static final int MSG_BOOK_REMOVED = 4199;

    private static BookshelfDataManager instance;

    /**
     * Guards items and bookInfos; the private helpers below assume the caller already holds it.
     */
    private final Object lock = new Object();
    /** 书架顶层顺序：ShelfItemBook 或 ShelfGroup；未读取存储时为 null */
    private List<BaseBook> items;
    /**
     * Maps a book id to its latest message. readStore fills it together with items, so it is
     * non-null whenever items is.
     */
    private Map<String, BookInfoMesg> bookInfos;

    /**
     * Synchronized so that first calls racing on different threads create only one instance.
     */
    public static synchronized BookshelfDataManager getInstance() {
        if (instance == null) {
            instance = new BookshelfDataManager();
        }
        return instance;
    }

    private BookshelfDataManager() {
    }

    /**
     * 后台重新读取存储，完成后发送 4217
     */
    public void loadShelfData() {
        // This re-reads under the lock even when data is already loaded, replacing the in-memory
        // state. The message is sent after the lock is released.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    readStore();
                }
                send(MSG_LOADED, null, 0);
            }
        });
    }

    /**
     * @return 书架顶层各项（书和分组）的副本，按书架顺序
     */
    public List<BaseBook> getShelfItems() {
        synchronized (lock) {
            ensureLoaded();
            // Each item is rebuilt from its JSON form, so a group comes back with its books
            // rebuilt too.
            List<BaseBook> list = new ArrayList<BaseBook>(items.size());
            for (BaseBook item : items) {
                if (item instanceof ShelfGroup) {
                    list.add(ShelfGroup.fromJson(((ShelfGroup) item).toJson()));
                } else {
                    list.add(ShelfItemBook.fromJson(((ShelfItemBook) item).toJson()));
                }
            }
            return list;
        }
    }

    /**
     * @return 书架上全部书（含分组里的）的副本，按书架顺序
     */
    public List<ShelfItemBook> getBooks() {
        synchronized (lock) {
            ensureLoaded();
            List<ShelfItemBook> list = new ArrayList<ShelfItemBook>();
            // The result is flattened: a group's books appear at the group's position, in the
            // group's own order.
            for (ShelfItemBook book : allBooks()) {
                list.add(ShelfItemBook.fromJson(book.toJson()));
            }
            return list;
        }
    }

    /**
     * @return 书架上这本书的副本，没有时为 null
     */
    public ShelfItemBook getShelfBook(String bookId) {
        synchronized (lock) {
            // The search also covers books inside groups.
            ensureLoaded();
            ShelfItemBook book = findBook(bookId);
            return book != null ? ShelfItemBook.fromJson(book.toJson()) : null;
        }
    }

    /**
     * @return 书架上是否有书号和类型都相同的书
     */
    public boolean containsBook(ShelfItemBook book) {
        synchronized (lock) {
            ensureLoaded();
            ShelfItemBook found = findBook(book.getBookId());
            // Lookup is by id alone, then the type must also match; a book with the same id but
            // another type gives false.
            return found != null && found.getBookType() == book.getBookType();
        }
    }

    /**
     * 同 containsBook
     */
    public boolean isInShelf(ShelfItemBook book) {
        return containsBook(book);
    }

    /**
     * 把书加到书架最前面（已有同书号的书时不变），然后发送 4197（obj 为 book，arg1 为 0）
     */
    public void addBook(ShelfItemBook book) {
        synchronized (lock) {
            ensureLoaded();
            if (findBook(book.getBookId()) == null) {
                // topLevelCopy sets groupId to 0, so the stored book is marked as being outside
                // any group.
                items.add(0, topLevelCopy(book));
                writeItems();
            }
        }
        // 4197 is sent even when the book was already on the shelf, and it carries the caller's
        // object, not the stored copy.
        send(MSG_BOOK_ADDED, book, 0);
    }

    /**
     * 从书架删除一本书，见 deleteBooks
     */
    public void removeBook(ShelfItemBook book, boolean deleteCache) {
        deleteBooks(Collections.singletonList(book), deleteCache);
    }

    /**
     * 从书架（含分组）删除这些书，deleteCache 为 true 时在后台删除它们的章节目录，完成后发送 4199
     */
    public void deleteBooks(List<ShelfItemBook> books, final boolean deleteCache) {
        final List<String> bookIds = new ArrayList<String>();
        // Ids not on the shelf are skipped by detach but are still collected, so their cache
        // directories are deleted too when deleteCache is true. Empty groups are dropped once
        // after all detaches, before the single write.
        synchronized (lock) {
            ensureLoaded();
            for (ShelfItemBook book : books) {
                bookIds.add(book.getBookId());
                detach(book.getBookId());
            }
            dropEmptyGroups();
            writeItems();
        }
        // Files are deleted off the caller's thread. 4199 is sent after deletion, or at once when
        // deleteCache is false.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (deleteCache) {
                    for (String bookId : bookIds) {
                        deleteCacheDir(bookId);
                    }
                }
                send(MSG_BOOK_REMOVED, null, 0);
            }
        });
    }

    /**
     * 按给出的顺序保存书架：顶层各项的顺序和各分组里书的顺序。
     * 只排列书架上已有的项，书所在的分组不变；没出现在 order 里的项保持原来的先后排在后面
     */
    public void saveOrder(List<BaseBook> order) {
        synchronized (lock) {
            ensureLoaded();
            // rest starts as all current items, and each match is taken out, so a duplicate in
            // order matches only once. Matching uses equals. For example, items [A, G, B] with
            // order [B, A] become [B, A, G].
            List<BaseBook> rest = new ArrayList<BaseBook>(items);
            List<BaseBook> sorted = new ArrayList<BaseBook>(items.size());
            for (BaseBook item : order) {
                if (!(item instanceof ShelfItemBook) && !(item instanceof ShelfGroup)) {
                    continue;
                }
                int index = rest.indexOf(item);
                if (index < 0) {
                    continue;
                }
                BaseBook mine = rest.remove(index);
                // The caller's group only supplies the order of books; which books belong comes
                // from the stored group.
                if (mine instanceof ShelfGroup) {
                    sortGroup((ShelfGroup) mine, ((ShelfGroup) item).getData());
                }
                sorted.add(mine);
            }
            // Items not named in order keep their old relative order, after the sorted ones.
            sorted.addAll(rest);
            items = sorted;
            writeItems();
        }
    }

    /**
     * 新建分组，把给出的书移进去；分组放在第一本书原来的位置（没有书时放在最前面）
     *
     * @return 新分组的副本
     */
    public ShelfGroup createGroup(ShelfItemBook... books) {
        synchronized (lock) {
            ensureLoaded();
            ShelfGroup group = new ShelfGroup();
            // The new id is one more than the highest existing id; for example, ids 2 and 5 give
            // 6. With no groups the first id is 1.
            group.setId(nextGroupId());
            // 先占住第一本书的位置，再把书移进来
            items.add(books.length > 0 ? topLevelIndexOf(books[0].getBookId()) : 0, group);
            for (ShelfItemBook book : books) {
                ShelfItemBook mine = detach(book.getBookId());
                // A book not on the shelf is added as a new top-level copy.
                group.addData(mine != null ? mine : topLevelCopy(book));
            }
            // The new group is exempt, so a call with no books still stores and returns an empty
            // group; other groups emptied by the move are dropped.
            dropEmptyGroups(group);
            writeItems();
            return ShelfGroup.fromJson(group.toJson());
        }
    }

    /**
     * 把一本书移到分组 to 的最前面，见 moveToGroup(List, ...)
     */
    public void moveToGroup(ShelfItemBook book, ShelfGroup from, ShelfGroup to, boolean notify) {
        moveToGroup(Collections.singletonList(book), from, to, notify);
    }

    /**
     * 把这些书（按给出的顺序）移到分组 to 的最前面；书原来所在的分组空了就去掉
     *
     * @param from   书原来的分组（书的所在由书架数据决定）
     * @param to     目标分组（按 id 找；书架上没有时在最前面新建）
     * @param notify 为 true 时随后发送 4217 让书架刷新
     */
    public void moveToGroup(List<ShelfItemBook> books, ShelfGroup from, ShelfGroup to, boolean notify) {
        synchronized (lock) {
            ensureLoaded();
            ShelfGroup target = findGroup(to.getId());
            if (target == null) {
                target = new ShelfGroup();
                target.setId(to.getId());
                // A new target goes to the front before books move. If it ends up with no books,
                // the dropEmptyGroups call below removes it again.
                items.add(0, target);
            }
            // Walking backwards and inserting each book at index 0 keeps the given order at the
            // head; for example, [X, Y] ends as [X, Y, ...earlier books].
            for (int i = books.size() - 1; i >= 0; i--) {
                ShelfItemBook mine = detach(books.get(i).getBookId());
                target.addData(mine != null ? mine : topLevelCopy(books.get(i)), 0);
            }
            dropEmptyGroups();
            writeItems();
        }
        if (notify) {
            // 4217 is reused only as a refresh signal; no reload from storage happens.
            send(MSG_LOADED, null, 0);
        }
    }

    /**
     * 把书移出分组，放在分组前面；分组空了就去掉
     */
    public void removeFromGroup(ShelfItemBook book, ShelfGroup group) {
        synchronized (lock) {
            ensureLoaded();
            ShelfGroup mineGroup = findGroup(group.getId());
            if (mineGroup == null) {
                return;
            }
            // The book is found with equals inside the stored group, and from then on the stored
            // instance is used instead of the caller's.
            int index = mineGroup.getData().indexOf(book);
            if (index < 0) {
                return;
            }
            ShelfItemBook mine = mineGroup.getData().get(index);
            mineGroup.removeBook(mine);
            // The book goes in at the group's index, which pushes the group one place later, so
            // the book ends up just before it.
            items.add(items.indexOf(mineGroup), mine);
            dropEmptyGroups();
            writeItems();
        }
    }

    /**
     * @return 这本书未处理的消息，没有时为 null
     */
    public BookInfoMesg getBookInfoMesg(String bookId) {
        synchronized (lock) {
            ensureLoaded();
            BookInfoMesg mesg = bookInfos.get(bookId);
            // A handled message is reported as no message at all.
            return mesg != null && !mesg.isHandled() ? BookInfoMesg.fromJson(mesg.toJson()) : null;
        }
    }

    /**
     * 保存（替换）一本书的消息；已处理过的同一消息（copyRightTime 相同）再来时仍算已处理
     */
    public void saveBookInfo(BookInfoMesg mesg) {
        synchronized (lock) {
            ensureLoaded();
            BookInfoMesg copy = BookInfoMesg.fromJson(mesg.toJson());
            BookInfoMesg old = bookInfos.get(mesg.getBookId());
            if (old != null && old.isHandled() && TextUtils.equals(old.copyRightTime, copy.copyRightTime)) {
                copy.setHandled(true);
            }
            bookInfos.put(mesg.getBookId(), copy);
            // The whole map is rewritten each time. If one entry fails to serialize, the loop
            // stops, and the entries written before it are still saved.
            JSONObject json = new JSONObject();
            try {
                for (Map.Entry<String, BookInfoMesg> entry : bookInfos.entrySet()) {
                    json.put(entry.getKey(), entry.getValue().toJson());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            prefs().edit().putString(KEY_BOOK_INFO, json.toString()).apply();
        }
    }

    /**
     * 书架更新检查：从服务器取书架上书城书籍的目录，与本地保存的目录比较章数并保存新目录；
     * 本地已有目录而章数变了的书名加进 updated
     *
     * @return 4202（有书更新）、4204（没有更新但有书的目录取不到）或 4203（没有更新）
     */
    public int checkUpdates(Context context, List<String> updated) {
        // This takes no lock itself: getBooks gives a snapshot, and the per-book server fetches
        // run outside the lock. Once 4202 is set it stays; 4204 replaces only 4203.
        int what = 4203;
        VolumeManager manager = VolumeManager.getInstance();
        for (ShelfItemBook book : getBooks()) {
            if (book.getBookType() != IBookbase.BookType.Type_IxneRen) {
                continue;
            }
            VolumeListBean net = manager.fetchVolumes(context, book.getBookId(), "", 0, -1);
            if (net == null) {
                // For example, a failed fetch, then an update, then another failed fetch give
                // 4204, then 4202, and the result stays 4202.
                what = what == 4202 ? what : 4204;
                continue;
            }
            VolumeListBean local = manager.getLocalVolumes(book.getBookId());
            // With no local list the count is -1, so a first fetch always differs and gets saved.
            // It is not reported as an update, because local is null.
            int localCount = local == null ? -1 : countChapters(local);
            // Only the total chapter count is compared, so a list whose chapters changed but kept
            // the same count is neither saved nor reported.
            if (localCount != countChapters(net)) {
                manager.saveVolumes(book.getBookId(), net.getVolumes(), false, local != null);
                if (local != null) {
                    what = 4202;
                    updated.add(book.getName());
                }
            }
        }
        return what;
    }

    private static int countChapters(VolumeListBean bean) {
        int count = 0;
        for (Volume volume : bean.getVolumes()) {
            count += volume.getChapters().size();
        }
        return count;
    }

    // ---------------------------------------------------------------- 存储

    private static SharedPreferences prefs() {
        return CommonApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void ensureLoaded() {
        // Loads lazily under the caller's lock; loadShelfData instead always re-reads.
        if (items == null) {
            readStore();
        }
    }

    private void readStore() {
        // Fresh collections come first, so a malformed entry keeps the items parsed before it.
        // Later items, the empty-group pass and the whole info map are then skipped, which leaves
        // them empty rather than null.
        items = new ArrayList<BaseBook>();
        bookInfos = new HashMap<String, BookInfoMesg>();
        SharedPreferences sp = prefs();
        try {
            JSONArray array = new JSONArray(sp.getString(KEY_ITEMS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Entries with neither key are skipped without notice.
                if (item.has("group")) {
                    items.add(ShelfGroup.fromJson(item.getJSONObject("group")));
                } else if (item.has("book")) {
                    items.add(ShelfItemBook.fromJson(item.getJSONObject("book")));
                }
            }
            dropEmptyGroups();
            JSONObject infos = new JSONObject(sp.getString(KEY_BOOK_INFO, "{}"));
            Iterator<String> keys = infos.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                bookInfos.put(key, BookInfoMesg.fromJson(infos.getJSONObject(key)));
            }
        } catch (JSONException e) {
            LogUtils.w(TAG, "bad shelf data: " + e);
        }
    }

    /**
     * The full list is rewritten on each change; apply updates the in-memory preferences at once
     * and writes to disk asynchronously.
     */
    private void writeItems() {
        JSONArray array = new JSONArray();
        try {
            for (BaseBook item : items) {
                JSONObject json = new JSONObject();
                if (item instanceof ShelfGroup) {
                    json.put("group", ((ShelfGroup) item).toJson());
                } else {
                    // items only ever holds groups and ShelfItemBook, as every add in this class
                    // shows, so anything that is not a group can be cast here.
                    json.put("book", ((ShelfItemBook) item).toJson());
                }
                array.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs().edit().putString(KEY_ITEMS, array.toString()).apply();
    }

    // ---------------------------------------------------------------- 书架数据（在 lock 内调用）

    private List<ShelfItemBook> allBooks() {
        // Flattens one level: top-level books, plus each group's books at that group's position.
        List<ShelfItemBook> list = new ArrayList<ShelfItemBook>();
        for (BaseBook item : items) {
            if (item instanceof ShelfGroup) {
                list.addAll(((ShelfGroup) item).getData());
            } else {
                list.add((ShelfItemBook) item);
            }
        }
        return list;
    }

    private ShelfItemBook findBook(String bookId) {
        for (ShelfItemBook book : allBooks()) {
            // A null id matches nothing.
            if (bookId != null && bookId.equals(book.getBookId())) {
                return book;
            }
        }
        return null;
    }

    private ShelfGroup findGroup(int id) {
        for (BaseBook item : items) {
            if (item instanceof ShelfGroup && ((ShelfGroup) item).getId() == id) {
                return (ShelfGroup) item;
            }
        }
        return null;
    }

    /** 书（或书所在的分组）在顶层的位置，没有时为 0 */
    private int topLevelIndexOf(String bookId) {
        for (int i = 0; i < items.size(); i++) {
            BaseBook item = items.get(i);
            if (item instanceof ShelfGroup) {
                for (ShelfItemBook book : ((ShelfGroup) item).getData()) {
                    if (TextUtils.equals(book.getBookId(), bookId)) {
                        return i;
                    }
                }
            } else if (TextUtils.equals(((ShelfItemBook) item).getBookId(), bookId)) {
                return i;
            }
        }
        // Falling back to 0 makes createGroup place the group at the front for a book that is not
        // on the shelf.
        return 0;
    }

    /**
     * 把书从顶层或所在分组中取下（分组空了也先留着）
     *
     * @return 取下的书，没有时为 null
     */
    private ShelfItemBook detach(String bookId) {
        ShelfItemBook book = findBook(bookId);
        if (book == null) {
            return null;
        }
        // remove uses equals, and the book came from findBook, so a top-level book is removed
        // here. Otherwise it is taken out of the group named by its groupId.
        if (!items.remove(book)) {
            ShelfGroup group = findGroup(book.getGroupId());
            if (group != null) {
                group.removeBook(book);
            }
        }
        return book;
    }

    private void dropEmptyGroups() {
        dropEmptyGroups(null);
    }

    /** 去掉空分组，keep 除外 */
    private void dropEmptyGroups(ShelfGroup keep) {
        Iterator<BaseBook> it = items.iterator();
        while (it.hasNext()) {
            BaseBook item = it.next();
            // The kept group is compared by identity, so only that instance can stay while empty.
            if (item instanceof ShelfGroup && item != keep && ((ShelfGroup) item).isEmptyGroup()) {
                it.remove();
            }
        }
    }

    private int nextGroupId() {
        int max = 0;
        for (BaseBook item : items) {
            if (item instanceof ShelfGroup) {
                max = Math.max(max, ((ShelfGroup) item).getId());
            }
        }
        return max + 1;
    }

    /** 分组里的书按 order 的先后排，order 里没有的排在后面 */
    private static void sortGroup(ShelfGroup group, List<ShelfItemBook> order) {
        List<ShelfItemBook> data = group.getData();
        // Rewrites the list returned by getData in place. For example, data [a, b, c] with order
        // [c, x, a] becomes [c, a, b], and x is ignored.
        List<ShelfItemBook> sorted = new ArrayList<ShelfItemBook>(data.size());
        for (ShelfItemBook book : order) {
            int index = data.indexOf(book);
            if (index >= 0) {
                sorted.add(data.remove(index));
            }
        }
        sorted.addAll(data);
        data.clear();
        data.addAll(sorted);
    }

    /** 不在分组中的副本 */
    private static ShelfItemBook topLevelCopy(ShelfItemBook book) {
        JSONObject json = book.toJson();
        try {
            // groupId 0 marks a book that sits outside any group.
            json.put("groupId", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ShelfItemBook.fromJson(json);
    }

    // ---------------------------------------------------------------- 缓存与消息

    /** 删除书的章节目录 BOOK_DIR/bookId（只删 BOOK_DIR 之下的目录） */
    private static void deleteCacheDir(String bookId) {
        try {
            // Canonical paths resolve .. and symlinks, and only a directory strictly under
            // BOOK_DIR passes. An id of .. resolves to BOOK_DIR's parent and fails the prefix
            // test, and the added separator also rejects sibling directories whose names start
            // with BOOK_DIR's name.
            File root = new File(GlobalConstants.BOOK_DIR).getCanonicalFile();
            File dir = new File(root, bookId).getCanonicalFile();
            if (dir.getPath().startsWith(root.getPath() + File.separator)) {
                deleteRecursively(dir);
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "delete cache failed " + bookId + ": " + e);
        }
    }

    private static void deleteRecursively(File file) {
        // listFiles returns null for a plain file or an unreadable directory, so such an entry is
        // deleted directly. delete results are not checked, so a failure leaves that entry and its
        // parents in place.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static void send(int what, Object obj, int arg1) {
        // Message.obtain takes a message from the pool; after it is handed to MessageCenter, this
        // code does not touch it again.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = arg1;
        MessageCenter.sendMessage(msg);
    }
}
