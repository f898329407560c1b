/*
 * Splash screen. onCreate reads the target url or shelf book, binds the download service,
 * registers for ads, requests the splash slot and schedules FlashJumpTask after JUMP_DELAY. If an
 * ad arrives for this request, it is shown in the ad container. The jump itself and the ad,
 * service and exit callbacks live in helper classes that read this class's package fields. Every
 * start of another screen passes through the overridden startActivity, which sets isJump.
 * onDestroy cancels the pending jump and the ad request, then unbinds the service.
 */
package com.ixneren.reader.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.ixneren.content.ChapterDownloadManager;
import com.ixneren.content.aidl.IDownloadService;
import com.ixneren.generalize.AdManager;
import com.ixneren.generalize.model.AdInfo;
import com.ixneren.generalize.views.BookStoreGeneralizeBannerView;
import com.ixneren.generalize.views.GeneralizeBannerCallback;
import com.ixneren.reader.ui.util.BookshelfDataManager;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.yqxsdq.siglebook.R;

import java.util.List;

/**
 * 启动页：显示开屏（有开屏广告时显示广告），启动下载服务，到时或广告没有时跳到要打开的书、地址、
 * 引导页或书架。Intent 的 extra "show_url" 为要打开的地址，"book_id" 为要打开的书架上的书
 */
public class FlashActivity extends AnalyticsSupportedActivity implements AdManager.GeneralizeListener {
    /** 开屏广告位 */
    private static final int SPLASH_SLOT = 1;
    /** 开屏显示多久后跳转 */
    private static final long JUMP_DELAY = 2000;

    ShelfItemBook mNeedOpenBook;// 要打开的书
    String mUrl;// 要打开的地址
    boolean isFirst;// 从桌面启动（任务里的第一个界面）
    boolean isJump;// 已跳走
    Runnable mAutoJumpRunnable = new FlashJumpTask(this);
    IDownloadService mRemoteService;

    private final Handler handler = new Handler();
    private final FlashServiceConnection serviceConnection = new FlashServiceConnection(this);
    private final GeneralizeBannerCallback adListener = new FlashAdListener(this);
    private String adKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_flash_layout);
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("show_url");
        String bookId = intent.getStringExtra("book_id");
        // mNeedOpenBook stays null when there is no book_id extra.
        if (bookId != null) {
            mNeedOpenBook = BookshelfDataManager.getInstance().getShelfBook(bookId);
        }
        // True when this splash is the first activity of its task.
        isFirst = isTaskRoot();
        bindService(new Intent(this, ChapterDownloadManager.class), serviceConnection, BIND_AUTO_CREATE);
        AdManager.getInstance().addListener(this);
        // The returned key identifies this request: loads for any other key are ignored in
        // onGeneralizeLoaded, and this same key is cancelled in onDestroy.
        adKey = AdManager.getInstance().requestAds(new int[]{SPLASH_SLOT});
        handler.postDelayed(mAutoJumpRunnable, JUMP_DELAY);
    }

    /**
     * removeCallbacks does nothing if the jump task has already run or was already removed.
     */
    void removeAutoJumpRunnable() {
        handler.removeCallbacks(mAutoJumpRunnable);
    }

    /** 每次跳走都经过这里 */
    @Override
    public void startActivity(Intent intent) {
        // isJump is set before the call, so it already reads true while the new screen is being
        // started.
        isJump = true;
        super.startActivity(intent);
    }

    @Override
    public void onGeneralizeLoaded(String key, int slot, List<AdInfo> infos) {
        // AdManager is a shared instance, so loads for other requesters reach this listener too;
        // the key check filters them out.
        if (!key.equals(adKey)) {
            return;
        }
        // Without an ad the scheduled jump ends the splash.
        if (!infos.isEmpty()) {
            BookStoreGeneralizeBannerView adView = new BookStoreGeneralizeBannerView(this);
            ((ViewGroup) findViewById(R.id.flash_ad_container)).addView(adView);
            // Only the first ad is shown, even when several are returned.
            adView.bindData(infos.get(0), adListener);
        }
    }

    @Override
    public void onGeneralizeDismiss(String key) {
    }

    /** 返回键：确认后退出 */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setMessage(R.string.txt_exit_app_confirm)
                .setPositiveButton(R.string.confirm, new FlashExitDialogListener(this))
                .setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    protected void onDestroy() {
        // Removing the delayed task here keeps it from firing after the activity is gone and
        // starting a screen.
        removeAutoJumpRunnable();
        AdManager.getInstance().cancelRequest(adKey);
        AdManager.getInstance().removeListener(this);
        // Matches the bindService call in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }
}
