/*
 * Drives the bookshelf IndexActivity in Robolectric against a ReaderServer whose data folder each
 * test fills with book text and JSON files. The ChapterDownloadManager binder is registered for
 * bindService. setUp resets the BookshelfDataManager and UserBookManager singletons and shuts down
 * NovicePackManager, so a previous test's state is not reused. start() shelves the books, builds
 * the activity and waits until the service is bound and the adapter holds every shelf item plus
 * one. Helpers turn taps, long-press drags and pull-to-refresh into MotionEvents and advance the
 * main looper's clock. Tests then check shelf contents, dialogs found by tag, started activities,
 * toasts and notifications. tearDown destroys the activity and clears both system properties.
 */
package com.ixneren.reader.ui;

import static com.cysanor.common.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cysanor.common.ResourceIds;
import com.cysanor.common.utils.MessageCenter;
import com.ixneren.content.ChapterDownloadManager;
import com.ixneren.content.aidl.DownloadState;
import com.ixneren.reader.ui.util.AdShowRecord;
import com.ixneren.reader.ui.util.BookshelfDataManager;
import com.ixneren.reader.ui.util.VolumeManager;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.account.UserBookManager;
import com.ixneren.readerapi.beans.BaseBook;
import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.IBookbase.BookType;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yqxsdq.siglebook.R;
import com.yqxsdq.siglebook.server.ReaderServer;

import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

/** J3-J12: the bookshelf screen against the backend replacement, with the download service bound. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File data;
    private ReaderServer server;
    private BookshelfDataManager shelf;
    /**
     * Kept so tearDown can destroy the activity and tests can deliver new intents through it.
     */
    private ActivityController<IndexActivity> controller;
    private IndexActivity activity;

    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder("data");
        // Book 1 starts with two chapters; some tests add a third later to trigger an update.
        write("books/1.txt", "第1章 开始\n你好\n第2章 再见\n再见\n");
        server = ReaderServer.start(0, data);
        System.setProperty("siglebook.server", server.baseUrl());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Singletons outlive a test: start them from this test's storage.
        ReflectionHelpers.setStaticField(BookshelfDataManager.class, "instance", null);
        ReflectionHelpers.setStaticField(UserBookManager.class, "instance", null);
        // NovicePackManager is shut down rather than nulled, so its next use starts from this
        // test's data.
        NovicePackManager.getInstance().shutdown();
        Application app = RuntimeEnvironment.getApplication();
        // The binder is registered before any activity starts, so IndexActivity's bindService
        // reaches the real service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChapterDownloadManager.class),
                Robolectric.buildService(ChapterDownloadManager.class).create().get().onBind(new Intent()));
        // Fetched after the reset, so this is a fresh instance that reads this test's storage.
        shelf = BookshelfDataManager.getInstance();
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
        System.clearProperty("siglebook.server");
        System.clearProperty("siglebook.ads");
    }

    private void write(String name, String text) throws Exception {
        File file = new File(data, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static ShelfItemBook book(String id, BookType type) {
        ShelfItemBook book = new ShelfItemBook(type);
        book.setBookId(id);
        book.setName("书" + id);
        return book;
    }

    /** Puts the books on the shelf (last given first) and opens it. */
    private void start(ShelfItemBook... books) throws Exception {
        for (ShelfItemBook book : books) {
            shelf.addBook(book);
        }
        controller = Robolectric.buildActivity(IndexActivity.class).setup();
        activity = controller.get();
        // The adapter holds one item more than the shelf, the add cell. With an empty shelf, that
        // cell is item 0.
        waitFor(() -> activity.downloadService != null && activity.adapter.getCount() == shelf.getShelfItems().size() + 1);
    }


    private static void idle(long ms) {
        // idleFor moves the looper's fake clock forward, running every post due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(BaseBook item) {
        // The view is looked up from the item, and the position from that view, so the click
        // matches what a tap on that cell would report.
        View view = activity.gridView.getChildView(item);
        int position = activity.gridView.getPositionForView(view);
        activity.gridView.performItemClick(view, position, activity.gridView.getItemIdAtPosition(position));
        // The 300 ms idle lets the click's posted work, such as showing a dialog, run before the
        // test looks.
        idle(300);
    }

    private DialogFragment dialog(String tag) {
        // Fragment transactions commit on the main looper, so idling first makes a just-shown
        // dialog findable by its tag.
        idle(100);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void clickIn(String tag, int id) {
        dialog(tag).getView().findViewById(id).performClick();
        idle(300);
    }

    private String startedClass() {
        // getNextStartedActivity returns null if nothing was started, and the chained call then
        // throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Presses the item long, moves it to dx right of target's centre and lets it go. */
    private void drag(BaseBook item, BaseBook target, int dx) {
        int[] from = center(item), to = center(target);
        // Holding the press for 1 s of looper time lets the long-press timeout elapse, which
        // starts the drag.
        touch(activity.bookshelfLayout, MotionEvent.ACTION_DOWN, from[0], from[1]);
        idle(1000);
        touch(activity.bookshelfLayout, MotionEvent.ACTION_MOVE, to[0] + dx, to[1]);
        idle(1000);
        touch(activity.bookshelfLayout, MotionEvent.ACTION_UP, to[0] + dx, to[1]);
        idle(1000);
    }

    private int[] center(BaseBook item) {
        View view = activity.gridView.getChildView(item);
        int[] at = new int[2], layout = new int[2];
        view.getLocationInWindow(at);
        activity.bookshelfLayout.getLocationInWindow(layout);
        // Coordinates are made relative to bookshelfLayout because the events are dispatched to
        // it. Example: a 200×300 view at window (300,500) in a layout at (0,200) gives (300+100,
        // 500−200+150) = (400,450).
        return new int[]{at[0] - layout[0] + view.getWidth() / 2, at[1] - layout[1] + view.getHeight() / 2};
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with meta state 0. Only the action and position
        // vary between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Pulls the shelf down and waits for the update check to end. */
    private void pull() throws Exception {
        touch(activity.pullToRefreshGrid, MotionEvent.ACTION_DOWN, 50, 10);
        // The finger moves from y=10 to y=600, far enough down to pass the pull-to-refresh
        // threshold.
        for (int y : new int[]{30, 50, 600}) {
            touch(activity.pullToRefreshGrid, MotionEvent.ACTION_MOVE, 50, y);
        }
        touch(activity.pullToRefreshGrid, MotionEvent.ACTION_UP, 50, 600);
        // The grid must be refreshing right after release; the wait that follows covers the whole
        // update check.
        assertTrue(activity.pullToRefreshGrid.isRefreshing());
        waitFor(() -> !activity.pullToRefreshGrid.isRefreshing());
    }

    private void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no network: the active network info is set to null.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void shelfShowsBooksAndPullChecksForUpdates() throws Exception {
        // The group is created before start shelves the two books.
        shelf.createGroup(book("7", BookType.Type_Txt), book("8", BookType.Type_Txt));
        start(book("1", BookType.Type_IxneRen), book("2", BookType.Type_IxneRen));
        // With the last-given book first, positions 0 and 1 hold books 2 and 1, so position 2 is
        // the group created earlier.
        assertTrue(activity.adapter.getItem(2) instanceof ShelfGroup);
        // the top bar lies over the shelf; the grid starts below it
        View topBar = activity.findViewById(R.id.index_topbar);
        int[] grid = new int[2], bar = new int[2];
        activity.pullToRefreshGrid.getLocationInWindow(grid);
        topBar.getLocationInWindow(bar);
        assertTrue(grid[1] >= bar[1] + topBar.getHeight());
        // J3: the first pull records the catalog ("2" is not on the server), the next one finds a new chapter.
        pull();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.txt_update_complete)));
        // After the first pull, book 1's volumes are not marked red. Once the server's copy of
        // book 1 gains a third chapter, the next pull marks them red.
        assertFalse(VolumeManager.getInstance().getLocalVolumes("1").getIsRed());
        write("books/1.txt", "第1章 开始\n你好\n第2章 再见\n再见\n第3章 又见\n又见\n");
        pull();
        assertTrue(VolumeManager.getInstance().getLocalVolumes("1").getIsRed());
    }

    @Test
    public void timedUpdateCheckNotifiesUpdatedBooks() throws Exception {
        // The sync interval of 1 comes back through the start's version check, which gives the
        // one-minute timer.
        write("sync.json", "{\"shelf_sync_interval\":1}");
        write("books/2.txt", "第1章 开始\n你好\n");
        start(book("1", BookType.Type_IxneRen), book("2", BookType.Type_IxneRen));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The start's version check brings the 1-minute interval; the first check records the catalogs, nothing new.
        idle(1000);
        // Moving the clock on a full minute makes the first timed check run.
        idle(60_000);
        waitFor(() -> VolumeManager.getInstance().getLocalVolumes("1") != null && VolumeManager.getInstance().getLocalVolumes("2") != null);
        idle(100);
        // The first check only records the catalogs, so no notification has been posted yet.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        write("books/1.txt", "第1章 开始\n你好\n第2章 再见\n再见\n第3章 又见\n又见\n");
        idle(60_000);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification notice = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("《书1》有更新", notice.extras.getString(Notification.EXTRA_TEXT));
        // notification.number counts the books reported, one here.
        assertEquals(1, notice.number);
        write("books/1.txt", "第1章 开始\n你好\n");
        write("books/2.txt", "第1章 开始\n你好\n第2章 再见\n再见\n");
        // Book 1 drops back to one chapter and book 2 gains a second. The next check updates the
        // single notification: its number becomes 2, and its text lists 书2 before 书1.
        idle(60_000);
        waitFor(() -> shadowOf(nm).getAllNotifications().get(0).number == 2);
        assertEquals("《书2》《书1》有更新", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void tapOpensReaderOrExpiryOrUnusableDialog() throws Exception {
        ShelfItemBook store = book("1", BookType.Type_IxneRen), expired = book("9", BookType.Type_IxneRen);
        // A local txt book whose file path does not exist.
        ShelfItemBook txt = book("/no/such.txt", BookType.Type_Txt);
        start(store, expired, txt);
        click(store);
        assertEquals("com.ixneren.reader.ui.ReadActivity", startedClass());
        shelf.saveBookInfo(BookInfoMesg.fromJson(new JSONObject().put("bookId", "9").put("copyRightTime", "2020-01-01")));
        click(expired);
        clickIn("ConfirmDialog", ResourceIds.IdRes.alert_left_btn);
        waitFor(() -> !shelf.containsBook(expired));
        click(txt);
        // Tapping the missing txt book offers the dialog for deleting an unusable book.
        assertNotNull(dialog("UnusedBookDeleteDialog"));
    }

    @Test
    public void addCellOpensStoreImportAndWifi() throws Exception {
        start();
        BaseBook add = activity.adapter.getItem(0);
        click(add);
        clickIn("AddBookDialog", R.id.rv3_txt_goto_book_store);
        // The store choice opens the sliding menu's secondary menu instead of starting an
        // activity.
        assertTrue(activity.slidingMenu.isSecondaryMenuShowing());
        activity.slidingMenu.showContent();
        click(add);
        clickIn("AddBookDialog", R.id.rv3_txt_import_local_book);
        assertEquals(ImportLocalBookActivity.class.getName(), startedClass());
        click(add);
        clickIn("AddBookDialog", R.id.rv3_txt_wifi);
        assertEquals(WifiTranslateBookActivity.class.getName(), startedClass());
    }

    @Test
    public void selectModeDeletesWithAndWithoutCacheAndShowsDetails() throws Exception {
        ShelfItemBook a = book("1", BookType.Type_IxneRen), b = book("2", BookType.Type_IxneRen);
        for (String id : new String[]{"1", "2"}) {
            // Each book gets one empty chapter file, so a delete with the cache box ticked can be
            // told apart from one without it.
            Chapter.getChapterFile(id, "1").getParentFile().mkdirs();
            Chapter.getChapterFile(id, "1").createNewFile();
        }
        start(a, b);
        // A long press on the book itself, with no movement, enters select mode with that book
        // selected.
        drag(a, a, 0);
        assertTrue(activity.selectMode && TipUtils.isSelected(a));
        activity.findViewById(R.id.select_opt_detail).performClick();
        // The detail dialog's count reads 1/1 because one book is selected.
        assertEquals("1/1", ((TextView) dialog("BookDetailDialog").getView().findViewById(R.id.book_detail_count_tv)).getText());
        dialog("BookDetailDialog").dismiss();
        activity.findViewById(R.id.select_opt_delete).performClick();
        // Ticking the cache box makes the delete remove the chapter files as well. The second
        // delete below leaves book 2's file in place.
        clickIn("DeleteBookDialog", R.id.rv3_cb_delete_cache);
        clickIn("DeleteBookDialog", R.id.rv3_ok);
        waitFor(() -> !shelf.containsBook(a) && !activity.selectMode);
        assertFalse(Chapter.getChapterFile("1", "1").exists());
        drag(b, b, 0);
        activity.findViewById(R.id.select_opt_delete).performClick();
        clickIn("DeleteBookDialog", R.id.rv3_ok);
        waitFor(() -> !shelf.containsBook(b));
        assertTrue(Chapter.getChapterFile("2", "1").exists());
    }

    @Test
    public void detailsPagerKeepsOnlyThePagesNearTheCurrentOne() throws Exception {
        ShelfItemBook a = book("1", BookType.Type_IxneRen);
        start(a, book("2", BookType.Type_IxneRen), book("3", BookType.Type_IxneRen));
        drag(a, a, 0);
        // After this top-bar click, the detail dialog's pager holds all three shelf books.
        activity.findViewById(R.id.index_topbar_menu_left_tv).performClick();
        activity.findViewById(R.id.select_opt_detail).performClick();
        ViewPager pager = (ViewPager) dialog("BookDetailDialog").getView().findViewById(R.id.book_detail_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        idle(100);
        // the first page is two away: its view is gone
        assertEquals(2, pager.getChildCount());
    }

    @Test
    public void downloadByNetworkTypeAndBridgesGoThroughBoundService() throws Exception {
        ShelfItemBook a = book("1", BookType.Type_IxneRen);
        start(a);
        drag(a, a, 0);
        // With no active network, the download button shows only a toast.
        network(-1, 0);
        activity.findViewById(R.id.select_opt_download).performClick();
        assertEquals(activity.getString(R.string.txt_no_network_for_download), ShadowToast.getTextOfLatestToast());
        // On a GPRS mobile network, a ConfirmDialog asks first; its right button starts the
        // download.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS);
        activity.findViewById(R.id.select_opt_download).performClick();
        clickIn("ConfirmDialog", ResourceIds.IdRes.alert_right_btn);
        waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.txt_book_download_finish, "书1")));
        assertTrue(Chapter.getChapterFile("1", "2").exists());
        // J11: the static bridges reach the bound service.
        assertEquals(DownloadState.STATE_FINISHED, IndexActivity.getDownloadState("1").state);
        // Pausing a finished download returns -1.
        assertEquals(-1, IndexActivity.pauseDownload("1"));
        IndexActivity.removeDownload("1");
        assertEquals(DownloadState.STATE_NONE, IndexActivity.queryDownloadIndex("1"));
        // Book 3 has no file on the server, so it joins the shelf but its download ends as failed.
        IndexActivity.addShelfBook("3", "书3", null, "作者");
        waitFor(() -> shelf.getShelfBook("3") != null && IndexActivity.queryDownloadIndex("3") == DownloadState.STATE_FAILED);
    }

    @Test
    public void dragReordersGroupsAddsToGroupAndDragsOut() throws Exception {
        ShelfItemBook a = book("1", BookType.Type_Txt), b = book("2", BookType.Type_Txt), c = book("3", BookType.Type_Txt);
        start(a, b, c);
        // The shelf starts as [3, 2, 1]. Dropping 3 two fifths of a cell width to the right of 1's
        // centre moves it after 1, giving [2, 1, 3]. Dropping at a book's centre groups instead.
        drag(c, a, activity.gridView.getChildView(a).getWidth() * 2 / 5);
        assertEquals("[2, 1, 3]", ids(shelf.getShelfItems()));
        drag(b, a, 0);
        assertEquals("[G[2, 1], 3]", ids(shelf.getShelfItems()));
        // Dropping a book on the group puts it first inside that group.
        drag(c, activity.adapter.getItem(0), 0);
        assertEquals("[G[3, 2, 1]]", ids(shelf.getShelfItems()));
        click(activity.adapter.getItem(0));
        // onRemovedFromGroup is called directly for the group's first book, 3, which is then
        // placed on the shelf ahead of the group.
        new IndexDragCallback(activity).onRemovedFromGroup(activity.groupLayout.getShelfGroup().getData().get(0));
        assertEquals("[3, G[2, 1]]", ids(shelf.getShelfItems()));
    }

    /**
     * Formats the shelf as ids, with groups written as G[...]. For example, book 3 followed by a
     * group of 2 and 1 gives "[3, G[2, 1]]".
     */
    private static String ids(List<? extends BaseBook> items) {
        StringBuilder sb = new StringBuilder("[");
        for (BaseBook item : items) {
            // A length above 1 means something already follows the "[", so a separator is needed.
            sb.append(sb.length() > 1 ? ", " : "").append(item instanceof ShelfGroup
                    ? "G" + ids(((ShelfGroup) item).getData()) : ((ShelfItemBook) item).getBookId());
        }
        return sb.append("]").toString();
    }

    @Test
    public void backClosesGroupAndSelectModeThenExitDialogOrPressTwice() throws Exception {
        // The backend serves this exit alert, which the exit dialog shows on a back press.
        write("exit_alert.json", "{\"title\":\"别走\",\"content\":\"再看看\",\"rurl\":\"/store/index.html\"}");
        shelf.createGroup(book("7", BookType.Type_Txt), book("8", BookType.Type_Txt));
        start(book("1", BookType.Type_Txt));
        // Book 1 is item 0, so item 1 is the group; tapping it opens the group layout.
        click(activity.adapter.getItem(1));
        assertTrue(activity.groupLayout.isOpened());
        activity.onBackPressed();
        idle(500);
        assertFalse(activity.groupLayout.isShowing());
        activity.enterSelectMode();
        // With the group closed, back leaves select mode first.
        activity.onBackPressed();
        assertFalse(activity.selectMode);
        // The exit alert loads asynchronously; the back press waits for it so the dialog, not the
        // toast, appears.
        waitFor(() -> UserBookManager.getInstance().getExitAlertItem() != null);
        activity.onBackPressed();
        clickIn("ExitAlertDialog", R.id.dlg_exit_app_right_btn);
        assertEquals(CommonWebActivity.class.getName(), startedClass());
        // After release, back no longer shows the exit dialog. It shows the press-again toast, and
        // only a second press finishes the activity.
        UserBookManager.getInstance().release();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.txt_agin_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void novicePackPopupClaimsThePack() throws Exception {
        // The backend serves a novice pack with id 5, which brings up the popup after start.
        write("novice_pack.json", "{\"id\":5,\"content\":\"<p>新手礼包</p>\"}");
        start();
        waitFor(() -> activity.novicePackPopup != null && activity.novicePackPopup.isShowing());
        // Back closes the popup and leaves the activity running.
        activity.onBackPressed();
        assertFalse(activity.novicePackPopup.isShowing());
        // The claim button is pressed only after an account exists.
        waitFor(() -> AccountManager.getInstance().hasAccount());
        activity.novicePackPopup.getContentView().findViewById(R.id.btn_novice_pack_receive).performClick();
        waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A clean start: the start-up ad's picture is served by the backend and not cached yet. */
    private void serveStartupAd() throws Exception {
        String image = server.baseUrl() + "/ad/file/ad.png";
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(data, "ad.png"));
        // Both ImageLoader caches are cleared so the ad picture must be fetched from the server
        // again.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().getDiskCache().clear();
        write("ads.json", "[{\"slot\":9,\"id\":\"1\",\"type\":\"DM\",\"imageUrl\":\"" + image + "\"}]");
        // The siglebook.ads property points at this ads file; tearDown clears it.
        System.setProperty("siglebook.ads", new File(data, "ads.json").getPath());
    }

    @Test
    public void novicePackFetchErrorFallsBackToStartupAd() throws Exception {
        // The novice pack file holds malformed JSON, so its fetch fails and the start-up ad is
        // shown instead.
        write("novice_pack.json", "{");
        serveStartupAd();
        start();
        waitFor(() -> dialog("AdBannerDialog") != null);
    }

    @Test
    public void startupAdShowsOncePerDayThenFallsBack() throws Exception {
        serveStartupAd();
        start();
        waitFor(() -> dialog("AdBannerDialog") != null);
        clickIn("AdBannerDialog", ResourceIds.IdRes.alert_left_btn);
        assertNotNull(AdShowRecord.getInstance().getLastAdShowDate());
        // After the ad was shown today, a second request on the same day shows no dialog.
        activity.requestAdSlotNine();
        idle(300);
        assertNull(dialog("AdBannerDialog"));
    }

    @Test
    public void intentExtrasAndMessages() throws Exception {
        ShelfItemBook a = book("1", BookType.Type_IxneRen);
        start();
        // A 4197 message whose obj is book a is expected to produce the add-to-shelf toast naming
        // that book.
        MessageCenter.sendMessage(Message.obtain(null, 4197, 0, 0, a));
        idle(100);
        assertEquals(activity.getString(R.string.add_to_shelf_succ, "书1"), ShadowToast.getTextOfLatestToast());
        // A 4206 message with obj false is expected to produce the no-network toast.
        MessageCenter.sendMessage(Message.obtain(null, 4206, false));
        idle(100);
        assertEquals(activity.getString(ResourceIds.StringRes.txt_no_network), ShadowToast.getTextOfLatestToast());
        // The show_sub_menu extra set to "left" opens the left menu and not the secondary one.
        controller.newIntent(new Intent().putExtra("show_sub_menu", "left").putExtra("notify_key", "book_update"));
        idle(500);
        assertTrue(activity.slidingMenu.isMenuShowing() && !activity.slidingMenu.isSecondaryMenuShowing());
        // A show_url extra opens the secondary menu.
        controller.newIntent(new Intent().putExtra("show_url", server.baseUrl() + "/store/ranking.html"));
        idle(500);
        assertTrue(activity.slidingMenu.isSecondaryMenuShowing());
        // The server has recorded a report whose pft field is "2025".
        waitFor(() -> server.reports().stream().anyMatch(r -> "2025".equals(r.get("pft"))));
        // J13/J14 from the top bar: the left button toggles the left menu.
        activity.slidingMenu.showContent();
        activity.findViewById(R.id.index_topbar_menu_left_tv).performClick();
        assertTrue(activity.slidingMenu.isMenuShowing() && !activity.slidingMenu.isSecondaryMenuShowing());
    }
}
