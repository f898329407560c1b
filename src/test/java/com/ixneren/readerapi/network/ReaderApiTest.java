/*
 * Starts a ReaderServer on a data folder in a fresh temporary directory for each test and points
 * the client code at it through the "siglebook.server" system property. It also marks external
 * storage as mounted. Each test writes the server's data files, then calls the client classes and
 * checks what they return or what toasts they show. tearDown stops the server and clears the
 * property, so no test sees another's server.
 */
package com.ixneren.readerapi.network;

import static com.cysanor.common.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.os.Environment;

import com.cysanor.common.TestApp;
import com.ixneren.reader.ui.NovicePackManager;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.account.ApiRequestManager;
import com.ixneren.readerapi.beans.ChapterInfo;
import com.ixneren.readerapi.entity.Chapter;
import com.yqxsdq.siglebook.server.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Chapter catalog and contents, account and novice pack against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ReaderApiTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private ReaderServer server;
    private File data;

    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder("data");
        // Port 0 is passed, and the URL is read back with baseUrl rather than built from a fixed
        // port.
        server = ReaderServer.start(0, data);
        System.setProperty("siglebook.server", server.baseUrl());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("siglebook.server");
    }

    private void write(String name, String text) throws Exception {
        File file = new File(data, name);
        // Creates parent folders for nested names such as books/b1.txt.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void chaptersComeFromTheBookFile() throws Exception {
        // The opening line before the first chapter heading is expected to form no chapter, so two
        // chapters come out; the second has id "2", its heading as name, and the paragraph under
        // it as content.
        write("books/b1.txt", "序\n第1章 开始\n第一段\n\n第二章 继续\n第二段\n");
        List<Chapter> chapters = ReaderApi.getInstance("b1").getChapterList();
        assertEquals(2, chapters.size());
        assertEquals("2", chapters.get(1).getId());
        assertEquals("第二章 继续", chapters.get(1).getName());
        assertEquals("b1", chapters.get(1).getBookId());

        ChapterInfo info = ReaderApi.getInstance("b1").getChapterContent("2");
        assertEquals("第二段", info.getData());
        // Fetching the content is expected to have saved the chapter file, so it now counts as
        // downloaded.
        assertTrue(Chapter.hasDownload("b1", "2"));
    }


    @Test
    public void novicePackIsClaimedOnce() throws Exception {
        write("novice_pack.json", "{\"id\":7,\"content\":\"<p>礼包</p>\"}");
        ApiRequestManager.getInstance().requestAccount();
        // The account request completes asynchronously, so the test polls until an account exists
        // before claiming.
        waitFor(() -> AccountManager.getInstance().hasAccount());

        NovicePackManager.getInstance().postRequest(200, 7);
        waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        // A second claim of pack 7 is expected to be refused with a different toast, and
        // afterwards the info is expected to carry id 0, not the 7 in the file.
        NovicePackManager.getInstance().postRequest(200, 7);
        waitFor(() -> "您已领取过新手礼包".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, NovicePackApi.getNovicePackInfo().getId());
    }
}
