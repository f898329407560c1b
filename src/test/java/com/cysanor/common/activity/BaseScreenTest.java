/*
 * Tests the screen behaviour shared through DownloadManagerActivity: the title bar, the loading
 * dialog, ConfirmDialog, CommonApp's list of activities and exitApp, and the reports those lead
 * to. One ReaderServer with an empty temporary data folder serves the whole class; it is started
 * in startServer and stopped in stopServer, and the "siglebook.server" property points the app at
 * it. Because reports arrive from background work, reported polls server.reports() instead of
 * reading it once.
 */
package com.cysanor.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.cysanor.common.CommonApp;
import com.cysanor.common.ResourceIds;
import com.cysanor.common.TestApp;
import com.cysanor.common.dialog.ConfirmDialog;
import com.yqxsdq.siglebook.server.ReaderServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BaseScreenTest {
    private static ReaderServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The folder is empty because these tests read only the reports the server receives.
        File data = Files.createTempDirectory("server").toFile();
        server = ReaderServer.start(0, data);
        System.setProperty("siglebook.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 100 times, 50 ms apart, so it gives up and returns false after about 5 seconds.
     * Each report is matched on its "chn" field.
     */
    private static boolean reported(String chn) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Map<String, String> r : server.reports()) {
                if (chn.equals(r.get("chn"))) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void titleBarLoadingDialogAndStartReport() throws Exception {
        // setup() takes the activity through create, start and resume, so the title bar is laid
        // out and the start report has been triggered.
        ActivityController<DownloadManagerActivity> controller = Robolectric.buildActivity(DownloadManagerActivity.class).setup();
        DownloadManagerActivity activity = controller.get();
        assertEquals(activity.getString(ResourceIds.StringRes.txt_download_manager),
                ((TextView) activity.findViewById(ResourceIds.IdRes.common_wgt_title_title_view)).getText().toString());
        assertTrue(reported("3-6"));

        activity.showLoading("abc");
        // DialogFragment transactions are committed through the main looper, so the dialog only
        // counts as showing after this idle.
        idle();
        assertTrue(activity.isShowingLoading());
        activity.setLoadingMessage("def");
        // The dialog is looked up by its "LoadingDialog" tag. This checks that setLoadingMessage
        // changes the text of the dialog already on screen.
        TextView message = (TextView) activity.getSupportFragmentManager().findFragmentByTag("LoadingDialog")
                .getView().findViewById(ResourceIds.IdRes.v_loading_main);
        assertEquals("def", message.getText().toString());
        activity.dismissLoading();
        idle();
        assertFalse(activity.isShowingLoading());

        // The title bar's left view finishes the activity when clicked.
        activity.findViewById(ResourceIds.IdRes.common_wgt_title_left_view).performClick();
        assertTrue(activity.isFinishing());
        // Once the activity is destroyed, CommonApp must no longer hold it as the top activity.
        controller.pause().stop().destroy();
        assertNull(((CommonApp) CommonApp.getInstance()).getTopActivity());
    }

    @Test
    public void confirmDialogReportsTheClickedButton() {
        DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        // A one-element array lets the anonymous listener hand the clicked button back, because
        // captured locals must be effectively final.
        final ConfirmDialog.ConfirmDialogClickedBtn[] clicked = new ConfirmDialog.ConfirmDialogClickedBtn[1];
        ConfirmDialog dialog = ConfirmDialog.newInstance(new ConfirmDialog.ClickListener() {
            @Override
            public void onButtonClicked(ConfirmDialog.ConfirmDialogClickedBtn btn) {
                clicked[0] = btn;
            }
        }, null, "no", "yes", "sure?", ConfirmDialog.HopeBtn.RIGHT);
        dialog.show(activity);
        idle();
        assertEquals(activity.getString(ResourceIds.StringRes.alert_title),
                ((TextView) dialog.getView().findViewById(ResourceIds.IdRes.alert_title_view)).getText().toString());
        dialog.getView().findViewById(ResourceIds.IdRes.alert_left_btn).performClick();
        // Lets the dismiss transaction run before the fragment manager is checked for
        // "ConfirmDialog".
        idle();
        assertEquals(ConfirmDialog.ConfirmDialogClickedBtn.LEFT, clicked[0]);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ConfirmDialog"));
    }

    @Test
    public void exitAppFinishesEveryScreenAndReports() throws Exception {
        DownloadManagerActivity first = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        // The activity set up later becomes the top one, as the next assert checks.
        DownloadManagerActivity second = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        CommonApp app = (CommonApp) CommonApp.getInstance();
        assertNotNull(app.getTopActivity());
        assertEquals(second, app.getTopActivity());
        // exitApp must finish both activities, empty CommonApp's list and send the "3-7" report.
        app.exitApp();
        assertTrue(first.isFinishing() && second.isFinishing());
        assertTrue(app.getActivities().isEmpty());
        assertTrue(reported("3-7"));
    }
}
