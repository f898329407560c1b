/*
 * Drives UpgradeChecker, its "UpgradeDialog" fragment and ApkDownloadTask against a ReaderServer
 * whose data folder each test fills through write. Afterwards it checks the intervals kept by
 * TestApp, the toasts, the install intent and the reports the server received. setUp starts the
 * server, points the "siglebook.server" property at it, marks storage as mounted, makes the app's
 * own AnalyticsSupportedActivity the running task and sets up such an activity. The dialog is
 * looked up in that activity's fragment manager, and the install intent is read from it. Waits go
 * through TestSupport.waitFor, which also advances the main looper's clock.
 */
package com.cysanor.common.upgrade;

import static com.cysanor.common.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.cysanor.common.ResourceIds;
import com.cysanor.common.StoragePaths;
import com.cysanor.common.TestApp;
import com.cysanor.common.TestSupport;
import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.sun.net.httpserver.HttpServer;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

/** J31: version check against the backend replacement, upgrade dialog, APK download and install; event reports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class UpgradeCheckerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private ReaderServer server;
    private File data;
    private TestApp app;
    private AnalyticsSupportedActivity activity;

    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder("data");
        server = ReaderServer.start(0, data);
        System.setProperty("siglebook.server", server.baseUrl());
        // @Config makes TestApp the application, so this cast holds and its interval fields can be
        // read.
        app = (TestApp) RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app's own task is the running one, as on a device.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, AnalyticsSupportedActivity.class);
        // setTasks replaces the list of running tasks that ActivityManager reports.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        activity = Robolectric.buildActivity(AnalyticsSupportedActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("siglebook.server");
    }

    private void write(String name, String text) throws Exception {
        // Encoded as UTF-8 so the Chinese description in version.json keeps its characters.
        Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }


    private DialogFragment upgradeDialog() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UpgradeDialog");
    }

    /** The first report the server received with this chn, or null. */
    private Map<String, String> reported(String chn) {
        for (Map<String, String> r : server.reports()) {
            if (chn.equals(r.get("chn"))) return r;
        }
        return null;
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // versionCode 2 is above the app's own version ("1" / "1.0" in the reports and the
        // same-version test), and type 1 keeps the cancel button.
        write("version.json", "{\"versionCode\":2,\"versionName\":\"1.1\",\"type\":1,"
                + "\"description\":\"新功能\",\"apk\":\"reader.apk\"}");
        // The two sync intervals, 60 and 120, must end up in reportInterval and uploadInterval.
        write("sync.json", "{\"shelf_sync_interval\":60,\"expired_data_sync_interval\":120}");
        byte[] apk = new byte[5000];
        Files.write(new File(data, "reader.apk").toPath(), apk);

        UpgradeChecker.getInstance().checkNewVersion(false);
        // Waits until the fragment exists and also has its Dialog, since findViewById below goes
        // through it.
        waitFor(() -> upgradeDialog() != null && upgradeDialog().getDialog() != null);
        assertTrue(app.isRestartPending());
        assertEquals(60, app.reportInterval);
        assertEquals(120, app.uploadInterval);
        assertEquals(View.VISIBLE, upgradeDialog().getDialog().findViewById(ResourceIds.IdRes.dlg_upgrade_left_btn).getVisibility());

        // The right button starts the APK download.
        upgradeDialog().getDialog().findViewById(ResourceIds.IdRes.dlg_upgrade_right_btn).performClick();
        // The name matches TestApp's app key "test" and version code 2, just as
        // ApkDownloadTask("3") below produces test_3.apk.
        File saved = new File(StoragePaths.downloadDir, "test_2.apk");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(saved.getPath(), install.getData().getPath());
        assertEquals(apk.length, saved.length());
        waitFor(() -> reported("4-4") != null);
        // msg joins the app's versionName 1.0 and the served 1.1 with "#".
        assertEquals("1.0#1.1", reported("4-4").get("msg"));
    }

    @Test
    public void apkOfUnknownLengthIsSavedWholeBeforeInstall() throws Exception {
        byte[] apk = new byte[5000];
        // a server that sends the package chunked, without its length
        HttpServer chunked = TestSupport.serve(apk);
        try {
            // Content-Length is 0 here, so the download must still save all 5000 bytes before the
            // install intent is sent.
            new ApkDownloadTask("3").execute("http://127.0.0.1:" + chunked.getAddress().getPort() + "/reader.apk");
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        } finally {
            // In a finally block so the port is released even when the wait fails; stop(0) does
            // not wait for open exchanges.
            chunked.stop(0);
        }
        assertEquals(apk.length, new File(StoragePaths.downloadDir, "test_3.apk").length());
    }

    @Test
    public void sameVersionToastsAlreadyNewest() throws Exception {
        // versionCode 1 equals the app's own, so a toast is expected and no dialog.
        write("version.json", "{\"versionCode\":1,\"versionName\":\"1.0\"}");
        UpgradeChecker.getInstance().checkNewVersion(false);
        String text = app.getString(ResourceIds.StringRes.cmmn_is_new_version);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(upgradeDialog() == null);
    }

    @Test
    public void serverDownToastsFailure() throws Exception {
        // The server is stopped before the check, so the request fails and the I/O error toast
        // must appear.
        server.stop();
        UpgradeChecker.getInstance().checkNewVersion(false);
        String text = app.getString(ResourceIds.StringRes.txt_io_error);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forcedUpdateHidesCancel() throws Exception {
        // Shown directly, without a version request; type 2 must hide the left button.
        UpgradeInfo info = new UpgradeInfo();
        info.setType(2);
        UpgradeChecker.getInstance().show(activity, info);
        // Commits the dialog fragment so getDialog() is set.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, upgradeDialog().getDialog().findViewById(ResourceIds.IdRes.dlg_upgrade_left_btn).getVisibility());
    }

    @Test
    public void eventsReachServer() throws Exception {
        // Another app's task comes on top: the app goes to the background, then comes back.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        // These calls must lead to the reports "3-12", "3-13" and "3-7". "3-6" comes from the
        // activity set up in setUp and is expected as the first report.
        app.onAppBackground();
        app.onAppForeground();
        app.exitApp();
        waitFor(() -> reported("3-6") != null && reported("3-12") != null
                && reported("3-13") != null && reported("3-7") != null);
        // The first report in arrival order carries pft "2003", cnid "test" (TestApp's channel)
        // and version "1".
        Map<String, String> first = server.reports().get(0);
        assertEquals("2003", first.get("pft"));
        assertEquals("3-6", first.get("chn"));
        assertEquals("test", first.get("cnid"));
        assertEquals("1", first.get("version"));
        // The "did" of "3-12" is a JSON object that starts with a begintime field.
        assertTrue(reported("3-12").get("did").startsWith("{\"begintime\":\""));
    }
}
