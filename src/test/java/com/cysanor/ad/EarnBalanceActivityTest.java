/*
 * Robolectric tests of the earn-balance ad wall against a local ReaderServer whose earn.json the
 * tests write. The first test signs in and taps an ad across the tabs, then checks the sign-in
 * mark drawn on the calendar of a second activity. The second test starts offline and checks that
 * a page whose load failed loads again when it is shown again. Every activity is built through
 * open, which records its controller so tearDown can destroy them all before stopping the server.
 * row and waitFor are package-level helpers that AdWallDownloadTest reuses.
 */
package com.cysanor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanor.common.TestApp;
import com.cysanor.common.view.BasePageView;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** J33: the earn-balance ad wall against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EarnBalanceActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private ReaderServer server;
    private File data;
    /**
     * Controllers of every activity opened in a test; tearDown destroys each one.
     */
    private final List<ActivityController<EarnBalanceActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder("data");
        // only the daily-welfare tab has an ad; the app tab shows the sign-in page
        Files.write(new File(data, "earn.json").toPath(), ("{\"signCoins\":10,\"footer\":\"铜币可用于购买章节\",\"items\":["
                + "{\"id\":7,\"type\":\"2\",\"url\":\"http://ad.example/page7\",\"money\":5,\"repayType\":1}]}")
                .getBytes(StandardCharsets.UTF_8));
        server = ReaderServer.start(0, data);
        System.setProperty("siglebook.server", server.baseUrl());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        for (ActivityController<EarnBalanceActivity> c : opened) {
            c.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("siglebook.server");
    }

    @Test
    public void tabsLoadAdOpensAndSignInShowsOnTheCalendar() throws Exception {
        // Index 1 opens the wall on the tab with the sign-in button.
        EarnBalanceActivity activity = open(1);
        final TabIndicateViewPage tabs = (TabIndicateViewPage) activity.findViewById(R.id.act_book_category_viewpage);
        final BasePageView appPage = tabs.getCurrView();
        final TextView signIn = (TextView) appPage.getRootView().findViewById(AppResources.IdRes.btn_singn_in_compensation);
        // The sign-in button appears only after the page's load completes, hence the wait.
        waitFor(() -> signIn.getVisibility() == View.VISIBLE);
        assertTrue(signIn.isEnabled());

        // second tab: its list loads; a tap opens the ad's page and earns the coins once
        tab(tabs, activity.getString(AppResources.StringRes.admodule_txt_daily_welfare)).performClick();
        final BasePageView normalPage = tabs.getCurrView();
        final ListView list = (ListView) normalPage.getRootView().findViewById(AppResources.IdRes.earn_base_listview);
        // The single type "2" item must produce three rows, with the item at position 1.
        waitFor(() -> list.getCount() == 3);
        row(list, 1).performClick();
        // The tap must start an activity whose data is the item's url.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://ad.example/page7", page.getDataString());
        // 5 is the item's money, so the row must show the earned text formatted with 5.
        final String earned = activity.getString(AppResources.StringRes.admodule_txt_onclick_earn_normal2, 5);
        waitFor(() -> earned.equals(((TextView) row(list, 1).findViewById(AppResources.IdRes.tv_earn_feeds_desc)).getText().toString()));
        assertEquals(activity.getString(AppResources.StringRes.admodule_txt_make_tongbi, 5), ShadowToast.getTextOfLatestToast());

        // sign in on the first tab
        tab(tabs, activity.getString(AppResources.StringRes.admodule_txt_a_key_award)).performClick();
        // signIn was found on the app page before the tab switch, so the same view is clicked
        // after switching back.
        signIn.performClick();
        waitFor(() -> !signIn.isEnabled());
        assertEquals(activity.getString(AppResources.StringRes.admodule_txt_singn_2), signIn.getText().toString());

        // the wall opened again on the daily-welfare tab: the calendar marks today as signed
        EarnBalanceActivity again = open(2);
        View header = ((TabIndicateViewPage) again.findViewById(R.id.act_book_category_viewpage)).getCurrView().getRootView();
        final View head = header.findViewById(AppResources.IdRes.rl_head);
        waitFor(() -> head.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) header.findViewById(AppResources.IdRes.tv_tip_content)).getText().toString().contains("已签到1天"));
        header.findViewById(AppResources.IdRes.ivbtn_calender).performClick();
        View calendar = header.findViewById(AppResources.IdRes.monthDateView);
        // The calendar is measured and laid out at 700 x 500 by hand so it can be drawn into a
        // bitmap of the same size.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 700, 500);
        Bitmap bitmap = Bitmap.createBitmap(700, 500, Bitmap.Config.ARGB_8888);
        calendar.draw(new Canvas(bitmap));

        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月",
                ((TextView) header.findViewById(AppResources.IdRes.tv_data)).getText().toString());
        // Zero-based day of month in 7 columns of 100 px, e.g. the 10th gives day 9, column 9 % 7
        // = 2 and row 9 / 7 = 1.
        int day = now.get(Calendar.DAY_OF_MONTH) - 1;
        // 500 px holds five rows of 100 px; a 28-day month fills only four rows, so each row is
        // 125 px.
        int cellHeight = now.getActualMaximum(Calendar.DAY_OF_MONTH) == 28 ? 125 : 100;
        // the success icon sits at 20% / 25% of the day's cell
        int pixel = bitmap.getPixel(day % 7 * 100 + 20 + 6, day / 7 * cellHeight + cellHeight / 4 + 6);
        // An exact ARGB match, so the sample point must fall on a solid part of the icon.
        assertEquals(0xFF43A047, pixel);
    }

    @Test
    public void aFailedLoadIsTriedAgainWhenThePageShowsAgain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network opens the wall offline; the saved info is restored later in the
        // test.
        shadowOf(cm).setActiveNetworkInfo(null);
        EarnBalanceActivity activity = open(1);
        // The failed load must already have shown the network-error toast when setup returns.
        assertEquals(activity.getString(AppResources.StringRes.comm_net_error), ShadowToast.getTextOfLatestToast());
        TabIndicateViewPage tabs = (TabIndicateViewPage) activity.findViewById(R.id.act_book_category_viewpage);
        View page = tabs.getCurrView().getRootView();
        final View signIn = page.findViewById(AppResources.IdRes.btn_singn_in_compensation);
        final ListView list = (ListView) page.findViewById(AppResources.IdRes.earn_base_listview);
        String app = activity.getString(AppResources.StringRes.admodule_txt_a_key_award);
        String daily = activity.getString(AppResources.StringRes.admodule_txt_daily_welfare);

        // online again: the page loads when shown again; the server has nothing of its type (sign-in page)
        shadowOf(cm).setActiveNetworkInfo(online);
        // Leaving the tab and returning shows the page again, which must start the retry.
        tab(tabs, daily).performClick();
        tab(tabs, app).performClick();
        waitFor(() -> signIn.getVisibility() == View.VISIBLE);

        // that answer did not end the loading either: an item of its type shows on the next visit
        Files.write(new File(data, "earn.json").toPath(), ("{\"items\":[{\"id\":8,\"type\":\"1\",\"url\":\"http://ad.example/app8\","
                + "\"appName\":\"游戏\",\"money\":20,\"repayType\":1}]}").getBytes(StandardCharsets.UTF_8));
        tab(tabs, daily).performClick();
        tab(tabs, app).performClick();
        // The list must become visible with three rows, showing that the earlier answer with no
        // item of this type left the page able to load.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 3);
    }

    private EarnBalanceActivity open(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EarnBalanceActivity.class).putExtra("index", index);
        ActivityController<EarnBalanceActivity> controller = Robolectric.buildActivity(EarnBalanceActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static View tab(TabIndicateViewPage tabs, String title) {
        // The tab strip is the first child of TabIndicateViewPage; tabs are matched by exact title
        // text.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View v = strip.getChildAt(i);
            if (v instanceof TextView && title.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        // The failure names the missing title in the test report.
        throw new AssertionError("no tab " + title);
    }

    /** Lays the list out and returns the row at the position. */
    static View row(ListView list, int position) {
        // Measuring and laying out at 480 x 1600 makes the list create its visible children; a
        // position outside that height gets a null child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Converts the adapter position to a child index, since children start at the first
        // visible position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline of 10000 ms of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the main looper runs the callbacks posted to it, so background results
            // delivered there are handled between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Fails only after the deadline; otherwise it sleeps 20 ms so background work such as
            // server requests can progress.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
