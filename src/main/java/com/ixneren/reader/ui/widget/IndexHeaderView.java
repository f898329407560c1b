/*
 * Manages the shelf header's banner slot and two book-type ad images. init starts listening to the
 * ad manager and asks for both slots. Results arrive in onGeneralizeLoaded, which accepts only
 * those tagged with the latest request key. The banner takes the first result, and the book-type
 * slot builds up to two image ads that report exposure when their image loads and failure
 * otherwise. Listening stops on detach and resumes on attach, and refresh posts a task so that
 * several calls in one frame run it once.
 */
package com.ixneren.reader.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixneren.generalize.AdManager;
import com.ixneren.generalize.model.AdInfo;
import com.ixneren.generalize.views.BookStoreGeneralizeBannerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.yqxsdq.siglebook.R;

import java.util.List;

/**
 * 书架网格的头部：一条横幅广告（有广告时显示）和两个书籍类型位，类型位的广告载入后代替占位图。
 * 广告位 11 为横幅，12 为两个类型位（按顺序）。isActive（可刷新）时内容变化会通知 refreshListener。
 */
public class IndexHeaderView extends LinearLayout implements AdManager.GeneralizeListener {

    /** 头部内容变了 */
    public interface OnRefreshListener {
        void onRefresh();
    }

    static final String TAG = "IndexHeaderView";
    /**
     * Slot ids sent to the ad manager; onGeneralizeLoaded tells results apart by them.
     */
    private static final int SLOT_BANNER = 11, SLOT_BOOK_TYPE = 12;

    /**
     * The built book-type ads; null until loaded and after resetBookTypeAds.
     */
    ViewGroup bookTypeAdView1, bookTypeAdView2;
    final ViewGroup bookTypeContainer;
    final int screenWidth;
    final View bookTypeImage1, bookTypeImage2;
    /**
     * Set by init and setCanRefresh.
     */
    boolean isActive;
    OnRefreshListener refreshListener;
    final View bannerView;

    private final IndexHeaderAdLoadListener bookTypeListener = new IndexHeaderAdLoadListener(this);
    private final IndexHeaderAdVisibilityListener bannerListener = new IndexHeaderAdVisibilityListener(this);
    private final Runnable refreshTask = new IndexHeaderRefreshTask(this);
    /**
     * Key of the request in flight; results with any other key are stale.
     */
    private String adKey;
    /**
     * Tracks registration so the listener is never added or removed twice.
     */
    private boolean listening;

    public IndexHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.wgt_index_header, this);
        bannerView = findViewById(R.id.index_header_banner);
        bookTypeContainer = (ViewGroup) findViewById(R.id.index_header_book_type);
        bookTypeImage1 = findViewById(R.id.index_header_book_type1);
        bookTypeImage2 = findViewById(R.id.index_header_book_type2);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    public void setCallback(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** 开始显示：载入广告 */
    public void init() {
        isActive = true;
        listen(true);
        loadAds();
    }

    /** 管理模式下不因广告改变头部 */
    public void setCanRefresh(boolean canRefresh) {
        isActive = canRefresh;
    }

    /** 去掉广告，重新载入 */
    public void refresh() {
        // Removing first collapses repeated calls into one pending run.
        removeCallbacks(refreshTask);
        post(refreshTask);
    }

    void closeBanner() {
        bannerView.setVisibility(GONE);
        ((ViewGroup) bannerView).removeAllViews();
        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    void resetBookTypeAds() {
        bookTypeContainer.removeView(bookTypeAdView1);
        bookTypeContainer.removeView(bookTypeAdView2);
        bookTypeAdView1 = bookTypeAdView2 = null;
    }

    void loadAds() {
        // The old request is cancelled before a new key replaces it, so only the newest results
        // pass the key check.
        AdManager.getInstance().cancelRequest(adKey);
        adKey = AdManager.getInstance().requestAds(new int[]{SLOT_BANNER, SLOT_BOOK_TYPE});
    }

    @Override
    public void onGeneralizeLoaded(String key, int slot, List<AdInfo> infos) {
        // Results from an older request, or with no ads, change nothing.
        if (!key.equals(adKey) || infos.isEmpty())
            return;
        if (slot == SLOT_BANNER) {
            BookStoreGeneralizeBannerView banner = new BookStoreGeneralizeBannerView(getContext());
            ((ViewGroup) bannerView).removeAllViews();
            ((ViewGroup) bannerView).addView(banner);
            // Only the first result fills the banner.
            banner.bindData(infos.get(0), bannerListener);
        } else if (slot == SLOT_BOOK_TYPE) {
            // The second ad is built only if a second result exists; otherwise bookTypeAdView2
            // keeps its earlier value.
            bookTypeAdView1 = loadBookTypeAd(infos.get(0), 0);
            if (infos.size() > 1)
                bookTypeAdView2 = loadBookTypeAd(infos.get(1), 1);
        }
    }

    @Override
    public void onGeneralizeDismiss(String key) {
    }

    /** 类型位广告：图片载入即曝光，点击打开广告 */
    private ViewGroup loadBookTypeAd(final AdInfo info, final int adType) {
        FrameLayout adView = new FrameLayout(getContext());
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The image takes the size set in the first placeholder's layout params.
        adView.addView(image, bookTypeImage1.getLayoutParams().width, bookTypeImage1.getLayoutParams().height);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires that this view was created with an Activity context.
                AdManager.getInstance().handleClick((Activity) getContext(), info);
            }
        });
        ImageLoader.getInstance().displayImage(info.getImageUrl(), image, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Exposure is reported only after the image has loaded, together with the ad's
                // index, 0 or 1.
                bookTypeListener.onExposure(imageUri, false, adType);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                bookTypeListener.onFail(adType);
            }
        });
        return adView;
    }

    /** 接收广告结果：init 起，离开窗口时停止（回到窗口时恢复） */
    private void listen(boolean on) {
        if (on == listening)
            return;
        listening = on;
        if (on)
            AdManager.getInstance().addListener(this);
        else
            AdManager.getInstance().removeListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listen(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        listen(false);
        super.onDetachedFromWindow();
    }
}
