/*
 * Handles a click on a native ad row. Offline it shows a toast but still forwards the click to the
 * SDK with the bound row view and logs it. It reports to EarnAdManager only if the row was not
 * marked clicked at bind time.
 */
package com.cysanor.ad.adapter;

import android.view.View;

import com.cysanor.ad.AppResources;
import com.cysanor.ad.manager.EarnAdManager;
import com.cysanor.common.CommonApp;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.ActivityUtils;
import com.cysanor.common.utils.ToastUtils;
import com.qq.e.ads.nativ.NativeADDataRef;

class NativeAdClickListener implements View.OnClickListener {
  final EarnNormalAdsAdapter adapter;
  final NativeADDataRef nativeAd;
  final View view;
  final int adId;

  final boolean clicked;
  final int position;

  NativeAdClickListener(EarnNormalAdsAdapter adapter, NativeADDataRef nativeAd, View view, int adId, boolean clicked,
      int position) {
    this.adapter = adapter;
    this.nativeAd = nativeAd;
    this.view = view;
    this.adId = adId;
    this.clicked = clicked;
    this.position = position;
  }

  @Override
  public void onClick(View v) {
    // There is no return after the toast, so an offline click still goes through.
    if (!ActivityUtils.isNetworkAvailable(adapter.context)) {
      ToastUtils.show(adapter.context.getString(AppResources.StringRes.comm_net_error));
    }
    nativeAd.onClicked(view);
    // 广告点击
    ReportManager.report(new LogItem("2100", "1-2", adId + ""));

    if (adapter.context != null) {
      if (!clicked) {
        // Type 3 with source "GDT" marks native clicks, as opposed to the type 1 reports sent for
        // the app's own banners.
        EarnAdManager.getInstance(CommonApp.getInstance()).reportAdClick("", 3, adId, "GDT", position);
      }
    }
  }
}
