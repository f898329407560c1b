/*
 * Exercises the chapter download service through the same AIDL interface a client sees. setUp
 * writes three three-chapter books under a temporary data folder, starts a ReaderServer on a free
 * port and points the siglebook.server property at it. It then registers a main-looper Handler
 * with MessageCenter and binds the service through onBind and Stub.asInterface. Each test drives
 * the service, polls with waitFor until the expected messages land in the shared messages list,
 * and checks both the state the service reports and the chapter files on disk. tearDown removes
 * the handler, stops the server and clears the property.
 */
package com.ixneren.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysanor.common.TestApp;
import com.cysanor.common.utils.MessageCenter;
import com.ixneren.content.aidl.DownloadState;
import com.ixneren.content.aidl.IDownloadService;
import com.ixneren.readerapi.entity.Chapter;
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
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** J27: the chapter download service against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ChapterDownloadManagerTest {
    /**
     * Each test gets its own data directory, which JUnit deletes afterwards, so books and chapters
     * never leak between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private ReaderServer server;
    private IDownloadService service;
    /**
     * Holds copies of every message the handler receives. It is filled only while the main looper
     * runs, so tests read it after idling the looper, which waitFor does.
     */
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) stores a copy because the looper recycles the original after
            // dispatch; keeping msg itself could later show cleared fields.
            messages.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("data");
        new File(data, "books").mkdirs();
        for (String book : new String[]{"b1", "b2", "b3"}) {
            // Each book holds three chapter headings, each followed by one line such as "b1一".
            // That line is what chapterText later reads back as the chapter body.
            Files.write(new File(data, "books/" + book + ".txt").toPath(),
                    ("第1章 开始\n" + book + "一\n第2章 中间\n" + book + "二\n第3章 结束\n" + book + "三\n")
                            .getBytes(StandardCharsets.UTF_8));
        }
        // Port 0 lets the server choose a free port; baseUrl() carries the real port into the
        // property that directs downloads to this server.
        server = ReaderServer.start(0, data);
        System.setProperty("siglebook.server", server.baseUrl());
        // The handler is registered before the service is bound, so no message the service sends
        // can be missed.
        MessageCenter.addHandler(handler);
        // Bound as IndexActivity binds it: the binder from onBind, wrapped by Stub.asInterface.
        ChapterDownloadManager created = Robolectric.buildService(ChapterDownloadManager.class).create().get();
        service = IDownloadService.Stub.asInterface(
                created.onBind(new Intent(RuntimeEnvironment.getApplication(), ChapterDownloadManager.class)));
    }

    @After
    public void tearDown() {
        MessageCenter.removeHandler(handler);
        server.stop();
        System.clearProperty("siglebook.server");
    }

    private static String chapterText(String bookId, String chapterId) throws Exception {
        // The path comes from Chapter.getChapterFile, so the check reads the same location the
        // download writes to.
        return new String(Files.readAllBytes(Chapter.getChapterFile(bookId, chapterId).toPath()), StandardCharsets.UTF_8);
    }

    /** The obj of the first message with this what and bookId, or null. */
    private String[] message(int what, String bookId) {
        for (Message msg : messages) {
            // obj is cast to String[] with the book id first; a message with this what but another
            // obj type would throw ClassCastException here.
            if (msg.what == what && bookId.equals(((String[]) msg.obj)[0]))
                return (String[]) msg.obj;
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 500 times, idling the main looper and sleeping 10 ms each round, about 5 s
        // in all. Idling delivers messages posted from the download thread, and the final
        // assertTrue fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void bookDownloadsIntoBookFolderAndReportsFinish() throws Exception {
        service.downloadBook("b1", "书一");
        waitFor(() -> message(4102, "b1") != null);

        // The message obj carries both the book id and the display name given to downloadBook.
        assertArrayEquals(new String[]{"b1", "书一"}, message(4102, "b1"));
        assertEquals("b1一", chapterText("b1", "1"));
        assertEquals("b1三", chapterText("b1", "3"));
        assertEquals(DownloadState.STATE_FINISHED, service.queryDownload("b1"));
        DownloadState state = service.getDownloadState("b1");
        // Both counts are 3 because the book file has three chapter headings and all of them were
        // fetched.
        assertEquals(3, state.total);
        assertEquals(3, state.downloaded);
    }

    @Test
    public void pauseResumeRemoveAndFailure() throws Exception {
        // A server that takes the request and never answers keeps the one download thread busy.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The first download is sent to the silent socket, so it hangs and occupies the
            // download thread.
            System.setProperty("siglebook.server", "http://127.0.0.1:" + silent.getLocalPort());
            service.downloadBook("hung", "卡住");
            // accept blocks until the service connects. Only then is the property switched back,
            // so the later books go to the real server.
            Socket request = silent.accept();
            System.setProperty("siglebook.server", server.baseUrl());

            service.downloadBook("b2", "书二");
            // b2 queues behind the hung download, so it reports waiting instead of running.
            assertEquals(DownloadState.STATE_WAITING, service.queryDownload("b2"));
            assertEquals(0, service.pauseDownload("b2"));
            // A second pause returns -1 because b2 is already paused.
            assertEquals(-1, service.pauseDownload("b2"));
            assertEquals(DownloadState.STATE_PAUSED, service.getDownloadState("b2").state);
            assertEquals(0, service.resumeDownload("b2"));
            // Resume returns 0 only for a paused book; the second call and the unknown id both get
            // -1.
            assertEquals(-1, service.resumeDownload("b2"));
            assertEquals(-1, service.resumeDownload("none"));

            service.downloadBook("b3", "书三");
            // A waiting book that is removed disappears entirely: it has no state object, and the
            // query reports STATE_NONE.
            service.removeDownload("b3");
            assertNull(service.getDownloadState("b3"));
            assertEquals(DownloadState.STATE_NONE, service.queryDownload("b3"));

            // The hung book fails (closed first, so the connection's retry is refused too).
            silent.close();
            request.close();
            // Closing both ends makes the hung download fail and frees the thread, so b2 can then
            // run to its finish message.
            waitFor(() -> message(4103, "hung") != null && message(4102, "b2") != null);
        }
        // For the 4103 message, the second obj element holds the error text shown to the user.
        assertEquals("网络错误，请稍后重试", message(4103, "hung")[1]);
        assertEquals(DownloadState.STATE_FAILED, service.queryDownload("hung"));
        assertEquals("b2二", chapterText("b2", "2"));
        // b3 was removed before it ran, so it has neither a chapter file nor a 4102 message.
        assertFalse(Chapter.hasDownload("b3", "1"));
        assertNull(message(4102, "b3"));
    }
}
