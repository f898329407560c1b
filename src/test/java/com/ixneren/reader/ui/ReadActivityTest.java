/*
 * Exercises ReadActivity for IxneRen-type books against a ReaderServer that serves a temporary
 * data folder. setUp writes two three-chapter books, one of them ("p" prefix) listing chapter 2 as
 * paid, starts the server on a free port and publishes its URL through the siglebook.server system
 * property. It also nulls the BookshelfDataManager singleton and binds ChapterDownloadManager
 * through the shadow application. The tests then page through chapters and check the reports the
 * server recorded, reopen the book from the shelf, follow a paid chapter to the pay page, and
 * change the font size before deleting an unreadable book.
 */
package com.ixneren.reader.ui;

import static com.cysanor.common.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cysanor.common.ResourceIds;
import com.ixneren.content.ChapterDownloadManager;
import com.ixneren.reader.ui.util.BookshelfDataManager;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.yqxsdq.siglebook.R;
import com.yqxsdq.siglebook.server.ReaderEndpoints;
import com.yqxsdq.siglebook.server.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J21-J23 and J4: store books read on the reader-engine stand-in against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {
    /**
     * The data folder is deleted after each test; chapter files saved by the app are not.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ReaderServer server;
    private File data;
    private final Application app = RuntimeEnvironment.getApplication();
    // Chapter files outlive a test (fixed book folder): fresh book ids each time.
    private final String id = "r" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder("data");
        // The server reads each book's text from books/<id>.txt.
        new File(data, "books").mkdirs();
        for (String book : new String[]{id, "p" + id}) {
            Files.write(new File(data, "books/" + book + ".txt").toPath(),
                    "第1章 一\n甲\n第2章 二\n乙\n第3章 三\n丙\n".getBytes(StandardCharsets.UTF_8));
        }
        // Maps a book id to its paid chapter ids: only chapter 2 of the "p" book.
        Files.write(new File(data, "paid_chapters.json").toPath(), ("{\"p" + id + "\":[\"2\"]}").getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port; baseUrl reports the one actually bound.
        server = ReaderServer.start(0, data);
        System.setProperty("siglebook.server", server.baseUrl());
        // Nulls the static field named instance, so a shelf left by an earlier test in the same
        // JVM is not reused.
        ReflectionHelpers.setStaticField(BookshelfDataManager.class, "instance", null);
        // Any bindService for this component gets the binder of a service created here, so chapter
        // downloads run in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChapterDownloadManager.class),
                Robolectric.buildService(ChapterDownloadManager.class).create().get().onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // The property is cleared so the next test's setUp sets its own server URL.
        server.stop();
        System.clearProperty("siglebook.server");
    }


    /**
     * Builds an IxneRen-type shelf entry with the given id and a fixed name.
     */
    private static ShelfItemBook book(String bookId) {
        ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
        book.setBookId(bookId);
        book.setName("书");
        return book;
    }

    /**
     * The tests treat the first child TextView of the book text view as the page currently shown.
     */
    private static String text(ReadActivity a) {
        return ((TextView) a.mReadApp.BookTextView.getChildAt(0)).getText().toString();
    }

    private static void click(ReadActivity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void readsNextPreviousReportsAndReopensFromShelfAtItsChapter() throws Exception {
        ActivityController<ReadActivity> c = Robolectric.buildActivity(ReadActivity.class,
                ReadActivity.createIntent(app, book(id), "2")).setup();
        final ReadActivity a = c.get();
        waitFor(() -> "乙".equals(text(a)));
        // Opening a chapter also stores it locally.
        assertTrue(Chapter.hasDownload(id, "2"));
        click(a, R.id.read_next);
        waitFor(() -> "丙".equals(text(a)));
        // Past the last chapter: the read-over report; each chapter read: a progress report.
        click(a, R.id.read_next);
        final ReaderEndpoints server = ReaderEndpoints.of(this.server);
        // Opened at chapter 2 and moved to 3, so two progress reports are expected, the second one
        // for chapter 3.
        waitFor(() -> server.readOvers().size() == 1 && server.progressReports().size() == 2);
        assertEquals(id, server.readOvers().get(0).get("bookId"));
        assertEquals("3", server.progressReports().get(1).get("chapterId"));
        click(a, R.id.read_prev);
        waitFor(() -> "乙".equals(text(a)));
        // The first reader is taken through its whole lifecycle before the shelf part, so only b
        // is live afterwards.
        c.pause().stop().destroy();

        // J4: tapped on the shelf, the book opens at the chapter read last, its chapter list from the cache.
        assertTrue(new File(data, "books/" + id + ".txt").delete());
        BookshelfDataManager.getInstance().addBook(book(id));
        final IndexActivity shelf = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Waits for two adapter items before tapping item 0.
        waitFor(() -> shelf.adapter.getCount() == 2);
        // Simulates a grid tap on item 0 with its real position and item id.
        View view = shelf.gridView.getChildView(shelf.adapter.getItem(0));
        int position = shelf.gridView.getPositionForView(view);
        shelf.gridView.performItemClick(view, position, shelf.gridView.getItemIdAtPosition(position));
        // Robolectric only records the started intent, so the reader is built from it by hand.
        final ReadActivity b = Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
        // b opens at chapter 2, the chapter a was showing when it was destroyed.
        waitFor(() -> "乙".equals(text(b)));
        click(b, R.id.read_next);
        waitFor(() -> "丙".equals(text(b)));
    }

    @Test
    public void paidChapterLeadsToPayPage() throws Exception {
        ReadActivity a = Robolectric.buildActivity(ReadActivity.class, ReadActivity.createIntent(app, book("p" + id), "2")).setup().get();
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent. The assignment inside the condition keeps
        // the first one seen, so a later poll cannot lose it.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(PayWebActivity.class.getName(), next[0].getComponent().getClassName());
        // A paid chapter is not stored locally.
        assertFalse(Chapter.hasDownload("p" + id, "2"));
        final PayWebActivity pay = Robolectric.buildActivity(PayWebActivity.class, next[0]).setup().get();
        // String.valueOf turns a null last URL into "null", so polling before anything loads does
        // not throw.
        waitFor(() -> String.valueOf(pay.webController.getLastUrl()).endsWith("/book/detail.html?bookId=p" + id + "&chapterId=2"));
    }

    @Test
    public void fontSizeButtonAndDeletePromptForAnUnreadableBook() throws Exception {
        // No books file exists for the "g" id, so the server has nothing to serve for this book.
        ShelfItemBook gone = book("g" + id);
        BookshelfDataManager.getInstance().addBook(gone);
        final ReadActivity a = Robolectric.buildActivity(ReadActivity.class, ReadActivity.createIntent(app, gone)).setup().get();
        waitFor(() -> a.mReadApp.Model.mLoaded && !a.isShowingLoading());
        View plus = a.findViewById(R.id.read_font_plus);
        // The plus button is driven by a raw down/up touch pair 10 ms apart rather than
        // performClick.
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> "20".equals(((TextView) a.findViewById(R.id.read_font_size)).getText().toString()));

        a.onBackPressed();
        // Runs the pending fragment transaction so the confirm dialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ConfirmDialog");
        // In this dialog the right button confirms removal from the shelf, and the screen then
        // finishes.
        dialog.getDialog().findViewById(ResourceIds.IdRes.alert_right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BookshelfDataManager.getInstance().isInShelf(gone));
        assertTrue(a.isFinishing());
    }
}
