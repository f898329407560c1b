/*
 * Drives the Wi-Fi transfer screen end to end over real HTTP. Once the activity shows its address,
 * the test fetches the served page, posts a hand-built multipart upload, and checks the saved file
 * and the shelf entry. It then destroys the activity and expects the port to refuse connections.
 */
package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.cysanor.common.StoragePaths;
import com.cysanor.common.TestApp;
import com.ixneren.reader.ui.util.BookshelfDataManager;
import com.ixneren.readerapi.beans.ShelfItemBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** J29: the screen shows http://ip:port (no WiFi address under Robolectric: 127.0.0.1); the served page's multipart upload puts the book on the shelf. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class WifiTransferTest {

    /**
     * Drains the stream into memory, closes it and decodes the bytes as UTF-8; used to read the
     * whole upload page in one string.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The loop ends when read returns -1 at end of stream, or 0.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    @Test
    public void showsAddressAndReceivesUpload() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<WifiTranslateBookActivity> controller = Robolectric.buildActivity(WifiTranslateBookActivity.class).setup();
        final WifiTranslateBookActivity activity = controller.get();
        // The URL text turns visible only after the server is up, so waiting on it keeps the
        // requests below from racing the start.
        com.cysanor.common.TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.urlText.getVisibility() == View.VISIBLE;
            }
        });
        // Robolectric has no Wi-Fi address, so the expected text is built from the loopback
        // address and the activity's own port.
        String url = "http://127.0.0.1:" + activity.port;
        assertEquals(url, activity.urlText.getText().toString());
        assertTrue(read(new URL(url).openStream()).contains("multipart/form-data"));

        // A browser sends the UTF-8 file name without declaring a charset.
        HttpURLConnection conn = (HttpURLConnection) new URL(url + "/").openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        OutputStream out = conn.getOutputStream();
        // The part body ends before the CRLF that comes ahead of the closing boundary, so the
        // saved file should hold exactly 第一章 with no trailing line break.
        out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"三体.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n第一章\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8));
        out.close();
        assertEquals(200, conn.getResponseCode());
        // The upload is expected under the local book directory with the sent file name, and the
        // shelf lookup uses that file's absolute path as its key.
        File saved = new File(StoragePaths.localBookDir, "三体.txt");
        ShelfItemBook book = BookshelfDataManager.getInstance().getShelfBook(saved.getAbsolutePath());
        assertEquals("三体.txt", book.getName());
        assertEquals("第一章", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        controller.destroy();
        // With the activity destroyed, opening the same address must fail with an IOException; a
        // successful open means the server outlived the screen.
        try {
            new URL(url).openStream();
            throw new AssertionError("server still running");
        } catch (java.io.IOException expected) {
        }
    }
}
