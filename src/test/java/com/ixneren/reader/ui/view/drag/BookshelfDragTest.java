/*
 * Builds a bookshelf screen under Robolectric and drives two drag sessions through it with
 * synthetic touch events, recording every drag callback as a string in calls. The screen is a
 * BookshelfLayout holding a three-column BookshelfGridView with a header and a hidden
 * ShelfGroupLayout. The first session hovers book a beside b's cell and then releases it on the
 * middle of the group's cell. The second opens the group and drags its book d out below the grid.
 * One Listener serves all three views and routes drag models to the group while it is open and to
 * the grid otherwise.
 */
package com.ixneren.reader.ui.view.drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cysanor.common.TestApp;
import com.ixneren.reader.ui.view.ShelfGroupLayout;
import com.ixneren.readerapi.beans.BaseBook;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J7 view rules: hover on a slot moves there, release on a cell's middle drops onto it, leaving the open group takes the book out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BookshelfDragTest {
    /**
     * Each callback appends one entry, and the assertions compare the whole ordered list, so an
     * extra or reordered callback fails the test.
     */
    private final List<String> calls = new ArrayList<String>();
    private BookshelfLayout layout;
    private BookshelfGridView grid;
    private ShelfGroupLayout groupLayout;

    @Test
    public void dragRules() {
        // setup() takes the activity to resumed and visible, so the content view set below can be
        // measured and laid out once the looper is idled.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new BookshelfLayout(activity, null);
        grid = new BookshelfGridView(activity, null);
        grid.setNumColumns(3);
        View header = new View(activity);
        // The expected position 4 for b counts this header as a full row of three columns
        // (positions 0 to 2), so a is at 3 and b at 4.
        header.setMinimumHeight(50);
        grid.addHeaderView(header);
        BookshelfAdapter adapter = new BookshelfAdapter(activity);
        grid.setAdapter(adapter);
        groupLayout = new ShelfGroupLayout(activity, null);
        // The group stays hidden until opened; the last assertion expects it back at GONE after
        // the book is dragged out.
        groupLayout.setVisibility(View.GONE);
        layout.addView(grid);
        layout.addView(groupLayout);
        activity.setContentView(layout);
        Listener listener = new Listener();
        layout.setBookshelfItemDragListener(listener);
        grid.setBookshelfItemDragListener(listener);
        groupLayout.setBookshelfItemDragListener(listener);

        ShelfItemBook a = book("a"), b = book("b"), d = book("d");
        ShelfGroup group = new ShelfGroup();
        group.setId(1);
        group.addData(d);
        // Adapter order a, b, group gives indices 0, 1 and 2, which onItemMoved reports ("moved 0
        // 1"), unlike the grid positions that include the header.
        adapter.setData(new ArrayList<BaseBook>(Arrays.asList(a, b, group)), true);
        // Lets layout run, so cells have window locations before touch() reads them.
        idle(0);
        assertEquals(4, grid.getPosition(b));

        // 停在 b 的格子边上：片刻后 a 移到 b 的位置；再放到分组格子中间：放进分组
        touch(MotionEvent.ACTION_DOWN, grid.getChildView(a), 0);
        // The drag is started explicitly on the cell already pressed by the DOWN above, rather
        // than waiting for a long press.
        layout.startDrag(grid.getChildView(a));
        // dx 0.4 puts the finger at 0.9 of b's width, near its edge rather than its middle, so
        // this counts as hovering a slot, not dropping onto b.
        touch(MotionEvent.ACTION_MOVE, grid.getChildView(b), 0.4f);
        // Advancing 300 ms lets the hover wait pass, so a moves to b's index.
        idle(300);
        // dx 0 is the centre of the group's cell; canDropOn is true while the group is closed,
        // giving "drop a 1" (a group is named by its id).
        touch(MotionEvent.ACTION_MOVE, grid.getChildView(group), 0);
        touch(MotionEvent.ACTION_UP, grid.getChildView(group), 0);
        assertEquals(Arrays.asList("moved 0 1", "drop a 1", "end a"), calls);

        // 打开的分组里的书拖到网格外面：移出分组，分组关闭；松手后飞回并结束
        calls.clear();
        // Idling 250 ms lets the group finish opening, so d's cell has its final location before
        // it is touched.
        groupLayout.open(group, true);
        idle(250);
        touch(MotionEvent.ACTION_DOWN, groupLayout.getChildView(d), 0);
        layout.startDrag(groupLayout.getChildView(d));
        // (5, height - 5) is the bottom-left corner of the layout, outside the group's cells; the
        // group is expected to close on this move, before any idling.
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 5, layout.getHeight() - 5));
        assertFalse(groupLayout.isOpened());
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 5, layout.getHeight() - 5));
        // Idling lets the book fly back, after which only "removed d" and "end d" are expected,
        // with no drop.
        idle(250);
        assertEquals(Arrays.asList("removed d", "end d"), calls);
        assertEquals(View.GONE, groupLayout.getVisibility());
    }

    private static ShelfItemBook book(String id) {
        ShelfItemBook book = new ShelfItemBook();
        book.setBookId(id);
        return book;
    }

    /** 触摸格子：dx 为离中心的横向偏移（占格宽的比例） */
    private void touch(int action, View cell, float dx) {
        int[] mine = new int[2], its = new int[2];
        layout.getLocationInWindow(mine);
        cell.getLocationInWindow(its);
        layout.dispatchTouchEvent(event(action, its[0] - mine[0] + cell.getWidth() * (0.5f + dx),
                its[1] - mine[1] + cell.getHeight() / 2f));
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /**
     * idleFor advances the paused main looper's clock and runs what falls due; the following
     * idle() also runs tasks those posted.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A group is named by its numeric id as text, a book by its book id.
     */
    private static String name(BaseBook item) {
        return item instanceof ShelfGroup ? "" + ((ShelfGroup) item).getId() : ((ShelfItemBook) item).getBookId();
    }

    /** 记下调用；落点按分组是否打开交给分组或网格，和书架页一样 */
    private class Listener implements BookshelfDragCallback {
        public int getTopOffset() { return 0; }
        public int getBottomOffset() { return 10000; }
        public void scrollUp() { }
        public void scrollDown() { }
        public void onRemovedFromGroup(BaseBook book) { calls.add("removed " + name(book)); }
        public BookshelfItemDragModel getDragModel(BaseBook item, int x, int y) {
            // Mirrors the shelf page: while the group is open the drag model comes from the group
            // layout, otherwise from the grid.
            return groupLayout.isOpened() ? groupLayout.moveTo(item, x, y) : grid.moveTo(item, x, y);
        }
        public void onDragEnd(BaseBook item) { calls.add("end " + name(item)); }
        public void onDragCancel() { calls.add("cancel"); }
        public void onItemMoved(int from, int to) { calls.add("moved " + from + " " + to); }
        public BookshelfItemView getDragView(BaseBook item) { return grid.getChildView(item); }
        public Point getDragPoint(BaseBook item) { return new Point(); }
        /**
         * Drops onto a cell are allowed only while no group is open.
         */
        public boolean canDropOn(BaseBook item, BaseBook target) { return !groupLayout.isOpened(); }
        public void onDragDrop(BaseBook item, BaseBook target) { calls.add("drop " + name(item) + " " + name(target)); }
    }
}
