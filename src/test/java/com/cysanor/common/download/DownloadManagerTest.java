/*
 * Drives DownloadManagerActivity and DownloadManager through real HTTP downloads from a
 * ReaderServer serving a 300 KB random APK named in version.json. setUp writes both files, starts
 * the server, sets the "siglebook.server" property, takes the download URL from
 * CommUrlManager.getUpdateUrl() and marks external storage as mounted. Tests find a task's row by
 * group and id through the ExpandableDownloadAdapter and tap it with tapChild, which lays the list
 * out first. waitFor runs the main looper between checks, since list changes come from background
 * work. By the asserts, group 0 holds tasks not yet finished and group 1 finished ones.
 */
package com.cysanor.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cysanor.common.ResourceIds;
import com.cysanor.common.TestApp;
import com.cysanor.common.activity.DownloadManagerActivity;
import com.cysanor.common.adapter.ExpandableDownloadAdapter;
import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.utils.ActivityUtils;
import com.yqxsdq.siglebook.server.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;

/** J30: the download manager screen, running real downloads against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReaderServer server;
    private byte[] apk;
    private String url;
    private final DownloadManager manager = DownloadManager.getInstance();

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("data");
        // The fixed seed 7 gives the same bytes on every run. Random content makes any wrong
        // offset in a resumed download show up as a byte mismatch.
        apk = new byte[300 * 1024];
        new Random(7).nextBytes(apk);
        Files.write(new File(data, "reader.apk").toPath(), apk);
        Files.write(new File(data, "version.json").toPath(), "{\"versionCode\":2,\"apk\":\"reader.apk\"}".getBytes("UTF-8"));
        server = ReaderServer.start(0, data);
        System.setProperty("siglebook.server", server.baseUrl());
        // Read after the property is set, so the URL points at this test's server.
        url = CommUrlManager.getUpdateUrl();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("siglebook.server");
    }

    @Test
    public void screenConfirmsRunsAndDeletesADownload() throws Exception {
        // Added with the real size apk.length, which the confirm dialog must show formatted.
        final int id = manager.addDownload(url, null, "reader", null, "j30", apk.length, DownloadingConstants.DownloadTag.AD_APP);
        DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        final ExpandableListView list = (ExpandableListView) activity.findViewById(ResourceIds.IdRes.act_download_listview);
        final ExpandableDownloadAdapter adapter = (ExpandableDownloadAdapter) list.getExpandableListAdapter();
        // The screen loads its list in the background, so the task may not be in group 0 right
        // away.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return indexOf(adapter, 0, id) >= 0;
            }
        });

        // tap on a not-started item asks first, showing the size
        tapChild(list, 0, indexOf(adapter, 0, id), false);
        Dialog confirm = ShadowDialog.getLatestDialog();
        String message = ((TextView) confirm.findViewById(ResourceIds.IdRes.alert_msg_view)).getText().toString();
        assertTrue(message, message.contains(ActivityUtils.formatFileSize(apk.length)));
        // The tap only opened the dialog; the task still has not started.
        assertTrue(manager.getDownloadInfo(id).isNotStarted());
        // The right button confirms and starts the download.
        confirm.findViewById(ResourceIds.IdRes.alert_right_btn).performClick();

        // On finishing, the task moves from group 0 to group 1, and the next assert checks that it
        // left group 0.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return indexOf(adapter, 1, id) >= 0;
            }
        });
        assertEquals(-1, indexOf(adapter, 0, id));
        File file = new File(manager.getDownloadInfo(id).getFilePath());
        // The finished file must hold exactly the served bytes.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // a tap on a finished item has nothing to say about the network
        tapChild(list, 1, indexOf(adapter, 1, id), false);
        // No toast of any kind may follow a tap on a finished task.
        assertNull(ShadowToast.getLatestToast());

        // long-press, then confirm: the task and its file are gone
        tapChild(list, 1, indexOf(adapter, 1, id), true);
        // Confirms the delete dialog; the idle then runs the resulting list update.
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.IdRes.alert_right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, indexOf(adapter, 1, id));
        // Deleting removes both the task and its file.
        assertNull(manager.getDownloadInfo(id));
        assertFalse(file.exists());
    }

    @Test
    public void screenRestartsAStoppedLoadAndKeepsEveryChangeMadeWhileScrolling() throws Exception {
        // Size 0 here, so no length is known in advance.
        final int first = manager.addDownload(url, null, "reader", null, "first", 0L, DownloadingConstants.DownloadTag.AD_APP);
        ActivityController<DownloadManagerActivity> controller = Robolectric.buildActivity(DownloadManagerActivity.class);
        // the screen is left while its load still waits for the download list
        synchronized (manager) {
            controller.setup().pause().stop();
        }
        // restart and resume must load the list again, because the first load was cut off; waitFor
        // then requires the first task to show.
        DownloadManagerActivity activity = controller.restart().resume().get();
        final ExpandableListView list = (ExpandableListView) activity.findViewById(ResourceIds.IdRes.act_download_listview);
        final ExpandableDownloadAdapter adapter = (ExpandableDownloadAdapter) list.getExpandableListAdapter();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return indexOf(adapter, 0, first) >= 0;
            }
        });

        // During a touch scroll, tasks added in the meantime stay out of the adapter, even after
        // the looper has run.
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        int second = manager.addDownload(url, null, "reader", null, "second", 0L, DownloadingConstants.DownloadTag.AD_APP);
        int third = manager.addDownload(url, null, "reader", null, "third", 0L, DownloadingConstants.DownloadTag.AD_APP);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, indexOf(adapter, 0, second));
        // No idle follows, so going back to idle must apply the held-back changes right away,
        // including both of them, not only the last one.
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(indexOf(adapter, 0, second) >= 0);
        assertTrue(indexOf(adapter, 0, third) >= 0);
    }

    @Test
    public void downloadContinuesFromTheBytesAlreadyOnDisk() throws Exception {
        int id = manager.addDownload(url, null, "reader", null, "resume", 0L, DownloadingConstants.DownloadTag.AD_APP);
        final DownloadInfo info = manager.getDownloadInfo(id);
        // what a paused download leaves behind; marker bytes show they were kept, not fetched again
        byte[] head = new byte[1000];
        Arrays.fill(head, (byte) 'x');
        File part = new File(info.getFilePath() + ".tmp");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), head);

        // Started directly through the manager, without the screen.
        manager.start(id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Failure also ends the wait, so a failed download fails at the assert below
                // instead of timing out.
                return info.isFinished() || info.isFailed();
            }
        });
        assertTrue(info.isFinished());
        byte[] got = Files.readAllBytes(new File(info.getFilePath()).toPath());
        // 300 × 1024 = 307200 bytes in total: the 1000 kept from disk plus 306200 fetched from
        // offset 1000 onward, which the next two asserts check separately.
        assertEquals(apk.length, got.length);
        assertArrayEquals(head, Arrays.copyOf(got, head.length));
        assertArrayEquals(Arrays.copyOfRange(apk, head.length, apk.length), Arrays.copyOfRange(got, head.length, got.length));
    }

    /**
     * Linear search of one group; returns -1 when the id is absent, which the tests use to assert
     * that a task left a group.
     */
    private static int indexOf(ExpandableDownloadAdapter adapter, int group, int id) {
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            if (adapter.getChild(group, i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /** Lays the list out and clicks (or long-presses) the row the way AbsListView does. */
    private static void tapChild(ExpandableListView list, int group, int child, boolean longPress) {
        // Flat positions count group headers as well as children, so the packed child position is
        // converted first.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // An exact 480 × 1600 layout makes the list create its row views; getChildAt works on
        // visible rows, hence the subtraction of getFirstVisiblePosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        long rowId = list.getItemIdAtPosition(flat);
        if (longPress) {
            // The long-click listener is called directly with the same arguments the list would
            // pass.
            list.getOnItemLongClickListener().onItemLongClick(list, row, flat, rowId);
        } else {
            list.performItemClick(row, flat, rowId);
        }
        // Runs any dialog or toast posted by the tap before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check, so the condition sees work that has already been posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Fails with "timed out" once 10 seconds have passed; otherwise it sleeps 20 ms so
            // background work can move on.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
