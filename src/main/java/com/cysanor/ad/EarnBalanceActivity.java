/*
 * Hosts a two-page tab pager of earnings ad lists and picks which page comes first from the
 * "index" intent extra; a title button opens the download manager. onCreate reads the extra before
 * initViews builds the pages, so startIndex is set by the time the order is decided. Back presses
 * go to the current page first. onDestroy clears the cache and destroys every page it created.
 */
package com.cysanor.ad;

import android.content.Intent;
import android.os.Bundle;

import com.cysanor.ad.view.EarnAppAdsView;
import com.cysanor.ad.view.EarnNormalAdsView;
import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.activity.DownloadManagerActivity;
import com.cysanor.common.utils.CacheUtils;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.view.BasePageView;
import com.cysanor.common.view.TabIndicateViewPage;

import java.util.ArrayList;
import java.util.List;

/**
 * (收益余额界面)
 */
public class EarnBalanceActivity extends AnalyticsSupportedActivity {
	private final static String TAG = EarnBalanceActivity.class.getSimpleName();
	private TabIndicateViewPage tabViewPager;
	private EarnAppAdsView appAdsView;
	private EarnNormalAdsView normalAdsView;
	private List<BasePageView> tabViews;
	/**
	 * A boxed Integer that is compared with the int literal 1, which unboxes it; getIntExtra
	 * returns a primitive, so it is never null here.
	 */
	private Integer startIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d(TAG, "onCreate>>>>>>>>>>");
		setContentView(R.layout.admodule_act_earn_balance_layout);

		// A missing "index" extra defaults to 1. Any other value puts normalAdsView first.
		startIndex = getIntent().getIntExtra("index", 1);
		initViews();
	}

	private void initViews() {
		tabViewPager = (TabIndicateViewPage) findViewById(R.id.act_book_category_viewpage);
		setTitleRightBtn1Image(R.drawable.admodule_icon_down_manager);
		setTitle(R.string.admodule_txt_earn_balance);

		tabViews = new ArrayList<BasePageView>();
		appAdsView = new EarnAppAdsView(EarnBalanceActivity.this);
		normalAdsView = new EarnNormalAdsView(EarnBalanceActivity.this);

		// 起始页为 1 时先放 appAdsView
		if (startIndex == 1) {
			tabViews.add(appAdsView);
			tabViews.add(normalAdsView);
		} else {
			tabViews.add(normalAdsView);
			tabViews.add(appAdsView);
		}

		// 加载列表
		tabViewPager.setPageViews(tabViews, 0);
	}

	@Override
	protected void onTitleRightBtn1Clicked() {
		startActivity(new Intent(EarnBalanceActivity.this, DownloadManagerActivity.class));
	}

	@Override
	public void onBackPressed() {
		BasePageView currView = tabViewPager.getCurrView();
		// The page gets first claim on the back press; the activity handles it only when there is
		// no current page or the page returns false.
		if (currView == null || !currView.handleBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.d(TAG, "onDestroy>>>>>>>>>>");
		// tabViews is set to null at the end of the first cleanup, so this guard keeps a repeated
		// call from destroying the pages again.
		if (tabViews != null) {
			CacheUtils.clear();
			for (BasePageView viewPage : tabViews) {
				viewPage.destroy();
			}
			tabViews.clear();
			tabViews = null;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtils.d(TAG, "onRestart>>>>>>>>>>");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d(TAG, "onResume>>>>>>>>>>");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtils.d(TAG, "onPause>>>>>>>>>>");
	}
}
