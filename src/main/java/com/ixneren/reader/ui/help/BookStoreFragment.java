/*
 * Hosts the book-store web page with a title bar, five tabs and an optional banner ad. Each tab
 * click or recognised URL goes through a load method. That method loads the page in the
 * WebViewController and marks the tab and title through selectTab. It then either requests a
 * banner (checkBannerState) or removes it (hideBanner). Banner replies arrive later through
 * onGeneralizeLoaded and count only when their key matches pendingUrl. A main-thread handler
 * registered with MessageCenter refreshes the limit-free tip or reloads the account page when
 * app-wide messages arrive.
 */
package com.ixneren.reader.ui.help;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.generalize.AdManager;
import com.ixneren.generalize.model.AdInfo;
import com.ixneren.generalize.views.BookStoreGeneralizeBannerView;
import com.ixneren.generalize.views.GeneralizeBannerCallback;
import com.ixneren.reader.ui.ActivityNavigator;
import com.ixneren.reader.ui.TipUtils;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.view.BaseViewFragment;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.account.ApiRequestManager;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.utils.ActivityUtils;
import com.cysanor.common.utils.MessageCenter;
import com.yqxsdq.siglebook.R;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 首页书城Fragment
 */

public class BookStoreFragment extends BaseViewFragment implements View.OnClickListener, AdManager.GeneralizeListener {
    /********************************************************************************/
    //书城加载URL类型
    enum TabType {
        BOUTIQUE,  //精品
        RANKING,   //排行
        CLASSIFY,  //分类
        LIMITFREE, //限免
        ME         //我的
    }


    /**
     * Created in onCreate and registered with MessageCenter; onDestroy unregisters it, purges its
     * queue and sets it to null.
     */
    private Handler handler; //主线程Handler

    private ViewGroup rootView; //界面布局
    private WebViewController webController; //书城web加载控制类

    private TextView leftButton; //左边按钮
    private ImageView rightButton; //右边按钮
    private TextView titleView;//标题

    private View limitFreeTab; //限免tab
    private View classifyTab; //分类tab
    private View rankingTab; //排行tab
    private View boutiqueTab; //精品tab
    private View meTab;  //我的tab
    private View selectedTab; //被选中的tab
    private View newTip; //限免新品提示

    /**
     * Resolved once, when the class is initialised, through the GlobalApp instance;
     * BookStoreWebCallback compares incoming page titles against these values.
     */
    static final String boutiqueTitle = GlobalApp.getInstance().getString(R.string.txt_store_jingpin);//精品标题
    static final String rankingTitle = GlobalApp.getInstance().getString(R.string.txt_store_rank); //排行标题
    static final String classifyTitle = GlobalApp.getInstance().getString(R.string.txt_store_classify);//分类标题
    static final String timeFeeTitle = GlobalApp.getInstance().getString(R.string.txt_store_time_fee);//限免标题
    static final String myselfTitle = GlobalApp.getInstance().getString(R.string.txt_store_myself);//个人标题
    private static final String myCenterTitle = GlobalApp.getInstance().getString(R.string.txt_store_my_canter); //账户中心

    /********************************************************************************/

    /*************************************广告*****************************************/
    LinearLayout bannerContainer; //banner
    private BookStoreGeneralizeBannerView bannerView; //banner
    /**
     * Handed to each banner view when showBanner binds an ad.
     */
    private GeneralizeBannerCallback bannerCallback = new HomeViewCallback(this);
    /**
     * Key returned by AdManager.requestAds for the latest banner request; onGeneralizeLoaded
     * ignores replies with any other key, and hideBanner passes it to AdManager.dismiss and then
     * clears it.
     */
    private String pendingUrl; //广告相关，作为处理各种回调的唯一标识的基础url


    private View findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler reaches this fragment only through a SoftReference; registering it, and
        // adding this fragment as an AdManager listener, both last until onDestroy.
        handler = new BookStoreHandler(this);
        MessageCenter.addHandler(handler);

        // Inflated here with no parent rather than in onCreateView, so one view tree is reused by
        // every onCreateView call; initViews below depends on rootView already being set.
        rootView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.rv3_book_store_layout, null);
        bannerContainer = (LinearLayout) rootView.findViewById(R.id.index_group_view);
        //添加泛化监听器
        AdManager.getInstance().addListener(this);
        initViews();

        ActivityUtils.fitStatusBar(rootView.findViewById(R.id.common_wgt_title_layout), getActivity());
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            MessageCenter.removeHandler(handler);
            // Dropping queued messages means no broadcast already posted reaches handleMessage
            // after destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (bannerCallback != null) bannerCallback = null;
        //移除泛化监听器
        AdManager.getInstance().removeListener(this);
        // Removes any shown banner and tells AdManager to drop the outstanding request before the
        // fragment finishes destroying.
        hideBanner();
        super.onDestroy();
    }

    //加载精品
    private void loadBoutique(String url) {
        // A null or empty url falls back to the default index URL; tab clicks pass null, while
        // loadUrl passes a URL already recognised as the index.
        String loadUrl = TextUtils.isEmpty(url) ? UrlManager.getBookStoreIndexUrl() : url;
        webController.loadUrl(loadUrl, true);
        selectTab(TabType.BOUTIQUE);
        checkBannerState();//banner状态
    }

    //加载排行
    private void loadRanking(String url) {
        String loadUrl = TextUtils.isEmpty(url) ? UrlManager.getRankingUrl() : url;
        webController.loadUrl(loadUrl, true);
        selectTab(TabType.RANKING);
        checkBannerState();
    }

    //加载分类
    private void loadClassify(String url) {
        String loadUrl = TextUtils.isEmpty(url) ? UrlManager.getClassifyUrl() : url;
        webController.loadUrl(loadUrl, true);
        selectTab(TabType.CLASSIFY);
        checkBannerState();
    }

    //加载限免
    private void loadLimitFree(String url) {
        String loadUrl = TextUtils.isEmpty(url) ? UrlManager.getLimitFreeUrl() : url;
        webController.loadUrl(loadUrl, true);
        selectTab(TabType.LIMITFREE);
        // Marks limit-free as read, then broadcasts 4223; this fragment's own handler answers 4223
        // by re-reading hasLimitFreeTip and updating the tip view.
        TipUtils.setLimitFreeRead();
        Message message = Message.obtain();
        message.what = 4223;
        MessageCenter.sendMessage(message);

        checkBannerState();
    }

    /**
     * Unlike the tab loaders, this hides the banner instead of requesting one; modify adds the
     * modifyImgFlag parameter, which the handler uses for message 4107.
     */
    private void loadAccountCenter(String url, boolean modify) {
        String loadUrl = TextUtils.isEmpty(url) ? UrlManager.getAccountCenterUrl() : url;
        if (modify) {
            loadUrl += "&modifyImgFlag=1";//修改
        }
        webController.loadUrl(loadUrl, true);
        selectTab(TabType.ME);
        hideBanner();
    }

    //设置被选中的tab（或显示我的页)
    private void selectTab(TabType type) {
        // Deselects the previous tab first, so only the newly chosen tab view stays selected.
        if (selectedTab != null) selectedTab.setSelected(false);

        String title = null;
        switch (type) {
            case BOUTIQUE:
                selectedTab = boutiqueTab;
                title = boutiqueTitle;
                break;
            case RANKING:
                selectedTab = rankingTab;
                title = rankingTitle;
                break;
            case CLASSIFY:
                selectedTab = classifyTab;
                title = classifyTitle;
                break;
            case LIMITFREE:
                selectedTab = limitFreeTab;
                title = timeFeeTitle;
                break;
            case ME:
                selectedTab = meTab;
                title = myCenterTitle;
                break;
        }
        if (selectedTab != null) selectedTab.setSelected(true);
        // setTitle also resets the left button to the shelf label and re-measures the title width.
        setTitle(title);
    }


    //UI点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /****************左/右按钮 点击事件***************************/
            case R.id.common_wgt_title_left_view:
                // Sends a synthetic back key-up to the host activity, so the left button acts like
                // the hardware back key.
                getActivity().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case R.id.common_wgt_title_right_view:
                ActivityNavigator.openSearch(getActivity());
                break;
            /****************精品/排行/分类/限免/我的  点击事件*********************/
            case R.id.btn_jingpin:
                loadBoutique(null);
                break;
            case R.id.btn_paihang:
                loadRanking(null);
                break;
            case R.id.btn_fenlei:
                loadClassify(null);
                break;
            case R.id.btn_mianfei:
                loadLimitFree(null);
                break;
            case R.id.btn_me:
                loadAccountCenter(null,false);
                break;
        }
    }

    /**
     * Keeps the title centred by reserving equal room on both sides: width = screen width − 2 ×
     * max(left width, right width). For example, a 1080 px screen with a 160 px left button and a
     * 120 px right layout gives 1080 − 320 = 760 px. measure(0, 0) uses unspecified specs, so the
     * widths are known before layout.
     */
    private void adjustTitleWidth() {
        leftButton.measure(0, 0);
        View rightLayout = findView(R.id.common_wgt_title_right_layout);
        rightLayout.measure(0, 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        params.width = ActivityUtils.getScreenSize().first - Math.max(leftButton.getMeasuredWidth(), rightLayout.getMeasuredWidth()) * 2;
        titleView.setLayoutParams(params);
    }

    private void initViews() {
        leftButton = (TextView) findView(R.id.common_wgt_title_left_view);
        leftButton.setOnClickListener(this);
        titleView = (TextView) findView(R.id.common_wgt_title_title_view);

        rightButton = (ImageView) findView(R.id.common_wgt_title_right_view);
        rightButton.setImageResource(R.drawable.rv3_btn_nav_search_selector);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        // Runs after the right button is made visible, so its width counts in the calculation.
        adjustTitleWidth();

        //精品
        boutiqueTab = findView(R.id.btn_jingpin);
        boutiqueTab.setOnClickListener(this);
        //排行
        rankingTab = findView(R.id.btn_paihang);
        rankingTab.setOnClickListener(this);
        //分类
        classifyTab = findView(R.id.btn_fenlei);
        classifyTab.setOnClickListener(this);
        //限免
        limitFreeTab = findView(R.id.btn_mianfei);
        limitFreeTab.setOnClickListener(this);

        newTip = findView(R.id.iv_xm_tip);
        newTip.setVisibility(TipUtils.hasLimitFreeTip() ? View.VISIBLE : View.GONE);
        //我的
        meTab = findView(R.id.btn_me);
        meTab.setOnClickListener(this);

        // Starts an account request when none exists yet; the store page loads regardless.
        if (!AccountManager.getInstance().hasAccount()) ApiRequestManager.getInstance().requestAccount();

        //加载界面
        webController = (WebViewController) findView(R.id.v_book_store_web_view);
        webController.setWebViewCallback(new BookStoreWebCallback(this));
        // Every fresh view tree starts on the boutique tab, which also fires the first banner
        // request.
        loadBoutique(null);
    }

    /**
     * Returns true only when the web view actually went back; on any of the five tab root pages
     * back is not consumed, leaving it to the host.
     */
    public boolean canGoBack() {
        String url = webController.getLastUrl();
        if (!UrlManager.isBookStoreIndexUrl(url) && !UrlManager.isAccountCentUrl(url) && !UrlManager.isRankingUrl(url) &&
                !UrlManager.isClassifyUrl(url) && !UrlManager.isLimitFreeUrl(url)) return webController.goBack();
        return false;
    }


    /**
     * Keys other than back return true unchanged; for back the result comes from canGoBack.
     */
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        boolean dispatch = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dispatch = canGoBack();
        }
        return dispatch;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because rootView is reused, it may still be attached to an earlier container; clearing
        // that parent's children detaches it, so it can be returned again without an
        // already-has-a-parent error.
        ViewGroup vg = (ViewGroup) rootView.getParent();
        if (vg != null) vg.removeAllViewsInLayout();
        return rootView;
    }

    @Override
    public boolean getUserVisibleHint() {
        // Resumes the web view each time the visibility hint is read, as a side effect of this
        // getter.
        webController.resume();
        return super.getUserVisibleHint();
    }


    /**
     * Sends an external URL to the first tab whose pattern it matches, in this order; a URL
     * matching none is ignored, and a NullPointerException is caught and printed.
     */
    public void loadUrl(String url) {
        try {
            if (UrlManager.isBookStoreIndexUrl(url)) {
                loadBoutique(url);
            } else if (UrlManager.isAccountCentUrl(url)) {
                loadAccountCenter(url,false);
            } else if (UrlManager.isRankingUrl(url)) {
                loadRanking(url);
            } else if (UrlManager.isClassifyUrl(url)) {
                loadClassify(url);
            } else if (UrlManager.isLimitFreeUrl(url)) {
                loadLimitFree(url);
            }
        } catch (NullPointerException nullExp) {
            nullExp.printStackTrace();
        }
    }


    @Override
    public void onGeneralizeLoaded(String keyUrl, int type, List<AdInfo> adInfoList) {
        // Only a non-empty reply for the latest request counts, and only its first ad is used.
        if (!TextUtils.isEmpty(keyUrl) && keyUrl.equals(pendingUrl) && adInfoList != null && !adInfoList.isEmpty()) {
            switch (type) {
                case 13: //banner广告
                    showBanner(adInfoList.get(0));
                    break;
            }
        }
    }

    @Override
    public void onGeneralizeDismiss(String keyUrl) {
    }

    /**
     * Tab titles go with the shelf label on the left button, while setBackTitle shows a back label
     * for sub-pages; both re-measure because the left text width changes.
     */
    final void setTitle(String title) {
        titleView.setText(title);
        leftButton.setText(R.string.gonetshelf);
        adjustTitleWidth();
    }

    final void setBackTitle(String left) {
        titleView.setText(left);
        leftButton.setText(R.string.txt_back);
        adjustTitleWidth();
    }

    private void showBanner(AdInfo adInfo) {
        // Only one banner exists at a time, so a later reply is ignored while bannerView is set;
        // the new view is appended as the container's last child.
        if (adInfo != null && bannerView == null) {
            bannerView = new BookStoreGeneralizeBannerView(getActivity());
            int index = bannerContainer.getChildCount();
            bannerContainer.addView(bannerView, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bannerView.bindData(adInfo, bannerCallback);
        }
    }

    final void hideBanner() {
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView = null;
            // Leaves the container gone with no banner view, which is the state checkBannerState
            // requires before requesting again.
            bannerContainer.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(pendingUrl)) {
            AdManager.getInstance().dismiss(pendingUrl);
            pendingUrl = null;
        }
    }

    private void checkBannerState() {
        // Requests only when no banner is shown and the container is gone; each request replaces
        // pendingUrl, so replies to an earlier request are then dropped.
        if (bannerContainer.getVisibility() == View.GONE && bannerView == null) {
            pendingUrl = AdManager.getInstance().requestAds(new int[]{13});
        }
    }


    /**
     * Runs on the main looper and holds the fragment through a SoftReference, so a queued message
     * alone does not keep the fragment alive; messages arriving after the reference clears are
     * skipped.
     */
    static class BookStoreHandler extends Handler {
        private SoftReference<BookStoreFragment> fragmentRef;

        public BookStoreHandler(BookStoreFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new SoftReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BookStoreFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    // Both 4223 and 4222 re-read the limit-free tip state and show or hide the tip
                    // view.
                    case 4223:
                        fragment.newTip.setVisibility(TipUtils.hasLimitFreeTip() ? View.VISIBLE : View.GONE);
                        break;
                    case 4107:
                        // 4107 and 4225 reload the account page only when it is the page currently
                        // loaded; 4107 also adds the modify flag.
                        if (UrlManager.isAccountCentUrl(fragment.webController.getLastUrl())) {
                            fragment.loadAccountCenter(null,true);
                        }
                        break;
                    case 4222:
                        fragment.newTip.setVisibility(TipUtils.hasLimitFreeTip() ? View.VISIBLE : View.GONE);
                        break;
                    case 4221:
                        // 4221 reloads the account page, whichever tab is showing, when obj is
                        // "login" or "upd"; a null or other payload is ignored.
                        Object arg = msg.obj;
                        if (arg == null) break;
                        else if ("login".equals(arg) || "upd".equals(arg)) {//登录
                            fragment.loadAccountCenter(null,false);
                        }
                        break;
                    case 4225:
                        if (UrlManager.isAccountCentUrl(fragment.webController.getLastUrl())) {
                            fragment.loadAccountCenter(null,false);
                        }
                        break;
                }
            }
        }
    }
}
