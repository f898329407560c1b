/*
 * Holds shelf selection and drag state in static fields that every instance shares, and derives
 * the menu tips. The left tip follows unread push messages; the right tip shows until the
 * limit-free page has been marked read for the current day. An instance only wraps an activity and
 * the shelf data so it can open or remove books. release drops the activity and clears the shared
 * selection.
 */
package com.ixneren.reader.ui;

import android.app.Activity;

import com.cysanor.common.utils.DateUtils;
import com.ixneren.reader.ui.util.BookshelfDataManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.PrefsStore;
import com.ixneren.readerapi.beans.BaseBook;
import com.ixneren.readerapi.beans.ShelfItemBook;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架的选择、打开与删除书籍，以及菜单上的提示：左边有未读的更新通知，右边书城限免页每天第一次打开前显示“新”标记
 */
public class TipUtils {
    private static final String KEY_LIMIT_FREE_DAY = "limit_free_read_day";
    /** 管理模式下选中的书，按选中的先后 */
    private static final List<ShelfItemBook> selected = new ArrayList<ShelfItemBook>();
    /** 正在拖动的书或分组 */
    private static BaseBook draggingItem;

    private Activity activity;
    private final BookshelfDataManager shelfData;

    TipUtils(Activity activity, BookshelfDataManager shelfData) {
        this.activity = activity;
        this.shelfData = shelfData;
    }

    /** 在阅读页打开书 */
    void openBook(ShelfItemBook book) {
        activity.startActivity(ReadActivity.createIntent(activity, book));
    }

    /** 把书连同章节缓存从书架删除 */
    void removeBook(ShelfItemBook book) {
        shelfData.removeBook(book, true);
    }

    /**
     * Selection is static, so this clears it for every user, not just this instance. openBook
     * needs the activity and must not be called after release.
     */
    void release() {
        activity = null;
        clearSelection();
    }

    public static boolean isSelected(ShelfItemBook book) {
        return selected.contains(book);
    }

    /**
     * The contains check keeps duplicates out, using the book's equals, so the list keeps the
     * order in which books were first selected.
     */
    static void select(ShelfItemBook book) {
        if (!selected.contains(book)) {
            selected.add(book);
        }
    }

    static void unselect(ShelfItemBook book) {
        selected.remove(book);
    }

    static void clearSelection() {
        selected.clear();
    }

    /** @return 选中的书（副本） */
    static List<ShelfItemBook> getSelectedBooks() {
        return new ArrayList<ShelfItemBook>(selected);
    }

    static int getSelectedCount() {
        return selected.size();
    }

    /** @return 第 index 本选中的书，没有时为 null */
    static ShelfItemBook getSelected(int index) {
        // An index equal to or past the count gives null; for example, with two books selected,
        // index 2 returns null.
        return index < selected.size() ? selected.get(index) : null;
    }

    static void setDraggingItem(BaseBook item) {
        draggingItem = item;
    }

    /** 左菜单提示：有未读的更新通知 */
    static boolean hasLeftTip() {
        return GlobalApp.getInstance().hasUnreadPushMessage();
    }

    /** 右菜单（书城）提示：同限免提示 */
    static boolean hasRightTip() {
        return hasLimitFreeTip();
    }

    public static boolean hasLimitFreeTip() {
        // If nothing is stored, equals against null is false, so the tip shows. It stays until
        // setLimitFreeRead stores the current day, and it returns once the formatted date changes.
        return !today().equals(PrefsStore.getString(KEY_LIMIT_FREE_DAY));
    }

    /** 今天已打开限免页 */
    public static void setLimitFreeRead() {
        PrefsStore.putString(KEY_LIMIT_FREE_DAY, today());
    }

    private static String today() {
        // The format is date only, so any two calls on the same local calendar day produce equal
        // strings.
        return DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
    }
}
