/*
 * Handles a click on one of the app's own banner ads. It logs the click and reports it to
 * EarnAdManager as type 1 only if the row was not marked clicked when bound. It then opens the
 * bean's landing URL.
 */
package com.cysanor.ad.adapter;

import android.view.View;

import com.cysanor.ad.AppResources;
import com.cysanor.ad.bean.EarnBalanceData;
import com.cysanor.ad.manager.EarnAdManager;
import com.cysanor.common.CommonApp;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.ActivityUtils;
import com.cysanor.common.utils.ToastUtils;
import com.cysanor.common.utils.WebUtils;

class NormalAdClickListener implements View.OnClickListener {
  final EarnNormalAdsAdapter adapter;
  final int adId;
  final boolean clicked;
  final int position;
  final EarnBalanceData data;

  NormalAdClickListener(EarnNormalAdsAdapter adapter, int adId, boolean clicked, int position, EarnBalanceData data) {
    this.adapter = adapter;
    this.adId = adId;
    this.clicked = clicked;
    this.position = position;
    this.data = data;
  }

  @Override
  public void onClick(View v) {
    // Offline only shows a toast, and the report and page open still follow.
    if (!ActivityUtils.isNetworkAvailable(adapter.context)) {
      ToastUtils.show(adapter.context.getString(AppResources.StringRes.comm_net_error));
    }
    // A null context means the adapter was released, and then nothing is logged or opened.
    if (adapter.context != null) {
      // 广告点击
      ReportManager.report(new LogItem("2100", "1-1", adId + ""));
      if (!clicked) {
        EarnAdManager.getInstance(CommonApp.getInstance()).reportAdClick("", 1, adId, null, position);
      }
      // 打开落地页
      WebUtils.openUrl(adapter.context, data.url, "");
    }
  }
}
