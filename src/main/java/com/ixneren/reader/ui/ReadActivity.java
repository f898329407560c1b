/*
 * Reads a shelf book with the FBReaderApp engine and MTxtNovelReader. onCreate parses the book
 * from the intent and builds the page, menu, chapter ad view and bottom banner. It then registers
 * listeners, opens a chapter and, unless the account is ad-free, requests ads for positions 3 and
 * 1. openChapter loads on a TaskExecutor worker and posts the outcome back through the main-looper
 * handler, where a cancelled loading dialog overrides it. The last chapter read is saved per book
 * in onPause and reused when the intent names none, and the font size is a string preference read
 * on each style refresh. The layout, volume and message listeners added in onCreate are removed in
 * onDestroy.
 */
package com.ixneren.reader.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysanor.common.CommonApp;
import com.cysanor.common.dialog.ConfirmDialog;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;
import com.ixneren.generalize.AdManager;
import com.ixneren.generalize.model.AdData;
import com.ixneren.generalize.model.AdInfo;
import com.ixneren.generalize.views.AdViewCallback;
import com.ixneren.generalize.views.BookStoreGeneralizeBannerView;
import com.ixneren.generalize.views.GeneralizeBannerCallback;
import com.ixneren.reader.ui.util.BookshelfDataManager;
import com.ixneren.reader.ui.util.ChapterPurchaser;
import com.ixneren.reader.ui.util.PrefsStore;
import com.ixneren.reader.ui.util.ShareHelper;
import com.ixneren.reader.ui.util.VolumeManager;
import com.ixneren.reader.ui.view.readmenu.ReadStyle;
import com.ixneren.reader.ui.widget.FontSizeButton;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.ChapterAdInfo;
import com.ixneren.readerapi.beans.ChapterInfo;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.yqxsdq.siglebook.R;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.m17k.MTxtNovelReader;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读页：在阅读引擎（FBReaderApp）上用 MTxtNovelReader 读书城书。点正文显示或收起菜单（上一章、下一章、字号、分享、搜索）；
 * 可显示广告时正文上方为章节广告，下方为横幅。Intent 的 extra "book" 为书（ShelfItemBook 的 JSON），
 * "chapter" 为要打开的章节 id，没有时打开上次读到的章节。
 */
public class ReadActivity extends ZLAndroidActivity implements View.OnClickListener {
    static final String TAG = "ReadActivity";
    static final String EXTRA_BOOK = "book";
    static final String EXTRA_CHAPTER = "chapter";
    /**
     * Joined with the book id, so the key for book "123" is "read_chapter_123" and each book
     * remembers its own chapter.
     */
    private static final String KEY_CHAPTER = "read_chapter_";
    /**
     * Stored as a string through PrefsStore and parsed back by fontSize().
     */
    private static final String KEY_FONT_SIZE = "read_font_size";

    FBReaderApp mReadApp;
    MTxtNovelReader reader;
    ShelfItemBook book;
    /**
     * Both ids are set to the same book id in onCreate. currentBookId keys the preferences and the
     * banner check, and adBookId is sent with ad requests.
     */
    String currentBookId;
    String adBookId;
    /**
     * Set once in onCreate from the account's ad-free flag; both showChapterAd and
     * AdBanner.refresh check it.
     */
    boolean adEnabled;
    /**
     * Read only by showChapterAd, which shows no chapter ad while this is false.
     */
    boolean chapterListReady;
    ChapterAdInfo chapterAdInfo;
    /**
     * Fallback that showChapterAd uses when it is given null.
     */
    AdData firstPositionAd;
    AdData thirdPositionAd;
    /** 章节广告 */
    BookStoreGeneralizeBannerView readerAdView;
    AdBanner adBanner;
    private View root, adLayout, menu;
    private ViewGroup page;
    private TextView fontSizeView;
    private MenuPanel menuPanel;
    /**
     * Bound to the main looper, so runnables posted from worker threads run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in fields so the same instances can be removed in onDestroy.
     */
    private final ChapterAdListener chapterAdListener = new ChapterAdListener(this);
    private final LayoutChangeListener layoutChangeListener = new LayoutChangeListener(this);
    private final AdCallback readerAdCallback = new AdCallback(new ReaderAdViewListener(this));
    private final RefreshHelper refreshHelper = new RefreshHelper();

    public static Intent createIntent(Context context, ShelfItemBook book) {
        return createIntent(context, book, null);
    }

    /**
     * @param chapterId 要打开的章节，为 null 时打开上次读到的章节
     */
    public static Intent createIntent(Context context, ShelfItemBook book, String chapterId) {
        // The book travels as a JSON string, and onCreate parses it back with
        // ShelfItemBook.fromJson.
        Intent intent = new Intent(context, ReadActivity.class).putExtra(EXTRA_BOOK, book.toJson().toString())
                .putExtra(EXTRA_CHAPTER, chapterId);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** 在笔记所在的章节打开 */
    public static Intent newIntent(Context context, ShelfItemBook book, BookReadNote note) {
        return createIntent(context, book, note.chapterId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_read_layout);
        try {
            book = ShelfItemBook.fromJson(new JSONObject(getIntent().getStringExtra(EXTRA_BOOK)));
        } catch (JSONException e) {
            // A malformed book extra is rethrown unchecked, so the screen fails at creation
            // instead of running without a book.
            throw new IllegalArgumentException(e);
        }
        currentBookId = adBookId = book.getBookId();
        root = findViewById(R.id.read_root);
        page = (ViewGroup) findViewById(R.id.read_page);
        adLayout = findViewById(R.id.read_ad_layout);
        menu = findViewById(R.id.read_menu);
        fontSizeView = (TextView) findViewById(R.id.read_font_size);
        // All five buttons share this activity's onClick, which tells them apart by view id.
        for (int id : new int[]{R.id.read_prev, R.id.read_next, R.id.read_share, R.id.read_search, R.id.read_ad_close}) {
            findViewById(id).setOnClickListener(this);
        }
        ((FontSizeButton) findViewById(R.id.read_font_minus)).setClickAction(fontSizeAction(-2));
        ((FontSizeButton) findViewById(R.id.read_font_plus)).setClickAction(fontSizeAction(2));

        mReadApp = new FBReaderApp(this);
        // The engine's view goes into the page container; textView() reads its first child.
        page.addView(mReadApp.BookTextView);
        textView().setPadding(24, 24, 24, 24);
        textView().setOnClickListener(this);
        menuPanel = new MenuPanel();
        readerAdView = new BookStoreGeneralizeBannerView(this);
        ((ViewGroup) adLayout).addView(readerAdView, 0);
        adBanner = new AdBanner();
        ((ViewGroup) root).addView(adBanner.view, 1, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Called after each layout pass of root until onDestroy removes it.
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutChangeListener);
        VolumeManager.getInstance().addListener(chapterAdListener);
        MessageCenter.addHandler(refreshHelper);

        reader = new MTxtNovelReader(mReadApp, new ZL17KPlainTxtFile(book.getBookId(), book.getName(), null, null));
        String chapterId = getIntent().getStringExtra(EXTRA_CHAPTER);
        // The intent's chapter takes priority, then the saved chapter, and otherwise "" is passed.
        if (chapterId == null) {
            chapterId = PrefsStore.getString(KEY_CHAPTER + currentBookId);
        }
        // first = true makes openChapter load the catalog and close the screen if loading is
        // cancelled.
        openChapter(chapterId == null ? "" : chapterId, true);
        adEnabled = !AccountManager.getInstance().isAdFree();
        if (adEnabled) {
            // One listener serves both requests, for positions 3 and 1.
            GeneralizeDataListener listener = new GeneralizeDataListener(this);
            AdManager.getInstance().requestData(adBookId, 3, listener);
            AdManager.getInstance().requestData(adBookId, 1, listener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted, so the refresh runs after onResume has finished.
        handler.post(new ReadRefreshRunnable(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on each pause, so reopening without a chapter extra resumes here; nothing is saved
        // while no chapter is open.
        Chapter chapter = reader.getReadingChapter();
        if (chapter != null) {
            PrefsStore.putString(KEY_CHAPTER + currentBookId, chapter.getId());
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down in the reverse of what onCreate registered, before super.onDestroy.
        reader.destroy();
        VolumeManager.getInstance().removeListener(chapterAdListener);
        MessageCenter.removeHandler(refreshHelper);
        root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutChangeListener);
        super.onDestroy();
    }

    /**
     * 后台取目录（first 时先加载目录），找到章节后打开。等待框可取消：取消后不打开，首次打开时关闭阅读页
     */
    private void openChapter(final String chapterId, final boolean first) {
        // Each call gets its own token. The dialog's cancel listener marks it
        // (ReaderDialogCancelListener on the first open, ActivityDialogCancelListener afterwards),
        // and the posted step checks it.
        final CancelableTask task = new CancelableTask();
        showLoading(getString(R.string.txt_loading), true,
                first ? new ReaderDialogCancelListener(task) : new ActivityDialogCancelListener(task));
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (first) {
                    try {
                        // A failed catalog load is only logged; loadChapterById still runs, and a
                        // null chapter shows the no-chapter error text.
                        reader.load();
                    } catch (ErrorMsgException e) {
                        LogUtils.w(TAG, "load " + currentBookId + ": " + e);
                    }
                }
                final Chapter chapter = reader.loadChapterById(chapterId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        // Cancellation is acted on only after the background work has finished,
                        // and the loaded chapter is dropped. On the first open, the screen closes
                        // through CloseWindowTask.
                        if (task.cancelled) {
                            if (first) {
                                handler.post(new CloseWindowTask(ReadActivity.this));
                            }
                        } else if (chapter != null) {
                            reader.gotoChapter(chapter, null);
                        } else {
                            mReadApp.BookTextView.initErrorInfo(getString(R.string.txt_read_no_chapter));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.read_prev:
                // At the first chapter, doFirstChapter is called instead of going back.
                if (reader.hasPreviousChapter()) {
                    reader.gotoPreChapter(true);
                } else {
                    reader.doFirstChapter();
                }
                break;
            case R.id.read_next:
                if (reader.hasNextChapter()) {
                    reader.gotoNextChapter(true);
                } else {
                    reader.doLastChapter();
                }
                break;
            case R.id.read_share:
                new ShareHelper(this).share(book, null, new ReadShareResultListener(this));
                break;
            case R.id.read_search:
                // The menu is hidden before the search UI appears; the cancel listener receives
                // menuPanel and the manager.
                menu.setVisibility(View.GONE);
                SearchManager manager = (SearchManager) getSystemService(SEARCH_SERVICE);
                manager.setOnCancelListener(new PopupCancelListener(this, menuPanel, manager));
                onSearchRequested();
                break;
            case R.id.read_ad_close:
                // Goes through the same callback as the ad view's own close, so canDismiss decides
                // whether the ad hides.
                readerAdCallback.onAdClosed();
                break;
            default:
                // Any other clicked view, including the text view, toggles the menu.
                menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 返回：书读不了（目录为空）且在书架上时先问是否从书架删除，两个按钮都关闭阅读页；否则收起菜单或关闭
     */
    @Override
    public void onBackPressed() {
        // All three conditions must hold: the model is loaded, it has zero chapters, and the book
        // is on the shelf.
        if (mReadApp.Model.mLoaded && reader.getChapterCount() == 0 && BookshelfDataManager.getInstance().isInShelf(book)) {
            ConfirmDialog dialog = ConfirmDialog.newInstance(new DeleteConfirmListener(this, book, new CloseWindowTask(this)),
                    null, getString(R.string.txt_read_keep), getString(R.string.txt_read_delete),
                    getString(R.string.txt_read_delete_tip), ConfirmDialog.HopeBtn.RIGHT);
            dialog.setDismissListener(new ReadDismissListener(this));
            dialog.show(this);
        } else if (menu.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /** 对话框关闭后收起菜单 */
    void onDialogDismissed() {
        menu.setVisibility(View.GONE);
    }

    /**
     * 章节不能直接读（要付费）：按章节名找到章节交给章节购买，未支付时打开付费页
     */
    public void showChapterContent(ChapterInfo info, String chapterName) {
        // The first chapter with an exactly equal name is used; if no name matches, nothing
        // happens.
        for (Chapter chapter : reader.myChapters) {
            if (chapter.getName().equals(chapterName)) {
                ChapterPurchaser.getInstance().purchaseChapter(this, book, chapter, false, null);
                return;
            }
        }
    }

    public boolean isFrontWindoTopActivity() {
        // True only when the app's current top activity is this instance.
        return ((CommonApp) CommonApp.getInstance()).getTopActivity() == this;
    }

    /** 网页要求刷新（消息 4111，如付费页付费后关闭）时重新打开正在读的章节 */
    void refreshReader() {
        Chapter chapter = reader.getReadingChapter();
        // Reopens with first = false, so the catalog is not reloaded and cancelling does not close
        // the screen; with no chapter open, "" is passed.
        openChapter(chapter == null ? "" : chapter.getId(), false);
    }

    private TextView textView() {
        return (TextView) mReadApp.BookTextView.getChildAt(0);
    }

    private int fontSize() {
        String size = PrefsStore.getString(KEY_FONT_SIZE);
        // Defaults to 18 when nothing is saved; this class writes only numbers under this key.
        return size == null ? 18 : Integer.parseInt(size);
    }

    /** 字号加减 delta（12 到 36），随后刷新阅读样式 */
    private Runnable fontSizeAction(final int delta) {
        return new Runnable() {
            @Override
            public void run() {
                // Clamped to 12–36. For example, 36 + 2 = 38 becomes 36, 13 − 2 = 11 becomes 12,
                // and 18 plus three presses gives 24.
                PrefsStore.putString(KEY_FONT_SIZE, String.valueOf(Math.max(12, Math.min(36, fontSize() + delta))));
                handler.post(new ReadRefreshRunnable(ReadActivity.this));
            }
        };
    }

    /** 阅读样式：夜间黑底灰字，否则白底黑字；字号为保存的字号 */
    void applyStyle(int style) {
        boolean night = ReadStyle.isNight(style);
        mReadApp.BookTextView.setBackgroundColor(night ? Color.BLACK : Color.WHITE);
        textView().setTextColor(night ? Color.GRAY : Color.BLACK);
        // setTextSize(float) is in sp units.
        textView().setTextSize(fontSize());
    }

    void onReadViewRefreshed() {
        fontSizeView.setText(String.valueOf(fontSize()));
    }

    /**
     * 章节广告：可显示广告且目录已从服务器取到时在正文上方显示 ad（为 null 时用第 1 位置的广告）；横幅随之刷新
     */
    void showChapterAd(AdData ad) {
        if (ad == null) {
            ad = firstPositionAd;
        }
        // Skipped while adLayout is already visible, so an ad that is showing is not rebound until
        // hideReaderAd runs.
        if (adEnabled && ad != null && chapterListReady && adLayout.getVisibility() != View.VISIBLE) {
            readerAdView.bindData((AdInfo) ad, readerAdCallback);
            adLayout.setVisibility(View.VISIBLE);
        }
        // The banner is refreshed whether or not a chapter ad was shown, and is hidden for ids
        // that isMiguBookId accepts.
        adBanner.refresh(!ShelfItemBook.isMiguBookId(currentBookId));
    }

    void handleAdEvent() {
        updateAdLayout();
    }

    void hideReaderAd() {
        adLayout.setVisibility(View.GONE);
    }

    void refreshPage() {
        updateAdLayout();
        // Updates the padding first, then forces a repaint so the text reflows around the ads.
        mReadApp.getViewWidget().repaintForcely();
    }

    /** 正文让出广告占的位置 */
    void updateAdLayout() {
        // Top padding is the chapter ad's height when it is visible, and bottom padding is the
        // banner's height when it is visible. For example, a 120 px ad with a hidden banner gives
        // padding (0, 120, 0, 0).
        page.setPadding(0, adLayout.getVisibility() == View.VISIBLE ? adLayout.getHeight() : 0, 0,
                adBanner.view.getVisibility() == View.VISIBLE ? adBanner.view.getHeight() : 0);
    }

    /** 可取消的加载：等待框取消时置 cancelled */
    static class CancelableTask {
        /**
         * The dialog's cancel listener sets it and openChapter's posted step reads it.
         */
        boolean cancelled;
    }

    /** MessageCenter 的消息 4111 排一次阅读页刷新 */
    class RefreshHelper extends Handler {
        RefreshHelper() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Every other message code is ignored.
            if (msg.what == 4111) {
                post(new ActivityRefreshTask(this, ReadActivity.this));
            }
        }
    }

    /** 阅读菜单，以 "menu" 登记在阅读应用里 */
    class MenuPanel extends ZLApplication.PopupPanel {
        MenuPanel() {
            // The name "menu" registers this panel with the reading engine.
            super(mReadApp, "menu");
        }

        @Override
        protected void show() {
            menu.setVisibility(View.VISIBLE);
        }
    }

    /** 底部横幅：显示第 3 位置的广告，refresh(false) 时收起 */
    class AdBanner {
        final BookStoreGeneralizeBannerView view = new BookStoreGeneralizeBannerView(ReadActivity.this);
        private AdData shown;

        AdBanner() {
            view.setVisibility(View.GONE);
        }

        void refresh(boolean show) {
            // Rebinds only when a different ad object has arrived, compared by identity, so
            // repeated refreshes do not rebind the same ad.
            if (show && adEnabled && thirdPositionAd != null && thirdPositionAd != shown) {
                shown = thirdPositionAd;
                view.bindData((AdInfo) shown, new AdCallback(new AdViewListener(ReadActivity.this)));
            }
            // Visible only when show is requested and some ad has been bound; refresh(false) hides
            // the banner but keeps shown.
            view.setVisibility(show && shown != null ? View.VISIBLE : View.GONE);
        }
    }

    /** 广告视图的回调转给 AdViewCallback：展示与点击为事件，关闭在允许时隐藏 */
    static class AdCallback implements GeneralizeBannerCallback {
        final AdViewCallback callback;

        AdCallback(AdViewCallback callback) {
            this.callback = callback;
        }

        @Override
        public boolean shouldShowPlaceholder() {
            return false;
        }

        @Override
        public void onExposure(String adUrl, boolean isClicked, int adType) {
            // An exposure reports onShow, then a "show" event carrying the click flag and ad type.
            callback.onShow();
            callback.onEvent("show", isClicked, adType);
        }

        @Override
        public void onAdClicked() {
            // Clicks are always reported with type 0.
            callback.onEvent("click", true, 0);
        }

        @Override
        public void onAdPresented() {
        }

        @Override
        public void onAdClosed() {
            // A close is ignored when the callback does not allow dismissing.
            if (callback.canDismiss()) {
                callback.onHide();
            }
        }

        @Override
        public void onFail(int adType) {
            callback.onStateChanged(adType);
        }
    }
}
