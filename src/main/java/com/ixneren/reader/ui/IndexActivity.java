/*
 * Runs the bookshelf home screen: a pull-to-refresh grid of shelf items, an optional group view, a
 * manage mode for selecting books, two sliding menus, and static bridges to a bound download
 * service. onCreate only sets the layout and the handler. The first onResume calls initialize,
 * which sets created, builds the views, binds the service, registers receivers and starts the
 * shelf load; most methods do nothing until then. Background events arrive as MessageCenter
 * messages on ActivityHandler, which redraws the grid and group view and updates the tips.
 * shelfItems is the shelf copy shared by the adapter and the selection helpers, and the static
 * instance links the bridges to the live activity.
 */
package com.ixneren.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.content.ChapterDownloadManager;
import com.ixneren.content.aidl.DownloadState;
import com.ixneren.content.aidl.DownloadTask;
import com.ixneren.content.aidl.IDownloadService;
import com.ixneren.generalize.AdLoader;
import com.ixneren.generalize.AdManager;
import com.ixneren.generalize.model.AdInfo;
import com.ixneren.reader.ui.dialog.AddBookDialog;
import com.ixneren.reader.ui.dialog.AdBannerDialog;
import com.ixneren.reader.ui.dialog.DeleteBookDialog;
import com.ixneren.reader.ui.dialog.ExitAlertDialog;
import com.ixneren.reader.ui.dialog.UnusedBookDeleteDialog;
import com.ixneren.reader.ui.help.BookStoreFragment;
import com.ixneren.reader.ui.help.SlideMenuFragment;
import com.ixneren.reader.ui.util.AdShowRecord;
import com.ixneren.reader.ui.util.BookshelfDataManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ShareHelper;
import com.ixneren.reader.ui.util.ShelfStatistics;
import com.ixneren.reader.ui.util.SidebarModuleManager;
import com.ixneren.reader.ui.util.UpdateNotifier;
import com.ixneren.reader.ui.view.ShelfGroupLayout;
import com.ixneren.reader.ui.view.drag.BookCoverRenderer;
import com.ixneren.reader.ui.view.drag.BookshelfAdapter;
import com.ixneren.reader.ui.view.drag.BookshelfGridView;
import com.ixneren.reader.ui.view.drag.BookshelfItemDragListener;
import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.reader.ui.view.drag.BookshelfLayout;
import com.ixneren.reader.ui.widget.IndexHeaderView;
import com.ixneren.reader.ui.widget.IndexSelectOptWidget;
import com.ixneren.reader.ui.widget.NovicePackPopup;
import com.ixneren.readerapi.beans.BaseBook;
import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.ExitAlertItem;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.NovicePackInfo;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.account.ApiRequestManager;
import com.ixneren.readerapi.account.UserBookManager;
import com.ixneren.readerapi.helper.BookAuthChecker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBookShelfGridView;
import com.cysanor.common.CommonApp;
import com.cysanor.common.dialog.ConfirmDialog;
import com.cysanor.common.display.DisplayController;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.upgrade.UpgradeChecker;
import com.cysanor.common.utils.ActivityUtils;
import com.cysanor.common.utils.BitmapUtils;
import com.cysanor.common.utils.DateCompareUtils;
import com.cysanor.common.utils.DateUtils;
import com.cysanor.common.utils.ImageCacheUtils;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.ToastUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.yqxsdq.siglebook.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IndexActivity extends SlidingFragmentActivity implements View.OnClickListener,
        AdManager.GeneralizeListener, NovicePackManager.NovicePackListener {
    /**
     * Static handle to the live activity, set in onCreate and cleared first thing in onDestroy;
     * the static bridge methods forward to it and return their fallback value while it is null.
     */
    private static IndexActivity instance;
    static final String TAG = IndexActivity.class.getSimpleName();

    /**
     * 首页消息处理Handler，运行在主线程，以软引用持有IndexActivity
     */
    static class ActivityHandler extends Handler {
        /**
         * If the activity has been garbage-collected, get() returns null and handleMessage drops
         * the message.
         */
        private SoftReference<IndexActivity> activityRef;

        public ActivityHandler(IndexActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IndexActivity activity = null;
            if (activityRef != null)
                activity = activityRef.get();
            // Messages are dropped until initialize has run, because the views, adapter and data
            // manager the cases use are only assigned there.
            if (activity == null || !activity.created)
                return;

            switch (msg.what) {
                case 4097:
                    LogUtils.debug("shelf_dev", "接收到更新消息");
                    // 4097 refreshes the menu tips unless AdShowRecord reports them suppressed;
                    // 4098 refreshes the account first and then always refreshes the tips.
                    if (!AdShowRecord.getInstance().isTipSuppressed())
                        activity.refreshTipVisibility();
                    break;
                case 4098:
                    GlobalApp.getInstance().refreshAccount();
                    activity.refreshTipVisibility();
                    break;
                case 4100:
                    // While a drag is in progress neither container is touched; otherwise the grid
                    // is redrawn and, if the group view is open, it is refreshed too. 4100, 4101
                    // and 4103 share this step.
                    if (!activity.bookshelfLayout.isDragging()) {
                        activity.adapter.notifyDataSetChanged();
                        if (activity.groupLayout != null && activity.groupLayout.isShowing())
                            activity.groupLayout.refresh();
                    }
                    break;
                case 4101:
                    if (!activity.bookshelfLayout.isDragging()) {
                        activity.adapter.notifyDataSetChanged();
                        if (activity.groupLayout != null && activity.groupLayout.isShowing())
                            activity.groupLayout.refresh();
                    }
                    break;
                case 4102: {// 下载完成
                    // Handler.removeMessages matches obj by reference, so this drops only other
                    // queued 4102 messages posted with this same array instance, not ones carrying
                    // equal but separate arrays.
                    removeMessages(4102, msg.obj);
                    String[] args = (String[]) msg.obj;
                    // The payload must be a two-element array of book id then book name; a null or
                    // differently sized array is ignored.
                    if (args != null && args.length == 2)
                        activity.onDownloadFinished(args[0], args[1]);
                    break;
                }
                case 4103: {
                    // Here the payload must be a String array with at least two entries; only the
                    // second is read, and it is shown as a toast.
                    String[] args = (String[]) msg.obj;
                    ToastUtils.show(args[1]);
                    if (!activity.bookshelfLayout.isDragging()) {
                        activity.adapter.notifyDataSetChanged();
                        if (activity.groupLayout != null && activity.groupLayout.isShowing())
                            activity.groupLayout.refresh();
                    }
                    break;
                }
                case 4104:
                case 4105:
                    // 4104 and 4105 are handled identically: the request manager is reset and the
                    // user's book data refreshed.
                    ApiRequestManager.getInstance().reset();
                    UserBookManager.getInstance().refresh();
                    break;
                case 4197:// 加入书架
                    ShelfItemBook bookItem = (ShelfItemBook) msg.obj;
                    // The success toast appears only for non-gift books and only when arg1 is 0;
                    // the shelf is refreshed in every case, including a null payload.
                    if (bookItem != null && bookItem.getBookType() != IBookbase.BookType.Type_Gift) {
                        if (msg.arg1 == 0)
                            ToastUtils.show(activity.getString(R.string.add_to_shelf_succ, bookItem.getName()));
                    }
                    activity.refreshShelf();
                    break;
                case 4199:
                    activity.reloadShelf();
                    break;
                case 4202:
                case 4210:
                    // 4202 and 4210 close the loading spinner, finish an active pull-to-refresh
                    // with a toast, and always redraw the grid and open group, even during a drag;
                    // 4203 and 4204 below do the same without the redraw.
                    activity.dismissLoading();
                    if (activity.pullToRefreshGrid.isRefreshing()) {
                        ToastUtils.show(activity.getResources().getString(R.string.txt_update_complete));
                        activity.pullToRefreshGrid.onRefreshComplete();
                    }
                    activity.adapter.notifyDataSetChanged();
                    if (activity.groupLayout != null && activity.groupLayout.isShowing())
                        activity.groupLayout.refresh();
                    break;
                case 4203:
                case 4204:
                    activity.dismissLoading();
                    if (activity.pullToRefreshGrid.isRefreshing()) {
                        ToastUtils.show(activity.getResources().getString(R.string.txt_update_complete));
                        activity.pullToRefreshGrid.onRefreshComplete();
                    }
                    break;
                case 4206:// 网络状态
                    // The payload must be a Boolean; a null obj would throw on unboxing.
                    boolean connected = (Boolean) msg.obj;
                    if (connected) {
                        GlobalApp.getInstance().onNetConnected(activity);
                    } else {
                        GlobalApp.getInstance().onNetDisconnected(activity);
                    }
                    break;
                case 4209:
                    AdShowRecord.getInstance().setLastTipTime(0L);
                    break;
                case 4217:
                    activity.refreshShelf();
                    break;
                case 4222:
                    activity.refreshTipVisibility();
                    break;
                case 4223:
                    activity.refreshTipVisibility();
                    break;
                case 4227: {
                    String notifyContent = (String) msg.obj;
                    // The text comes from obj, and arg1 is passed through unchanged as the last
                    // argument.
                    UpdateNotifier.showUpdateNotice(activity,
                            activity.getResources().getString(R.string.txt_book_update_yes),
                            notifyContent, msg.arg1);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Same as the three-argument form with neither extra set.
     */
    public static Intent createIntent(Context context) {
        return createIntent(context, null, null);
    }

    public static Intent createIntent(Context context, String subMenuName, String url) {
        Intent intent = new Intent(context, IndexActivity.class);
        // NEW_TASK allows starting from a non-activity context; CLEAR_TOP removes activities
        // stacked above an existing instance in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Extras are added only when non-empty, so readers see them absent rather than empty.
        if (!TextUtils.isEmpty(subMenuName))
            intent.putExtra("show_sub_menu", subMenuName);
        if (!TextUtils.isEmpty(url))
            intent.putExtra("show_url", url);
        return intent;
    }

    /**
     * The static bridges below let code without a reference to this activity reach the bound
     * download service or the shelf; each returns a fallback (-1, 0 or null) when no instance is
     * alive.
     */
    public static int queryDownloadIndex(String bookId) {
        if (instance != null)
            return instance.queryDownloadIndexRemote(bookId);
        return -1;
    }

    public static int addShelfBook(String bookId, String bookName, String chapterId, String authorName) {
        if (instance != null)
            return instance.insertShelfBook(bookId, bookName, chapterId, authorName);
        return -1;
    }

    /**
     * Unlike the other bridges, the fallback here is 0, the same value enqueueDownloadTask returns
     * after handing the task on.
     */
    public static int addDownloadTask(DownloadTask task) {
        if (instance != null)
            return instance.enqueueDownloadTask(task);
        return 0;
    }

    public static int pauseDownload(String bookId) {
        LogUtils.info("DownloadSerivce", "jsPauseDownload:" + bookId);
        if (instance != null)
            return instance.pauseDownloadRemote(bookId);
        return -1;
    }

    public static int resumeDownload(String bookId) {
        LogUtils.info("DownloadSerivce", "jsResumeDownload:" + bookId);
        if (instance != null)
            return instance.resumeDownloadRemote(bookId);
        return -1;
    }

    public static DownloadState getDownloadState(String bookId) {
        if (instance != null)
            return instance.getDownloadStateRemote(bookId);
        return null;
    }

    public static int removeDownload(String bookId) {
        if (instance != null)
            return instance.removeDownloadRemote(bookId);
        return -1;
    }

    private View topBar;// 顶部菜单栏
    private TextView leftMenuText;// 头部左边文Tv
    private ImageView searchButton;// 头部搜索按钮
    private TextView rightMenuText;// 头部右边文Tv
    private View leftTip, rightTip;// 菜单提示标志

    SlidingMenu slidingMenu;// 侧边栏
    private SlideMenuFragment leftMenuFragment;// 左侧边栏Fragment
    BookStoreFragment rightMenuFragment;// 右侧边栏Fragment

    /**
     * Created in onCreate, registered with MessageCenter in initialize and removed from it in
     * onDestroy; it also carries the delayed intent task and the cleanup task.
     */
    ActivityHandler handler;

    BookshelfLayout bookshelfLayout;
    PullToRefreshBookShelfGridView pullToRefreshGrid;// 网格容器
    BookshelfGridView gridView;// 网格控件
    private IndexHeaderView headerView;// 作为gridView的Header
    BookshelfAdapter adapter;
    ShelfGroupLayout groupLayout;// 分组容器
    private IndexSelectOptWidget selectOptWidget;// 管理模式下的选项菜单

    private ShareHelper shareHelper;

    /**
     * Every remote call below checks this for null and returns its fallback value instead, so
     * calls made before a binder is available do nothing.
     */
    IDownloadService downloadService;

    private BroadcastReceiver messageReceiver;// 消息广播接收器
    private NetStateBroadcastReceiver netStateReceiver;// 网络状态广播接收器

    BookshelfDataManager bookshelfData;// 书架数据管理
    /**
     * Built in initialize around the shared shelf data and used to open books; released and nulled
     * in onDestroy. Selection and tip state are read through TipUtils' static methods instead.
     */
    TipUtils shelfManager;

    /**
     * The activity's own copy of the shelf items, handed to the adapter by reference; refreshShelf
     * and reloadShelf rebuild it from bookshelfData, and the selection helpers lock on it while
     * iterating.
     */
    final List<BaseBook> shelfItems = new ArrayList<>();
    /**
     * Pixel value of 20dp, computed in initialize.
     */
    int scrollStep = 0;
    boolean selectMode = false;// 是否是管理模式
    boolean hasPendingUpdate = false;
    private boolean firstLoad = true;

    /**
     * Time of the first Back press of a pending exit; 0 means none is pending.
     */
    private long lastBackPressTime;// 上一次点击回退键的时间
    boolean isPaused = false;
    boolean isFinishingFlag = false;

    private AdInfo pendingAd;// 等待显示的广告
    private String adSlotKey;// 广告请求key

    NovicePackPopup novicePackPopup;// 新手礼包弹框
    /**
     * False until the first onResume runs initialize; most methods return early while it is false
     * because the views and managers are not yet set up.
     */
    private boolean created = false;// 是否已初始化完成

    /**
     * Holds whatever AdLoader returns when ad slot 10 loads.
     */
    Object adView;// 广告视图

    /**
     * These listener objects receive this activity at construction and are created with the
     * instance, before onCreate runs.
     */
    private ServiceConnection serviceConnection = new IndexServiceConnection(this);

    DeleteBookDialog.DeleteConfirmListener deleteListener = new IndexDeleteListener(this);

    private AdapterView.OnItemLongClickListener itemLongClickListener = new IndexItemLongClickListener(this);

    private AdapterView.OnItemClickListener itemClickListener = new IndexItemClickListener(this);

    private BookshelfItemDragListener dragListener = new IndexDragCallback(this);

    AddBookDialog.OnAddBookListener addBookListener = new IndexAddBookListener(this);

    private SocializeListeners.SnsPostListener shareListener = new IndexShareResultListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any setup, so the static bridges route here at once; the download calls still
        // return their fallbacks until the service is bound in initialize.
        instance = this;

        setContentView(R.layout.act_index_layout);

        topBar = findViewById(R.id.index_topbar);
        ActivityUtils.fitStatusBar(topBar, IndexActivity.this);

        // Only the layout, the sliding menu contents and the handler are prepared here; the rest
        // waits for initialize on the first onResume.
        slidingMenu = getSlidingMenu();
        slidingMenu.setSecondaryMenu(R.layout.right_menu_layout);
        setBehindContentView(R.layout.left_menu_layout);
        // created stays false so the handler and UI methods ignore calls until initialize.
        created = false;
        handler = new ActivityHandler(this);
    }

    /**
     * 请求第9号广告位数据
     */
    final void requestAdSlotNine() {
        // Each request overwrites adSlotKey, so onGeneralizeLoaded accepts results only from the
        // most recent request, whichever slot it was for.
        adSlotKey = AdManager.getInstance().requestAds(new int[]{9});
    }

    /**
     * 请求第10号广告位数据
     */
    final void requestAdSlotTen() {
        adSlotKey = AdManager.getInstance().requestAds(new int[]{10});
    }

    private void initialize() {
        // Set first so that refreshTipVisibility, handleIntent and the handler cases, all guarded
        // by it, work once their views exist later in this method; all of these run on the main
        // thread, so no handler message interleaves before initViews finishes.
        created = true;
        bookshelfData = BookshelfDataManager.getInstance();
        shelfManager = new TipUtils(this, bookshelfData);

        GlobalApp.getInstance().init(this, false);
        // 静默检查新版本，同时取同步配置（书架更新检查的间隔）；结果是消息 4097/4098
        UpgradeChecker.getInstance().checkNewVersion(true);
        AdManager.getInstance().addListener(this);
        NovicePackManager.getInstance().addListener(this);
        // Request code 100 ties this to onFailed, which requests ad slot 9 when a request with
        // that code fails.
        NovicePackManager.getInstance().postRequest(100, 0);

        // Adding 0.5 before the int cast rounds to the nearest pixel: density 2.0 gives 40.5,
        // stored as 40; density 1.5 gives 30.5, stored as 30; density 0.75 gives 15.5, stored as
        // 15.
        scrollStep = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);// 20dp

        // Binding is asynchronous, so the service is not available during the rest of this method;
        // the bridges return their fallbacks until it is.
        bindDownloadService();
        initViews();
        initSlidingMenu();
        refreshTipVisibility();

        // Registered before loadShelfData starts, so messages the load posts through MessageCenter
        // already have this handler as a receiver.
        MessageCenter.addHandler(handler);// 加入消息接收器中
        // The spinner is dismissed later by refreshShelf, reloadShelf or the handler's 4202-4204
        // and 4210 cases.
        showLoading(getString(R.string.txt_loading));

        bookshelfData.loadShelfData();// 加载书架数据

        // This call depends on created already being true; the launch intent is handled here
        // rather than in onCreate.
        handleIntent(getIntent());

        // Both receivers registered here are unregistered in onDestroy, which checks each for
        // null.
        messageReceiver = new MessageCenter.MessageReceiver();
        registerReceiver(messageReceiver, new IntentFilter(MessageCenter.getAction()));
        //网络状态广播接收器
        netStateReceiver = new NetStateBroadcastReceiver();
        registerReceiver(netStateReceiver, new IntentFilter(NetStateBroadcastReceiver.ACTION));
        UserBookManager.getInstance().refresh();
    }

    private void bindDownloadService() {
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(new Intent(getApplicationContext(), ChapterDownloadManager.class), serviceConnection,
                BIND_AUTO_CREATE);
    }

    private void unbindDownloadService() {
        // Unbinding is attempted only once a binder has been received; stopService follows
        // regardless, inside a try so an exception cannot cut onDestroy short.
        if (downloadService != null && serviceConnection != null)
            unbindService(serviceConnection);

        try {
            stopService(new Intent(getApplicationContext(), ChapterDownloadManager.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int queryDownloadIndexRemote(String bookId) {
        if (downloadService != null) {
            try {
                // Returns the service's answer, or -1 when there is no service or the remote call
                // throws.
                return downloadService.queryDownload(bookId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 插入书籍到书架（书架中不存在时），并交给下载服务
     */
    final int insertShelfBook(String bookId, String bookName, String chapterId, String authorName) {
        // A probe book with only id and type is used for the containment check; the other fields
        // are filled in only when the book is absent. The download is requested in both cases, and
        // the result is 0 every time.
        ShelfItemBook book = new ShelfItemBook();
        book.setBookId(bookId);
        book.setBookType(IBookbase.BookType.Type_IxneRen);
        if (!bookshelfData.containsBook(book)) {
            book.setBookType(IBookbase.BookType.Type_IxneRen);
            book.setLastReadDate(System.currentTimeMillis());
            book.setName(bookName);
            book.setAuthorName(authorName);
            // New shelf entries start with no new chapters and a last-read time of now.
            book.setNewChapterCount(0);
            bookshelfData.addBook(book);
        }

        if (downloadService != null) {
            try {
                downloadService.downloadBook(bookId, bookName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private int enqueueDownloadTask(DownloadTask task) {
        if (downloadService != null) {
            try {
                // Remote failures are only printed; the caller gets 0 either way.
                downloadService.addTask(task);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private int pauseDownloadRemote(String bookId) {
        if (downloadService != null) {
            try {
                return downloadService.pauseDownload(bookId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    private int resumeDownloadRemote(String bookId) {
        if (downloadService != null) {
            try {
                return downloadService.resumeDownload(bookId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    private DownloadState getDownloadStateRemote(String bookId) {
        if (downloadService != null) {
            try {
                return downloadService.getDownloadState(bookId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private int removeDownloadRemote(String bookId) {
        if (downloadService != null) {
            try {
                // Unlike pause and resume, the service's return value is not passed on; the result
                // is 0 even on failure.
                downloadService.removeDownload(bookId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 初始化主界面
     */
    private void initViews() {
        bookshelfLayout = (BookshelfLayout) findViewById(R.id.index_main);
        // The same drag listener is attached to the layout, the grid and, later, the group layout,
        // so drags from any container reach one callback.
        bookshelfLayout.setBookshelfItemDragListener(dragListener);

        pullToRefreshGrid = (PullToRefreshBookShelfGridView) findViewById(R.id.index_pull_gridview);
        // On KitKat and above, the grid's top margin becomes status bar height plus top bar
        // height, for example 24 + 48 = 72 px. This runs before the first layout pass, so the bar
        // is measured here at its layout height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (null != topBar && null != pullToRefreshGrid) {
                // A width spec of 0 is UNSPECIFIED with size 0, so only the exact height counts;
                // this needs the layout height to be a fixed size.
                topBar.measure(0, View.MeasureSpec.makeMeasureSpec(topBar.getLayoutParams().height, View.MeasureSpec.EXACTLY));
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) pullToRefreshGrid.getLayoutParams();
                lp.setMargins(0, CommonApp.getStatusBarHeight() + topBar.getMeasuredHeight(), 0, 0);
                pullToRefreshGrid.setLayoutParams(lp);
            }
        }
        pullToRefreshGrid.setShowIndicator(false);
        pullToRefreshGrid.setOnRefreshListener(new PullRefreshListener(this));
        // The refreshable view is the grid inside the pull-to-refresh container; click, long-click
        // and drag listeners go on the grid itself.
        gridView = (BookshelfGridView) pullToRefreshGrid.getRefreshableView();
        gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(), gridView.getPaddingRight(),
                gridView.getPaddingBottom());
        gridView.setOnItemLongClickListener(itemLongClickListener);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setBookshelfItemDragListener(dragListener);

        headerView = new IndexHeaderView(this);
        headerView.setCallback(new HeaderCallback(this));
        // The header is attached before the adapter is set, and its init runs after both are in
        // place.
        gridView.addHeaderView(headerView);

        adapter = new BookshelfAdapter(this);
        gridView.setAdapter(adapter);

        headerView.init();

        leftMenuText = (TextView) findViewById(R.id.index_topbar_menu_left_tv);
        leftMenuText.setOnClickListener(this);
        // measure(0, 0) measures with unspecified constraints, so the buttons have measured sizes
        // before the first layout pass.
        leftMenuText.measure(0, 0);

        searchButton = (ImageView) findViewById(R.id.common_wgt_title_right_serach);
        searchButton.setOnClickListener(this);
        searchButton.measure(0, 0);

        rightMenuText = (TextView) findViewById(R.id.index_topbar_menu_right_tv);
        rightMenuText.setOnClickListener(this);
        rightMenuText.measure(0, 0);

        leftTip = findViewById(R.id.index_iv_left_tip);
        rightTip = findViewById(R.id.index_iv_right_tip);

        findViewById(R.id.index_topbar_title).setOnClickListener(new TopBarClickListener(this));
    }

    /**
     * 初始化侧边栏
     */
    private void initSlidingMenu() {
        /** 左右两侧菜单模式 */
        slidingMenu.setMode(2);
        // 设置中间界面距右边界的偏移量
        slidingMenu.setBehindOffset(getResources().getDimensionPixelOffset(R.dimen.rv4_left_slide_frame_offset));
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        // The shadow width is a pixel value and is not scaled by density.
        slidingMenu.setShadowWidth(20);
        slidingMenu.setTouchModeAbove(1);
        slidingMenu.setTouchModeBehind(1);

        slidingMenu.setRightMenuOffset(0);
        slidingMenu.setFadeEnabled(false);

        // The open, close and scroll-start listeners are attached before the menu fragments are
        // added.
        slidingMenu.setSecondaryOnOpenListner(new SecondaryOpenListener(this));
        slidingMenu.setOnClosedListener(new ClosedListener(this));
        slidingMenu.setStartScrollListener(new StartScrollListener(this));

        leftMenuFragment = new SlideMenuFragment();
        rightMenuFragment = new BookStoreFragment();

        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved, at the cost of it not being restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.leftMenu, leftMenuFragment)
                .commitAllowingStateLoss();

        getSupportFragmentManager().beginTransaction().replace(R.id.rightMenu, rightMenuFragment)
                .commitAllowingStateLoss();
    }

    /**
     * 设置menu左右小红点标志的显示
     */
    void refreshTipVisibility() {
        // Returns until initialize has assigned the tip views; in select mode the tips stay hidden
        // as enterSelectMode left them.
        if (!created)
            return;
        if (selectMode)
            return;

        // Both flags come from TipUtils' static methods, so each call reflects the current tip
        // state.
        leftTip.setVisibility(TipUtils.hasLeftTip() ? View.VISIBLE : View.GONE);
        rightTip.setVisibility(TipUtils.hasRightTip() ? View.VISIBLE : View.GONE);
    }

    /**
     * 填充分组布局
     */
    private void inflateGroupLayout() {
        // A ViewStub can be inflated only once because it replaces itself in the hierarchy, so the
        // null check on groupLayout is what prevents a second inflate.
        if (groupLayout == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.index_group_stub);
            stub.inflate();

            groupLayout = (ShelfGroupLayout) findViewById(R.id.index_group_layout);
            // The group view starts hidden and is shown by open; it gets the same click,
            // long-click and drag listeners as the grid.
            groupLayout.setVisibility(View.GONE);
            groupLayout.setOnItemLongClickListener(itemLongClickListener);
            groupLayout.setOnItemClickListener(itemClickListener);
            groupLayout.setBookshelfItemDragListener(dragListener);
            groupLayout.setShelfGroupLayoutListener(new ShelfGroupListener(this));
        }
    }

    /**
     * 选项菜单显示时刷新其内容
     */
    final void refreshSelectOptMenuIfShowing() {
        // Only refreshes; it never shows a hidden menu.
        if (selectOptWidget != null && selectOptWidget.isShowing())
            selectOptWidget.refresh();
    }

    /**
     * ui主动触发刷新书架
     */
    private void refreshShelf() {
        if (!created)
            return;
        dismissLoading();

        List<BaseBook> data = bookshelfData.getShelfItems();
        // shelfItems is rebuilt in place; a null or empty result leaves it empty rather than
        // failing.
        shelfItems.clear();
        if (data != null && !data.isEmpty())
            shelfItems.addAll(data);

        // The adapter receives the same list object, together with the current select mode.
        adapter.setData(shelfItems, selectMode);

        // 检测当前组，重新加载对应的数据或退出分组界面
        if (groupLayout != null && groupLayout.isShowing()) {
            // Membership is tested by equals. If the open group is gone it is closed; otherwise it
            // is reopened with the list's own instance found through indexOf and get, which may be
            // newer than the one the layout holds.
            if (!shelfItems.contains(groupLayout.getShelfGroup()))
                groupLayout.close();
            else {
                ShelfGroup group = (ShelfGroup) shelfItems.get(shelfItems.indexOf(groupLayout.getShelfGroup()));
                openShelfGroup(group);
            }
        }

        // onResume calls refreshShelf every time, so this flag limits the statistics record and
        // the UpdateNotifier registration to the first refresh after creation; onDestroy
        // unregisters it.
        if (firstLoad) {
            ShelfStatistics.record(0);
            UpdateNotifier.register(this);

            firstLoad = false;
        }
    }

    /**
     * 处理intent跳转
     */
    private void handleIntent(Intent intent) {
        if (!created)
            return;
        // IntentHandleTask processes the intent 260 ms later on the main thread; intents arriving
        // before initialize are dropped by the created check.
        handler.postDelayed(new IntentHandleTask(this, intent), 260);

        // The report is sent only when notify_key is present and non-empty.
        if (!TextUtils.isEmpty(intent.getStringExtra("notify_key")))
            ReportManager.report("2025", "", null);

    }

    /**
     * 显示广告对话框
     */
    public void showAd(AdInfo adInfo) {
        // pendingAd is kept even when the code falls back, so onGeneralizeDismiss can match a
        // later dismissal against its image url.
        pendingAd = adInfo;
        // The banner dialog appears only for type "DM", when shouldShowAdToday allows it, and when
        // a cached, unrecycled bitmap exists; every other case ends in showFallbackAd.
        if ("DM".equals(pendingAd.getType()) && shouldShowAdToday()) {
            Bitmap bitmap = ImageCacheUtils.getCacheBitmap(pendingAd.getImageUrl());
            if (bitmap != null && !bitmap.isRecycled()) {
                int width = getResources().getDimensionPixelOffset(R.dimen.shelf_dialog_exit_width);
                int height = getResources().getDimensionPixelOffset(R.dimen.shelf_dialog_exit_height);
                // The image is scaled to the exit-dialog dimensions, and the dismiss listener
                // receives this scaled bitmap.
                bitmap = BitmapUtils.scale(bitmap, width, height);
                AdBannerDialog dialog = AdBannerDialog.newInstance();
                dialog.setDismissListener(new IndexDialogDismissListener(this, bitmap));
                dialog.setData(pendingAd, bitmap);
                // The show is reported against slot 9 before the dialog is displayed.
                AdManager.getInstance().reportShow(9, adInfo.getId());
                dialog.show(this);
                return;
            }
        }

        showFallbackAd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running instance go through the same delayed handling as the
        // launch intent.
        handleIntent(intent);
        LogUtils.debug("IndexHeaderView", "onNewIntent>>>>");
    }

    @Override
    public void onResume() {
        super.onResume();
        // initialize runs only on the first resume; every resume refreshes the shelf and posts
        // message 4215 through MessageCenter with a 200 ms delay.
        if (!created)
            initialize();
        refreshShelf();
        MessageCenter.postMessage(Message.obtain(null, 4215), 200);
    }

    public BookshelfItemView getItemView(BaseBook item) {
        if (!created)
            return null;

        // The grid is searched first, then the group layout if it was ever inflated; the result is
        // null when neither holds a view for the item.
        BookshelfItemView itemView = gridView.getChildView(item);
        if (itemView == null) {
            if (groupLayout != null)
                itemView = groupLayout.getItemView(item);
        }
        return itemView;
    }

    /**
     * 滑到顶部
     */
    public void scrollToTop() {
        // Scrolls whichever container is visible: the open group, otherwise the main grid.
        if (groupLayout != null && groupLayout.isShowing())
            groupLayout.scrollToTop();
        else if (gridView != null)
            gridView.setSelection(0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Cleared first so the static bridges stop reaching this instance during teardown.
        instance = null;
        handler.removeCallbacksAndMessages(null);

        MessageCenter.removeHandler(handler);

        // The cleanup task is posted after removeCallbacksAndMessages, so it is not removed. A
        // posted Runnable runs directly from dispatchMessage, bypassing handleMessage and its
        // created check, so it still runs after onDestroy returns.
        postPendingCleanup();
        AdManager.getInstance().cancelRequest(adSlotKey);
        AdManager.getInstance().removeListener(this);
        NovicePackManager.getInstance().removeListener(this);

        // unbindDownloadService checks downloadService before unbinding.
        unbindDownloadService();
        SidebarModuleManager.getInstance().release();
        UpdateNotifier.unregister(this);

        GlobalApp.getInstance().releaseResources();

        if (messageReceiver != null)
            unregisterReceiver(messageReceiver);
        if (netStateReceiver != null)
            unregisterReceiver(netStateReceiver);

        UserBookManager.getInstance().release();
        if (pullToRefreshGrid != null)
            pullToRefreshGrid.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) null);
        // Each helper and view is destroyed and its field nulled; the null checks cover fields
        // that were never created, such as groupLayout or selectOptWidget when their stubs were
        // never inflated.
        if (shelfManager != null) {
            shelfManager.release();
            shelfManager = null;
        }
        if (selectOptWidget != null) {
            selectOptWidget.destroy();
            selectOptWidget = null;
        }
        if (bookshelfLayout != null) {
            bookshelfLayout.destroy();
            bookshelfLayout = null;
        }
        if (gridView != null) {
            gridView.onDestroy();
            gridView = null;
        }
        if (groupLayout != null) {
            groupLayout.destroy();
            groupLayout = null;
        }
        BookCoverRenderer.clearCache();
        AdLoader.getInstance().release(this);

        super.onDestroy();
        GlobalApp.getInstance().exitApp();
        System.gc();
        System.gc();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!created)
            return super.onKeyUp(keyCode, event);

        // The menu key goes to the right menu's fragment if that menu is open, else to the left
        // menu's, and the fragment's result is returned; with neither open it falls through to
        // super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:// 菜单键
                if (slidingMenu.isSecondaryMenuShowing())
                    return rightMenuFragment.onKeyEvent(keyCode, event);
                else if (slidingMenu.isMenuShowing())
                    return leftMenuFragment.onKeyDown(keyCode, event);
                break;
            default:
                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        if (!created)
            return;

        switch (v.getId()) {
            case R.id.index_topbar_menu_left_tv:// 左边菜单按钮
                // In select mode the left button toggles between select-all and deselect-all;
                // otherwise it opens or closes the left menu.
                if (selectMode) {
                    if (isAllSelected())
                        deselectAll();
                    else
                        selectAll();
                } else {
                    if (!slidingMenu.isMenuShowing()) {
                        slidingMenu.showMenu();
                    } else {
                        slidingMenu.showContent();
                    }
                }
                break;
            case R.id.common_wgt_title_right_serach:// 搜索按钮
                ActivityNavigator.startSearch(this);
                break;
            case R.id.index_topbar_menu_right_tv:// 右边菜单按钮
                // In select mode the right button, labelled finish, leaves select mode; otherwise
                // it toggles the right menu.
                if (selectMode) {
                    exitSelectMode();
                } else {
                    if (!slidingMenu.isSecondaryMenuShowing()) {
                        slidingMenu.showSecondaryMenu();
                    } else {
                        slidingMenu.showContent();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提示是否在2G网络下下载
     */
    final void showCellularDownloadConfirm() {
        // The right button is marked as the hoped-for choice.
        ConfirmDialog.newInstance(new IndexDownloadConfirmListener(this), null, getString(R.string.cancel),
                getString(R.string.txt_check_download), getString(R.string.download_in_2g_tips),
                ConfirmDialog.HopeBtn.RIGHT).show(this);
    }

    void shareBook(ShelfItemBook shelfBook) {
        // Only Type_IxneRen books are shared; other types are ignored. The ShareHelper is created
        // on first use and reused.
        if (shelfBook.getBookType() == IBookbase.BookType.Type_IxneRen) {
            ReportManager.report("2008", "2-8", null);
            if (shareHelper == null)
                shareHelper = new ShareHelper(this);
            shareHelper.share(shelfBook, null, shareListener);
        }
    }

    /**
     * 进入选择模式
     */
    public void enterSelectMode() {
        if (!created)
            return;
        // Pull-to-refresh, header refresh and menu sliding are disabled for the duration;
        // exitSelectMode re-enables all three.
        if (headerView != null)
            headerView.setCanRefresh(false);
        selectMode = true;
        slidingMenu.setSlidingEnabled(false);
        adapter.setSelectMode(selectMode);
        if (groupLayout != null)
            groupLayout.setSelectMode(selectMode);

        updateSelectButton();
        // Icons are removed and tips hidden; refreshTipVisibility returns early while selectMode
        // is true, so the tips stay hidden until the mode ends.
        leftMenuText.setCompoundDrawables(null, null, null, null);
        leftTip.setVisibility(View.GONE);

        rightMenuText.setText(R.string.finish);
        rightMenuText.setCompoundDrawables(null, null, null, null);
        rightTip.setVisibility(View.GONE);
        pullToRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * 管理模式下再次长按：刷新选择按钮、书格和选项菜单
     */
    final void updateSelection() {
        updateSelectButton();
        adapter.notifyDataSetChanged();
        refreshSelectOptMenuIfShowing();
    }

    /**
     * 更新选择按钮内容
     */
    private void updateSelectButton() {
        if (!created)
            return;
        if (isAllSelected())
            leftMenuText.setText(R.string.cancel);
        else
            leftMenuText.setText(R.string.select_all);
    }

    private boolean isAllSelected() {
        // Groups and other non-book items are skipped. An empty shelf, or one with no
        // ShelfItemBook, counts as all selected, so the left button then reads cancel and a click
        // runs deselectAll.
        synchronized (shelfItems) {
            for (BaseBook bookItem : shelfItems) {
                if (bookItem instanceof ShelfItemBook) {
                    if (!TipUtils.isSelected((ShelfItemBook) bookItem))
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * 全选
     */
    private void selectAll() {
        if (!created)
            return;
        synchronized (shelfItems) {
            // Only unselected books are selected; the button, grid and option menu are refreshed
            // while the lock is still held.
            for (BaseBook bookItem : shelfItems) {
                if (bookItem instanceof ShelfItemBook) {
                    if (!TipUtils.isSelected((ShelfItemBook) bookItem))
                        TipUtils.select((ShelfItemBook) bookItem);
                }
            }

            updateSelectButton();
            adapter.notifyDataSetChanged();
            refreshSelectOptMenuIfShowing();
        }
    }

    /**
     * 取消全选
     */
    private void deselectAll() {
        if (!created)
            return;
        synchronized (shelfItems) {
            // Only selected books are unselected, followed by the same refreshes as selectAll.
            for (BaseBook bookItem : shelfItems) {
                if (bookItem instanceof ShelfItemBook) {
                    if (TipUtils.isSelected((ShelfItemBook) bookItem))
                        TipUtils.unselect((ShelfItemBook) bookItem);
                }
            }

            updateSelectButton();
            adapter.notifyDataSetChanged();
            refreshSelectOptMenuIfShowing();
        }
    }

    /**
     * 书籍点击触发
     */
    void onBookItemClick(ShelfItemBook shelfBook, BookshelfItemView itemView) {
        if (selectMode) { // 书籍选择模式，切换选中状态
            boolean selected;
            // Selection is toggled through TipUtils, and the tapped item view is updated directly.
            if (TipUtils.isSelected(shelfBook)) {
                TipUtils.unselect(shelfBook);
                selected = false;
            } else {
                TipUtils.select(shelfBook);
                selected = true;
            }
            itemView.updateSelectState();

            // In the group view the selection is mirrored into the group and the main grid
            // redrawn, while the select-all button is left as is; outside it only the button is
            // updated.
            if (groupLayout != null && groupLayout.isShowing()) {
                groupLayout.setItemSelected(shelfBook, selected);
                adapter.notifyDataSetChanged();
            } else
                updateSelectButton();
            refreshSelectOptMenuIfShowing();
        } else {
            // The checks run in order: a book with a BookInfoMesg gets the pay dialog, then a txt
            // book failing BookAuthChecker gets the delete dialog, and any other book is opened
            // through shelfManager.
            BookInfoMesg bookInfoMesg = bookshelfData.getBookInfoMesg(shelfBook.getBookId());
            if (null != bookInfoMesg) {
                showPayDialog(shelfBook, bookInfoMesg);
            } else if (shelfBook.getBookType() == IBookbase.BookType.Type_Txt
                    && !BookAuthChecker.isAvailable(shelfBook.getBookId())) {
                showBookDialog(shelfBook);
            } else {
                shelfManager.openBook(shelfBook);
            }
        }
    }

    private void showBookDialog(ShelfItemBook shelfBook) {
        UnusedBookDeleteDialog unusedDialog = UnusedBookDeleteDialog.newInstance(shelfBook);
        unusedDialog.show(this);
    }

    private void showPayDialog(final ShelfItemBook shelfBook, final BookInfoMesg bookInfoMesg) {
        ConfirmDialog.newInstance(new IndexBookRemoveConfirmListener(this, bookInfoMesg, shelfBook), null,
                getString(R.string.txt_continue_read), getString(R.string.txt_payAndDownload),
                getString(R.string.txt_expire_tips, bookInfoMesg.copyRightTime), ConfirmDialog.HopeBtn.RIGHT).show(this);
    }

    /**
     * 显示选择菜单
     */
    final void showSelectOptMenu() {
        // Available only in select mode after initialize; the widget is inflated from its stub on
        // first use and refreshed on every call, even when already showing.
        if (!created || !selectMode)
            return;
        if (selectOptWidget == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.index_select_opt_menu_stub);
            stub.inflate();
            selectOptWidget = (IndexSelectOptWidget) findViewById(R.id.index_select_opt_menu_widget);
            selectOptWidget.setOptListener(new IndexOptionsListener(this));
        }
        if (!selectOptWidget.isShowing())
            selectOptWidget.show();
        selectOptWidget.refresh();
    }

    /**
     * 隐藏菜单
     */
    final void hideSelectOptMenu() {
        if (!created)
            return;
        if (selectOptWidget != null && selectOptWidget.isShowing())
            selectOptWidget.hide();
    }

    void openShelfGroup(ShelfGroup shelfGroup) {
        if (!created)
            return;
        // The group view is inflated on first use, then the group opens in the current select
        // mode.
        inflateGroupLayout();
        groupLayout.open(shelfGroup, selectMode);
    }

    /**
     * 退出选择模式
     */
    private void exitSelectMode() {
        if (!created)
            return;
        selectMode = false;
        if (headerView != null)
            headerView.setCanRefresh(true);
        // setCompoundDrawables uses the drawable's existing bounds, so the bounds are set to the
        // intrinsic size first; without them the icon would have zero size and not be drawn.
        Drawable icon = getResources().getDrawable(R.drawable.rv4_main_left_slide_selector);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        leftMenuText.setCompoundDrawables(icon, null, null, null);
        leftMenuText.setText("");

        icon = getResources().getDrawable(R.drawable.common_selector_index_icon_right);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        rightMenuText.setCompoundDrawables(null, null, icon, null);
        rightMenuText.setText(getResources().getString(R.string.library));

        slidingMenu.setSlidingEnabled(true);

        // Selection is cleared before the adapter gets the data, so no item shows as selected
        // after leaving the mode.
        TipUtils.clearSelection();

        adapter.setData(shelfItems, selectMode);
        if (groupLayout != null)
            groupLayout.setSelectMode(selectMode);

        hideSelectOptMenu();
        // Pull-to-refresh is restored to pull-from-start.
        pullToRefreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void onBackPressed() {
        if (!created) {
            super.onBackPressed();
            return;
        }
        // Back closes, in priority order, the group view and then the novice pack popup; only
        // after that is selection cleared and select mode left, or an exit considered.
        if (groupLayout != null && groupLayout.isShowing()) {
            groupLayout.close();
            return;
        }
        if (novicePackPopup != null && novicePackPopup.isShowing()) {
            novicePackPopup.dismiss();
            return;
        }
        TipUtils.clearSelection();
        if (selectMode)
            exitSelectMode();
        else {
            // 有退出提示时弹出提示框，否则需连续两次点击才退出应用
            ExitAlertItem exitAlertItem = UserBookManager.getInstance().getExitAlertItem();
            // With an exit alert available the dialog is shown and the activity stays; otherwise
            // the app exits on a second Back press within 2000 ms.
            if (exitAlertItem != null) {
                ExitAlertDialog exitAlertDialog = ExitAlertDialog.newInstance(exitAlertItem);
                exitAlertDialog.show(IndexActivity.this);
            } else {
                long now = System.currentTimeMillis();
                long target = lastBackPressTime + 2000;
                // Example: a press at 10000 ms stores 10000; a second press at 11500 gives target
                // 12000 > 11500 and exits; a second press at 12500 instead stores 12500 and shows
                // the toast again. With the initial value 0 the first press never exits.
                if (target > now) {
                    lastBackPressTime = 0L;
                    ToastUtils.cancel();
                    super.onBackPressed();
                } else {
                    lastBackPressTime = now;
                    ToastUtils.show(getResources().getString(R.string.txt_agin_exit_app));
                }
            }
        }
    }

    /**
     * Unlike refreshShelf, this always leaves select mode, closes the group view and has no
     * created check; bookshelfData.getShelfItems must return non-null here, since addAll rejects
     * null.
     */
    private void reloadShelf() {
        dismissLoading();

        TipUtils.clearSelection();
        exitSelectMode();
        if (groupLayout != null && groupLayout.isShowing()) {
            groupLayout.close();
        }

        shelfItems.clear();
        shelfItems.addAll(bookshelfData.getShelfItems());
        adapter.setData(shelfItems, selectMode);
    }

    /**
     * 下载完成
     */
    private void onDownloadFinished(String bookId, String bookName) {
        LogUtils.info("DownloadService", "finish download task ok:" + bookId + "," + bookName);
        // The toast shows even while dragging; only the redraw is skipped.
        ToastUtils.show(getString(R.string.txt_book_download_finish, bookName));

        if (!created || bookshelfLayout.isDragging())
            return;
        adapter.notifyDataSetChanged();
        if (groupLayout != null && groupLayout.isShowing())
            groupLayout.refresh();
    }

    @Override
    public void onGeneralizeDismiss(String slotKey) {
        // When the activity is finishing or the key is empty, the fallback runs. A key equal to
        // the pending ad's image url re-runs showAd, which checks the daily limit again; any other
        // key is ignored.
        if (isFinishing() || TextUtils.isEmpty(slotKey)) {
            showFallbackAd();
            return;
        }

        if (pendingAd != null && slotKey.equals(pendingAd.getImageUrl()))
            showAd(pendingAd);
    }

    final void showFallbackAd() {
        // Marks the display controller ready; every path that shows no banner ends here.
        DisplayController.getInstance().setReady(true);
    }

    @Override
    public void onGeneralizeLoaded(String slotKey, int position, List<AdInfo> infos) {
        // Results are accepted only for the most recent request key; stale or foreign results are
        // dropped.
        if (isFinishing() || TextUtils.isEmpty(adSlotKey) || !adSlotKey.equals(slotKey))
            return;
        switch (position) {
            case 9:
                // Slot 9 shows the first ad, or falls back when the list is null or empty; slot 10
                // loads the first placement into adView and does nothing for an empty list.
                if (infos == null || infos.isEmpty())
                    showFallbackAd();
                else
                    showAd(infos.get(0));
                break;
            case 10:
                if (infos != null && !infos.isEmpty())
                    adView = AdLoader.getInstance().load(this, infos.get(0).getPlacementId(),
                            infos.get(0).getSource());
                break;
            default:
                break;
        }
    }

    @Override
    public void onPackInfo(NovicePackInfo info) {
        // The popup appears only for a non-null info with non-empty content and a non-zero id.
        if (null != info && !TextUtils.isEmpty(info.getContent()) && info.getId() != 0) {
            LogUtils.debug("pack_dev", "content>>" + info.getContent());
            showNovicePackPopup(info.getContent(), info.getId());
        }
    }

    @Override
    public void onFailed(int code) {
        // A failed pack info request (code 100) falls back to requesting ad slot 9.
        if (code == 100) {
            requestAdSlotNine();
        }
    }

    // 比较上次展示日期与今日，判断是否可展示
    private boolean shouldShowAdToday() {
        String spValue = AdShowRecord.getInstance().getLastAdShowDate();
        // Both dates are day-level yyyy-MM-dd strings, so the ad may show when nothing is stored
        // or the stored day is before today; a stored day equal to or after today blocks it.
        String todayValueStr = DateUtils.format(new Date(), "yyyy-MM-dd");

        if (TextUtils.isEmpty(spValue) || DateCompareUtils.isBefore(spValue, todayValueStr, "yyyy-MM-dd"))
            return true;
        return false;
    }

    private void showNovicePackPopup(String content, int id) {
        // A showing popup is dismissed first; the popup object is created once and reused, so its
        // content and id come from the first call.
        if (novicePackPopup != null && novicePackPopup.isShowing()) {
            novicePackPopup.dismiss();
        }
        if (novicePackPopup == null) {
            novicePackPopup = new NovicePackPopup(this, content, id);
            novicePackPopup.setOnDismissListener(new PopupDismissListener(this));
        }
        if (!novicePackPopup.isShowing()) {
            novicePackPopup.showAtCenter();
        }
        // Sliding is disabled while the popup is on screen.
        if (slidingMenu != null) {
            slidingMenu.setSlidingEnabled(false);
        }
    }

    /**
     * 投递清理任务
     */
    final void postPendingCleanup() {
        // The task is posted rather than run inline, so it executes on a later turn of the main
        // thread.
        handler.post(new PendingCleanupTask(this));
    }

    /**
     * 刷新头部视图
     */
    public void refreshHeaderView() {
        // Does nothing before the header exists.
        if (headerView != null)
            headerView.refresh();
    }
}
