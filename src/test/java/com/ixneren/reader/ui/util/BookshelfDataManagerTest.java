/*
 * Checks BookshelfDataManager's shelf rules through its public calls and the messages it posts to
 * MessageCenter. A handler on the main looper records a copy of every message, and waitFor idles
 * the looper until a given code shows up. The manager is a singleton, so setUp reloads it from the
 * test's storage and waits for 4217 before each test starts. layout renders the top-level order as
 * one string, so grouping and ordering changes can be asserted in a single comparison.
 */
package com.ixneren.reader.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysanor.common.GlobalConstants;
import com.cysanor.common.TestApp;
import com.cysanor.common.utils.MessageCenter;
import com.ixneren.readerapi.beans.BaseBook;
import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shelf rules the bookshelf jobs rest on: add/remove messages, groups, saved order, cache deletion. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BookshelfDataManagerTest {
    private final List<Message> messages = new ArrayList<Message>();
    /**
     * The looper recycles a message once it is handled, so a copy is stored to keep what, arg1 and
     * obj readable.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }
    };
    private BookshelfDataManager shelf;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MessageCenter.addHandler(handler);
        shelf = BookshelfDataManager.getInstance();
        // The singleton outlives a test: reload it from this test's empty storage.
        shelf.loadShelfData();
        waitFor(4217);
    }

    @After
    public void tearDown() {
        MessageCenter.removeHandler(handler);
    }

    /**
     * Polls up to 300 rounds of idling plus a 10 ms sleep, about three seconds, and consumes the
     * first message with the wanted code. Returning right after the remove keeps the loop from
     * touching the changed list.
     */
    private Message waitFor(int what) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) {
                if (m.what == what) {
                    messages.remove(m);
                    return m;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + what);
    }

    /**
     * Each call makes a new instance, so tests that pass book("a") again check lookup by id and
     * type, not by object identity.
     */
    private static ShelfItemBook book(String id) {
        ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
        book.setBookId(id);
        book.setName("book " + id);
        return book;
    }

    /** Top-level order as ids: a book's id, or "g" + the ids in a group. */
    private String layout() {
        // For example, books a and b followed by a group of c and d give "a b g(cd)".
        StringBuilder sb = new StringBuilder();
        for (BaseBook item : shelf.getShelfItems()) {
            if (item instanceof ShelfGroup) {
                sb.append("g(");
                for (ShelfItemBook b : ((ShelfGroup) item).getData()) {
                    sb.append(b.getBookId());
                }
                sb.append(")");
            } else {
                sb.append(((ShelfItemBook) item).getBookId());
            }
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void addAndRemoveSendTheirMessages() throws Exception {
        ShelfItemBook a = book("a");
        shelf.addBook(a);
        Message added = waitFor(4197);
        assertSame(a, added.obj);
        // The added message carries the very instance that was passed in, with arg1 set to 0.
        assertEquals(0, added.arg1);
        assertTrue(shelf.isInShelf(book("a")));
        // This has the same id but is Type_Txt, and the shelf must not count it, so the type is
        // part of a book's identity.
        ShelfItemBook txt = new ShelfItemBook(IBookbase.BookType.Type_Txt);
        txt.setBookId("a");
        assertFalse(shelf.containsBook(txt));

        shelf.removeBook(book("a"), false);
        waitFor(4199);
        assertFalse(shelf.containsBook(a));
        assertTrue(shelf.getBooks().isEmpty());
    }

    @Test
    public void groupsFormAndEmptyGroupDisappears() throws Exception {
        for (String id : new String[]{"a", "b", "c"}) {
            shelf.addBook(book(id));
        }
        // Each new book goes in front, so adding a, b, c in that order reads back newest first.
        assertEquals("c b a", layout());

        ShelfGroup group = shelf.createGroup(new ShelfItemBook[0]);
        // The source is a fresh empty group. The moved books end up inside the target group, which
        // takes the front place.
        shelf.moveToGroup(Arrays.asList(book("a"), book("b")), new ShelfGroup(), group, false);
        assertEquals("g(ab) c", layout());
        assertEquals(group.getId(), shelf.getShelfBook("b").getGroupId());

        // A book taken out of a group is placed ahead of the group. Removing the last member makes
        // the group vanish and resets that book's groupId to 0.
        shelf.removeFromGroup(book("a"), group);
        assertEquals("a g(b) c", layout());
        shelf.removeFromGroup(book("b"), group);
        assertEquals("a b c", layout());
        assertEquals(0, shelf.getShelfBook("b").getGroupId());
    }

    @Test
    public void savedOrderSurvivesReload() throws Exception {
        for (String id : new String[]{"a", "b", "c", "d"}) {
            shelf.addBook(book(id));
        }
        // The new group takes the front place, ahead of b and a.
        ShelfGroup group = shelf.createGroup(book("c"), book("d"));
        assertEquals("g(cd) b a", layout());

        // The order is built from fresh book instances, and the group's members are swapped. The
        // reload therefore proves that both the top-level order and the in-group order are stored.
        List<BaseBook> order = new ArrayList<BaseBook>();
        order.add(book("a"));
        group.getData().clear();
        group.addData(book("d"));
        group.addData(book("c"));
        order.add(group);
        order.add(book("b"));
        shelf.saveOrder(order);

        shelf.loadShelfData();
        waitFor(4217);
        assertEquals("a g(dc) b", layout());
    }

    @Test
    public void deleteWithCacheRemovesBookFolder() throws Exception {
        // The cache folder is named after the book id under BOOK_DIR. mkdirs returns false if the
        // folder already exists, hence the isDirectory fallback.
        File dir = new File(GlobalConstants.BOOK_DIR, "a");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        assertTrue(new File(dir, "1.txt").createNewFile());
        shelf.addBook(book("a"));

        // true asks for cached files to be deleted too, so the whole folder, not just its file,
        // must be gone.
        shelf.deleteBooks(Arrays.asList(book("a")), true);
        waitFor(4199);
        assertFalse(dir.exists());
        assertFalse(shelf.containsBook(book("a")));
    }

    @Test
    public void handledBookInfoStaysHandledWhenSentAgain() throws Exception {
        String json = "{\"bookId\":\"a\",\"copyRightTime\":\"2024-06-01\"}";
        BookInfoMesg mesg = shelf.getBookInfoMesg("a");
        assertNull(mesg);
        shelf.saveBookInfo(BookInfoMesg.fromJson(new JSONObject(json)));
        mesg = shelf.getBookInfoMesg("a");
        assertEquals("2024-06-01", mesg.copyRightTime);
        mesg.setHandled(true);
        shelf.saveBookInfo(mesg);
        // The server's next refresh sends the same message, unhandled.
        shelf.saveBookInfo(BookInfoMesg.fromJson(new JSONObject(json)));
        // Once a message is marked handled, a resend of the same message does not bring it back:
        // the lookup gives null.
        assertNull(shelf.getBookInfoMesg("a"));
    }

    @Test
    public void lastAdDateIsOneStoredValue() {
        // Two getInstance calls write and read the same stored value.
        AdShowRecord.getInstance().setLastShowDate("2024-05-06");
        assertEquals("2024-05-06", AdShowRecord.getInstance().getLastAdShowDate());
    }
}
