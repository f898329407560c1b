/*
 * Page for the regular task list: it gives EarnBalancePage its adapter, page id "2010", balance
 * type "2" and two accepted SDK names, and turns message 4301 carrying an AdClickItem into adapter
 * updates.
 */
package com.cysanor.ad.view;

import android.os.Message;

import com.cysanor.ad.AppResources;
import com.cysanor.ad.EarnBalanceActivity;
import com.cysanor.ad.adapter.BaseEarnMoneyAdapter;
import com.cysanor.ad.adapter.EarnNormalAdsAdapter;
import com.cysanor.ad.bean.AdClickItem;
import com.cysanor.common.utils.LogUtils;

/**
 * 常规任务的管理页面
 *
 */
public class EarnNormalAdsView extends EarnBalancePage {


    /**
     * Built on the first getAdapter call; release only releases it if it was ever built.
     */
    private EarnNormalAdsAdapter adsAdapter;

    public EarnNormalAdsView(EarnBalanceActivity activity) {
        super(activity.getString(AppResources.StringRes.admodule_txt_daily_welfare), activity);

    }

    @Override
    protected BaseEarnMoneyAdapter getAdapter() {
        // Unlike the app-trial page, no list view is handed to this adapter.
        if (adsAdapter == null) {
            adsAdapter = new EarnNormalAdsAdapter(activity);
        }
        return adsAdapter;
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 4301:
                AdClickItem acitem = (AdClickItem) msg.obj;
                if (acitem != null) {
                    int type = acitem.getType();
                    int position = acitem.getPosition();
                    // Type 1 marks the row at position as clicked; type 3 stores the SDK info
                    // keyed by the position as text, so position 5 becomes "5"; unknown types are
                    // ignored.
                    switch (type) {
                        case 1:
                            getAdapter().markItemClicked(position);
                            break;
                        case 3:
                            String sdkInfo = acitem.getSdkinfo();
                            getAdapter().addString(sdkInfo, "" + position);
                            break;
                        case 4311:
                            if (msg.arg1 == 0) {
                                setSignTag("1");
                                showNoAd(true);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected String getPageId() {
        return "2010";
    }

    @Override
    protected String getBalanceType() {
        LogUtils.log(this, "getPageId>>>2222");
        return "2";
    }

    @Override
    protected boolean isSdkSupported(String sdkName) {
        // Exact, case-sensitive match against either of two names; anything else, null included,
        // is rejected.
        return "BAIDU".equals(sdkName) || "GDT".equals(sdkName);
    }

    @Override
    public void release() {
        // The base page is released before the adapter.
        super.release();
        if (adsAdapter != null) {
            adsAdapter.release();
        }
    }
}
