/*
 * Exercises the catalog and bookmarks screen, the reading-notes list and the reading summary
 * against a ReaderServer started on a temporary folder holding one three-chapter book. Each test
 * gets a fresh book id, and chapter downloads run in-process through a ChapterDownloadManager
 * bound via the shadow application. Bookmarks are written straight into SQLiteBooksDatabase, and
 * notes through MyReadNotesActivity.saveNotes. Read-over reports from this app's user and from two
 * other uids feed the summary's ranks and percentages. clickInDialog runs the main looper before
 * it looks up a dialog fragment by tag and clicks one of its buttons.
 */
package com.ixneren.reader.ui;

import static com.cysanor.common.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanor.common.ResourceIds;
import com.cysanor.common.TestApp;
import com.cysanor.common.network.HttpUtils;
import com.cysanor.common.network.NetworkUtils;
import com.cysanor.common.view.TabIndicateViewPage;
import com.ixneren.content.ChapterDownloadManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.network.UrlManager;
import com.yqxsdq.siglebook.R;
import com.yqxsdq.siglebook.server.ReaderServer;

import org.geometerplus.android.fbreader.SQLiteBooksDatabase;
import org.geometerplus.fbreader.book.ReadBook;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** J24 catalog and bookmarks, J25 reading notes, J26 reading summary, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ReaderListsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ReaderServer server;
    /**
     * One instance per test object; setUp gives it a new id and name before each test.
     */
    private final ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Book files outlive a test (fixed book folder): a fresh book id each time.
        book.setBookId("c" + System.nanoTime());
        book.setName("目录书");
        File data = tmp.newFolder("data");
        new File(data, "books").mkdirs();
        Files.write(new File(data, "books/" + book.getBookId() + ".txt").toPath(),
                "第1章 开始\n一\n第2章 中间\n二\n第3章 结束\n三\n".getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system choose a free port, and baseUrl reports the real one.
        server = ReaderServer.start(0, data);
        System.setProperty("siglebook.server", server.baseUrl());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChapterDownloadManager.class),
                Robolectric.buildService(ChapterDownloadManager.class).create().get().onBind(new Intent()));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("siglebook.server");
    }


    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private Intent bookIntent(Class<?> cls) {
        // The book goes in as JSON under BookCategoryActivity.EXTRA_BOOK; the notes screen is
        // opened with the same extra.
        return new Intent(app, cls).putExtra(BookCategoryActivity.EXTRA_BOOK, book.toJson().toString());
    }

    /** Clicks a button of the dialog shown under tag. */
    private static void clickInDialog(FragmentActivity activity, String tag, int id) {
        // Idling first lets the fragment shown by the preceding click attach before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(id).performClick();
    }

    /** The download goes through the shelf (IndexActivity, which needs the app's own Application). */
    @Test
    @Config(application = GlobalApp.class)
    public void catalogDownloadsAChapterAndBookmarksOpenAndDelete() throws Exception {
        // Started only for its side effects; the returned activity is not used.
        start(IndexActivity.class, new Intent(app, IndexActivity.class));
        // Bookmarks are keyed by the ReadBook row id of the book's plain-text file, looked up here
        // by book id and name.
        long id = ReadBook.getByFile(new ZL17KPlainTxtFile(book.getBookId(), book.getName(), null, null)).getId();
        // Chapter 1 is saved at time 1000 and chapter 3 at 2000, so chapter 3's bookmark should be
        // listed first.
        SQLiteBooksDatabase.Instance().saveBookmark(id, "1", "旧 书签", "第1章 开始", 1000);
        SQLiteBooksDatabase.Instance().saveBookmark(id, "3", "新书签", "第3章 结束", 2000);
        BookCategoryActivity a = start(BookCategoryActivity.class, BookCategoryActivity.createIntent(app, book, null));

        // J24 catalog: the replacement's chapters; a chapter's download lands its file.
        final ListView chapters = (ListView) a.pages.get(0).getRootView();
        waitFor(() -> chapters.getAdapter().getCount() == 3);
        // Row 1 is the second chapter.
        View row = chapters.getAdapter().getView(1, null, chapters);
        assertEquals("第2章 中间", ((TextView) row.findViewById(R.id.chapter_name)).getText().toString());
        row.findViewById(R.id.chapter_download).performClick();
        waitFor(() -> Chapter.hasDownload(book.getBookId(), "2"));
        assertEquals("二", new String(Files.readAllBytes(Chapter.getChapterFile(book.getBookId(), "2").toPath()),
                StandardCharsets.UTF_8));

        // Bookmarks, newest first; a tap opens the reader at the bookmark's chapter.
        ((TabIndicateViewPage) a.findViewById(R.id.act_book_category_viewpage)).onPageSelected(1);
        final ListView marks = (ListView) a.pages.get(1).getRootView().findViewById(R.id.content_view);
        waitFor(() -> marks.getAdapter().getCount() == 2);
        View mark = marks.getAdapter().getView(0, null, marks);
        // The bookmark text is shown with "..." appended.
        assertEquals("新书签...", ((TextView) mark.findViewById(R.id.mark_content)).getText().toString());
        marks.performItemClick(mark, 0, 0);
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("3", read.getStringExtra(ReadActivity.EXTRA_CHAPTER));

        // Long press and the confirm (left) button delete the older one.
        marks.getOnItemLongClickListener().onItemLongClick(marks, null, 1, 1);
        clickInDialog(a, "ConfirmDialog", ResourceIds.IdRes.alert_left_btn);
        assertEquals(1, marks.getAdapter().getCount());
        // The remaining bookmark in the database is the one for chapter 3.
        assertEquals("3", SQLiteBooksDatabase.Instance().loadBookmarks(id, true).get(0).getChapterId());
        assertEquals(1, SQLiteBooksDatabase.Instance().loadBookmarks(id, true).size());
    }

    /**
     * Builds a note on chapter 1 whose text and lastUpdateDate come from the arguments.
     */
    private static BookReadNote note(String text, long time) {
        BookReadNote note = new BookReadNote();
        note.chapterId = "1";
        note.chapterName = "第1章 开始";
        note.content = "原文";
        note.note = text;
        note.lastUpdateDate = time;
        return note;
    }

    @Test
    public void notesNewestFirstAndDelete() throws Exception {
        // Saved out of order. Newest first by lastUpdateDate gives 新 (3000), 中 (2000) and 旧
        // (1000).
        MyReadNotesActivity.saveNotes(book.getBookId(), Arrays.asList(note("旧", 1000), note("新", 3000), note("中", 2000)));
        MyReadNotesActivity a = start(MyReadNotesActivity.class, bookIntent(MyReadNotesActivity.class));
        final ListView list = (ListView) a.findViewById(R.id.notes_list);
        assertEquals("新", ((BookReadNote) list.getAdapter().getItem(0)).note);
        assertEquals("旧", ((BookReadNote) list.getAdapter().getItem(2)).note);

        // Row 1 is 中. After it is deleted, 旧 moves up to index 1.
        list.getAdapter().getView(1, null, list).findViewById(R.id.note_delete).performClick();
        clickInDialog(a, "ConfirmDialog", ResourceIds.IdRes.alert_left_btn);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("旧", ((BookReadNote) list.getAdapter().getItem(1)).note);
        // The deletion is persisted, not only removed from the adapter.
        assertEquals(2, MyReadNotesActivity.loadNotes(book.getBookId()).size());
    }

    @Test
    public void summaryRanksPercentsAndShare() throws Exception {
        // This app's user finished a and b; x finished a; y finished a, b and c.
        NetworkUtils.send(UrlManager.getReportUserReadOverOneBookUrl("a"));
        NetworkUtils.send(UrlManager.getReportUserReadOverOneBookUrl("b"));
        // Other users' read-overs are sent straight to the server with an explicit uid.
        for (String r : new String[]{"uid=x9&bookId=a", "uid=y9&bookId=a", "uid=y9&bookId=b", "uid=y9&bookId=c"}) {
            HttpUtils.get(server.baseUrl() + "/user/readover?" + r);
        }
        final MyReadSummaryActivity a = start(MyReadSummaryActivity.class, new Intent(app, MyReadSummaryActivity.class));
        final LinearLayout ranks = (LinearLayout) a.findViewById(R.id.summary_ranks);
        // Three users read something, so three rank rows are expected.
        waitFor(() -> ranks.getChildCount() == 3);
        assertEquals("第1名 书友y9 读完3本", ((TextView) ranks.getChildAt(0)).getText().toString());
        // This user's display name is not fixed by the test, so only the rank prefix is checked.
        assertTrue(((TextView) ranks.getChildAt(1)).getText().toString().startsWith("第2名 "));
        assertEquals("第3名 书友x9 读完1本", ((TextView) ranks.getChildAt(2)).getText().toString());
        LinearLayout percents = (LinearLayout) a.findViewById(R.id.summary_percents);
        // Across three users, b was finished by two (2/3, shown as 67%) and a by all three (100%).
        assertEquals("《b》67%的用户读完", ((TextView) percents.getChildAt(0)).getText().toString());
        assertEquals("《a》100%的用户读完", ((TextView) percents.getChildAt(1)).getText().toString());

        // Capture and share: the text with the beat percent goes to the share path.
        a.findViewById(R.id.summary_share).performClick();
        // Picks the QQ share option in the dialog shown under the ShareDialog tag.
        clickInDialog(a, "ShareDialog", R.id.txt_big_share_qq);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The started activity is a chooser; the actual share intent travels in its EXTRA_INTENT.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // 50% fits the ranking: of the two other users, only x9 finished fewer books than this
        // one.
        assertTrue(text, text.startsWith("#悦读星球#我击败了50%的悦读星球用户"));
    }
}
