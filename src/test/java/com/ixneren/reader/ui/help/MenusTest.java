/*
 * Exercises the left menu, the store tabs, the settings screen and sharing, each hosted in a plain
 * FragmentActivity against a ReaderServer that serves files from a temporary data folder. setUp
 * writes no files, so each test writes what it needs through write before the screen asks for it.
 * The server address and the ads file path reach the app through system properties. tearDown
 * clears those properties, stops the server and tears down the sidebar singleton. Waits use either
 * TestSupport.waitFor polling or idling the main looper.
 */
package com.ixneren.reader.ui.help;

import static com.cysanor.common.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanor.common.utils.MessageCenter;
import com.ixneren.reader.ui.SettingsActivity;
import com.ixneren.reader.ui.dialog.ShareDialog;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.PrefsStore;
import com.ixneren.reader.ui.util.ShareHelper;
import com.ixneren.reader.ui.util.SidebarModuleManager;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.SlideFrameModuleItem;
import com.ixneren.readerapi.network.UrlManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.yqxsdq.siglebook.R;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** J13 left menu, J14 store menu, J19 settings, J20 share; the menus hosted in a plain FragmentActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalApp.class)
public class MenusTest {
    /**
     * A fresh folder for each test, deleted by the rule afterwards, so files written by one test
     * never feed another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File data;
    private ReaderServer server;
    private ActivityController<FragmentActivity> host;

    @Before
    public void setUp() throws Exception {
        // The server is started on this folder, so files written into it later are seen by the
        // next request without a restart.
        data = tmp.newFolder("data");
        startServer();
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric reports no running tasks by default; this makes SettingsActivity the top
        // activity for any code that asks ActivityManager.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, SettingsActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    @After
    public void tearDown() {
        // The sidebar singleton is reached through getInstance and would otherwise carry its state
        // into the next test.
        host.destroy();
        SidebarModuleManager.getInstance().destroy();
        server.stop();
        System.clearProperty("siglebook.server");
        System.clearProperty("siglebook.ads");
    }

    /**
     * Port 0 is passed, so the real address is read back from baseUrl and republished each time
     * the server starts.
     */
    private void startServer() throws Exception {
        server = ReaderServer.start(0, data);
        System.setProperty("siglebook.server", server.baseUrl());
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }


    /**
     * Adds the fragment to the content view and runs the transaction at once, so getView is
     * non-null when this returns.
     */
    private <F extends Fragment> F host(F fragment) {
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.get().getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    /**
     * Returns null for an empty list, so the waitFor predicates can compare before anything has
     * loaded.
     */
    private static String moduleName(ListView list) {
        return list.getCount() == 0 ? null : ((SlideFrameModuleItem) list.getItemAtPosition(0)).getModename();
    }

    /**
     * Depth-first search that returns the first WebView found. A view that is not a ViewGroup
     * fails the loop test at once and yields null.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = findWebView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    @Test
    public void leftMenuModulesFromAssetsThenServerAndTapClearsRedDot() throws Exception {
        // With the server stopped, the sidebar fetch fails, so the first module shown, 帮助与反馈, has
        // to come from the bundled list.
        server.stop();
        SlideMenuFragment menu = host(new SlideMenuFragment());
        final ListView list = (ListView) menu.getView().findViewById(R.id.slide_ad_list_content);
        waitFor(() -> "帮助与反馈".equals(moduleName(list)));

        // The server comes back with a newer module list; a refresh after the failed fetch reaches it.
        startServer();
        String url = server.baseUrl() + "/store/circle.html";
        // The file is written after the restart but before the refresh. Its is_read value of 1 is
        // what makes the red tip visible on the row below.
        write("sidebar.json", "{\"sidebarVersion\":2,\"list\":[{\"id\":7,\"modename\":\"书友圈\",\"modedesc\":\"\","
                + "\"modetips\":\"\",\"url\":\"" + url + "\",\"imgurl\":\"\",\"is_read\":1}]}");
        SidebarModuleManager.getInstance().requestRefresh();
        waitFor(() -> "书友圈".equals(moduleName(list)));

        // A detached row from the adapter is enough to test the click. Its tip flips to INVISIBLE,
        // and is_read 0 is saved together with the sidebar version and the module id.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_tip).getVisibility());
        row.performClick();
        assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_tip).getVisibility());
        assertTrue(PrefsStore.getString("app_read_onclick_status").contains("{\"sidebarVersion\":2,\"is_read\":0,\"id\":7}"));
        // The click also starts a screen that carries the module URL as its url extra.
        assertEquals(url, shadowOf(host.get()).getNextStartedActivity().getStringExtra("url"));

        // The user area opens the account centre, passed as show_url rather than url.
        menu.getView().findViewById(R.id.v_user).performClick();
        assertEquals(UrlManager.getAccountCenterUrl(), shadowOf(host.get()).getNextStartedActivity().getStringExtra("show_url"));
    }

    @Test
    public void storeTabsLoadPagesAndDeepLinkSelectsTab() throws Exception {
        // Slot 13 is the banner slot the store asks for. The image URL points at the test server,
        // and siglebook.ads tells the app where this file lives.
        write("ads.json", "[{\"slot\":13,\"id\":\"1\",\"imageUrl\":\"" + server.baseUrl() + "/ad.png\"}]");
        System.setProperty("siglebook.ads", new File(data, "ads.json").getPath());
        BookStoreFragment store = host(new BookStoreFragment());
        View root = store.getView();
        // Idling runs the posted work that loads the first page and places the banner.
        shadowOf(Looper.getMainLooper()).idle();
        // The store asks for its banner (slot 13) and puts it over the pages.
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.index_group_view)).getChildCount());
        WebView web = findWebView(root);
        TextView title = (TextView) root.findViewById(R.id.common_wgt_title_title_view);
        assertTrue(UrlManager.isBookStoreIndexUrl(shadowOf(web).getLastLoadedUrl()));
        // The store asked for an account on first use; page URLs carry its uid from then on.
        waitFor(() -> AccountManager.getInstance().hasAccount());

        // A tab click both loads its page into the same WebView and sets the title bar text.
        root.findViewById(R.id.btn_paihang).performClick();
        assertEquals(UrlManager.getRankingUrl(), shadowOf(web).getLastLoadedUrl());
        assertEquals("排行", title.getText().toString());

        // A deep link to the limit-free page selects its tab and clears the tab's "new" mark.
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_xm_tip).getVisibility());
        // The extra from=push parameter must pass through unchanged, yet the page still counts as
        // the limit-free tab.
        String deepLink = UrlManager.getLimitFreeUrl() + "&from=push";
        store.loadUrl(deepLink);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(deepLink, shadowOf(web).getLastLoadedUrl());
        assertTrue(root.findViewById(R.id.btn_mianfei).isSelected());
        assertEquals(View.GONE, root.findViewById(R.id.iv_xm_tip).getVisibility());

        // After an avatar change (4107) the account centre reloads with the modify flag.
        store.loadUrl(UrlManager.getAccountCenterUrl());
        // Message 4107 goes out through MessageCenter and is handled on the main looper, hence the
        // idle before checking.
        MessageCenter.sendMessage(Message.obtain(null, 4107));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UrlManager.getAccountCenterUrl() + "&modifyImgFlag=1", shadowOf(web).getLastLoadedUrl());
        assertEquals("账户中心", title.getText().toString());
    }

    @Test
    public void settingsFromLeftMenuChecksVersion() throws Exception {
        // A versionCode of 1 in version.json leads to the toast saying the current version is the
        // newest.
        write("version.json", "{\"versionCode\":1,\"versionName\":\"1.0\"}");
        SlideMenuFragment menu = host(new SlideMenuFragment());
        menu.getView().findViewById(R.id.v_system_setting).performClick();
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        // The settings screen is built from the intent the menu click produced, so any extras the
        // menu adds reach it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        settings.findViewById(R.id.v_check_version).performClick();
        String newest = settings.getString(com.cysanor.common.ResourceIds.StringRes.cmmn_is_new_version);
        // The check answers with a toast some time after the click, so the test polls for the
        // text.
        waitFor(() -> newest.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareGoesToChooserAndListenerIsTold() throws Exception {
        ShelfItemBook book = new ShelfItemBook();
        book.setBookId("b1");
        book.setName("三体");
        // Array slots let the anonymous listener hand back the platform and the status code, since
        // captured locals can't be reassigned.
        final Object[] told = new Object[2];
        new ShareHelper(host.get()).share(book, null, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
                told[0] = platform;
                told[1] = stCode;
            }
        });
        // Idling lets ShareHelper show ShareDialog, which is then found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ShareDialog dialog = (ShareDialog) host.get().getSupportFragmentManager().findFragmentByTag("ShareDialog");
        dialog.getView().findViewById(R.id.txt_big_share_qq).performClick();

        // QQ is not opened directly. The tap starts a system chooser that wraps an ACTION_SEND
        // intent carrying the book name and its detail URL.
        Intent chooser = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("推荐一本好书《三体》：" + UrlManager.getBookDetailUrl("b1"), send.getStringExtra(Intent.EXTRA_TEXT));
        // The listener still reports QQ with status 200.
        assertEquals(SHARE_MEDIA.QQ, told[0]);
        assertEquals(200, told[1]);
    }
}
