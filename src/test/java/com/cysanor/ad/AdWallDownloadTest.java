/*
 * End-to-end Robolectric test of downloading an app from the ad wall. A local ReaderServer serves
 * earn.json with one app item plus a 200 KiB apk, and the siglebook.server property points at it.
 * The test opens EarnBalanceActivity at index 1, confirms the download dialog and waits until the
 * file is complete and the button offers install. It then checks the install intent and opens the
 * download manager from the title button. Finally it sends message 4302 and checks that the row
 * shows the app as installed. waitFor and row come from EarnBalanceActivityTest.
 */
package com.cysanor.ad;

import static com.cysanor.ad.EarnBalanceActivityTest.row;
import static com.cysanor.ad.EarnBalanceActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanor.ad.bean.AdClickItem;
import com.cysanor.common.ResourceIds;
import com.cysanor.common.TestApp;
import com.cysanor.common.activity.DownloadManagerActivity;
import com.cysanor.common.adapter.ExpandableDownloadAdapter;
import com.cysanor.common.download.DownloadInfo;
import com.cysanor.common.download.DownloadManager;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.view.TabIndicateViewPage;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** J33 app ads and J30 reached from the ad wall: a download started on the wall, shown by the download manager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AdWallDownloadTest {
    /**
     * Holds the server's data directory; JUnit deletes it after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private ReaderServer server;
    private ActivityController<EarnBalanceActivity> controller;
    /**
     * 200 * 1024 = 204800 bytes, the size the row and the dialog must show as "200K" and the
     * length the downloaded file is compared against.
     */
    private final byte[] apk = new byte[200 * 1024];

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("data");
        Arrays.fill(apk, (byte) 7);
        Files.write(new File(data, "game.apk").toPath(), apk);
        Files.write(new File(data, "earn.json").toPath(), ("{\"items\":[{\"id\":31,\"type\":\"1\",\"url\":\"/ad/file/game.apk\","
                + "\"appName\":\"小游戏\",\"appIntro\":\"试玩三分钟\",\"appPackName\":\"com.example.game\",\"money\":20,\"repayType\":1}]}")
                .getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server pick a free port; baseUrl carries it into the system property
        // that tearDown clears.
        server = ReaderServer.start(0, data);
        System.setProperty("siglebook.server", server.baseUrl());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // The activity goes through pause, stop and destroy before the server stops.
        controller.pause().stop().destroy();
        server.stop();
        System.clearProperty("siglebook.server");
    }

    @Test
    public void appDownloadedFromTheWallShowsInTheDownloadManager() throws Exception {
        // Index 1 opens the wall on the tab whose list holds the app item.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EarnBalanceActivity.class).putExtra("index", 1);
        controller = Robolectric.buildActivity(EarnBalanceActivity.class, intent).setup();
        final EarnBalanceActivity activity = controller.get();
        TabIndicateViewPage tabs = (TabIndicateViewPage) activity.findViewById(R.id.act_book_category_viewpage);
        final ListView list = (ListView) tabs.getCurrView().getRootView().findViewById(AppResources.IdRes.earn_base_listview);
        // One app item in earn.json must yield three rows; the item is read at position 1.
        waitFor(() -> list.getCount() == 3);
        final TextView button = (TextView) row(list, 1).findViewById(AppResources.IdRes.item_download_btn);
        assertEquals(activity.getString(AppResources.StringRes.comm_install), button.getText().toString());
        // Formatting the size label with an empty argument gives the label text alone, and
        // removing it leaves just the size.
        assertEquals("200K", ((TextView) row(list, 1).findViewById(AppResources.IdRes.tv_apsize)).getText().toString()
                .replace(activity.getString(AppResources.StringRes.admodule_txt_app_size, ""), ""));

        // the button asks first, then downloads with progress until the package can be installed
        button.performClick();
        // Polls until the latest dialog is the confirm layout with a right button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(ResourceIds.IdRes.alert_right_btn) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(ResourceIds.IdRes.alert_msg_view)).getText().toString().contains("200K"));
        confirm.findViewById(ResourceIds.IdRes.alert_right_btn).performClick();
        // Looked up by the item's id, 31 in earn.json.
        final DownloadInfo info = DownloadManager.getInstance().findDownloadInfo("31");
        // Finishing alone is not enough; the button must also read install again before the file
        // length is checked.
        waitFor(() -> info.isFinished() && activity.getString(AppResources.StringRes.comm_install).equals(button.getText().toString()));
        assertEquals(apk.length, new File(info.getFilePath()).length());
        button.performClick();
        // The install intent must carry the APK MIME type and the downloaded file's path.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(info.getFilePath(), install.getData().getPath());

        // the title's right button opens the download manager, which lists the finished app
        activity.findViewById(ResourceIds.IdRes.common_wgt_title_right_view).performClick();
        Intent manager = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadManagerActivity.class.getName(), manager.getComponent().getClassName());
        DownloadManagerActivity screen = Robolectric.buildActivity(DownloadManagerActivity.class, manager).setup().get();
        final ExpandableDownloadAdapter adapter = (ExpandableDownloadAdapter)
                ((ExpandableListView) screen.findViewById(ResourceIds.IdRes.act_download_listview)).getExpandableListAdapter();
        // Only the children of group 1 in the manager's list are searched, matching the download
        // by id.
        waitFor(() -> {
            for (int i = 0; i < adapter.getChildrenCount(1); i++) {
                if (adapter.getChild(1, i).getId() == info.getId()) {
                    return true;
                }
            }
            return false;
        });
        assertTrue(info.getName().equals("小游戏"));

        // 4302, the app installed and its coins granted: the row shows it installed
        Message installed = Message.obtain();
        installed.what = 4302;
        // Carries appPackName from earn.json so the wall can match the message to the row.
        installed.obj = new AdClickItem(0, "com.example.game", 2, "");
        MessageCenter.sendMessage(installed);
        // After the message, the row must show installed, hide the download button and toast the
        // success text.
        waitFor(() -> row(list, 1).findViewById(AppResources.IdRes.tv_already_installed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(list, 1).findViewById(AppResources.IdRes.item_download_btn).getVisibility());
        assertEquals(activity.getString(AppResources.StringRes.comm_app_install_succees), ShadowToast.getTextOfLatestToast());
    }
}
