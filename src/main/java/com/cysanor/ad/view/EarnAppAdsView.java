/*
 * Page for app-trial ads. It gives EarnBalancePage its adapter, page id, balance type and the one
 * SDK name it accepts, and it passes each download change from the shared DownloadManager on to
 * the adapter. It also handles messages about sign state, ad clicks and reward results. The
 * constructor subscribes to DownloadManager and to list scroll events, and release unsubscribes,
 * so release must run before the page is dropped. A download change is applied at once and kept,
 * then applied again when the list next stops scrolling, and then cleared.
 */
package com.cysanor.ad.view;

import android.os.Message;
import android.text.TextUtils;
import android.widget.AbsListView;

import com.cysanor.ad.AppResources;
import com.cysanor.ad.EarnBalanceActivity;
import com.cysanor.ad.adapter.BaseEarnMoneyAdapter;
import com.cysanor.ad.adapter.EarnAppAdsAdapter;
import com.cysanor.ad.bean.AdClickItem;
import com.cysanor.common.download.DownloadInfo;
import com.cysanor.common.download.DownloadListener;
import com.cysanor.common.download.DownloadManager;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.ToastUtils;

/**
 * App 试玩
 *
 */
public class EarnAppAdsView extends EarnBalancePage implements AbsListView.OnScrollListener, DownloadListener {

    /**
     * Built on the first getAdapter call; onDownloadChanged and onScrollStateChanged use it
     * directly, so getAdapter must have run before either is called.
     */
    private EarnAppAdsAdapter adsAdapter;
    /**
     * Latest download change not yet re-applied after scrolling; null when there is none.
     */
    private DownloadInfo pendingDownload;

    public EarnAppAdsView(EarnBalanceActivity activity) {
        super(activity.getString(AppResources.StringRes.admodule_txt_a_key_award),activity);

        DownloadManager.getInstance().registerListener(this);
        this.listView.setOnScrollListener(this);
    }

    @Override
    protected String getPageId() {
        return "2011";
    }

    @Override
    protected String getBalanceType() {
        LogUtils.log(this, "getPageId>>>1111");
        return "1";
    }

    @Override
    protected BaseEarnMoneyAdapter getAdapter() {
        // Built once and reused; only at creation is the list view handed to the adapter.
        if (adsAdapter == null) {
            adsAdapter = new EarnAppAdsAdapter(activity);
            adsAdapter.setListView(listView);
        }
        return adsAdapter;
    }

    @Override
    protected boolean isSdkSupported(String sdkName) {
        // Only an exact, case-sensitive match of this one name is accepted; null gives false
        // because equals is called on the literal.
        return "BAIDU".equals(sdkName);
    }

    @Override
    public void onDownloadChanged(DownloadInfo item) {
        pendingDownload = item;
        adsAdapter.updateDownload(item);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // apply the last download change once scrolling has stopped
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && pendingDownload != null) {
            adsAdapter.updateDownload(pendingDownload);
            pendingDownload = null;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Message code 4311 sets sign tag "1" and shows the no-ad state only when arg1 is 0; any
		// other arg1 does nothing.
		case 4311:
			if (msg.arg1 == 0) {
                setSignTag("1");
                showNoAd(true);
			}
			break;
		case 4302:
			AdClickItem acitem = (AdClickItem) msg.obj;
			if (acitem != null) {
				int position = acitem.getPosition();
				String packname = acitem.getPackname();
				int type = acitem.getType();
				// The install toast depends only on a non-empty package name, not on the click
				// type.
				if (!TextUtils.isEmpty(packname)) {
                    ToastUtils.show(activity.getString(AppResources.StringRes.comm_app_install_succees));
				}
				// Type 2 marks the row at the given position as clicked; type 4 hands the SDK info
				// and package name to the adapter; other types get only the toast above.
				switch (type) {
				case 2:
					getAdapter().markItemClicked(position);
					break;
				case 4:
					getAdapter().addString(acitem.getSdkinfo(), packname);
					break;
				}

			}
			break;

		case 4303:

			ToastUtils.show(activity.getString(AppResources.StringRes.admodule_txt_get_tongbi_fail));
			break;
		case 4304:

			// obj must be a String here or the cast throws; null or empty text shows no toast.
			String grantedTip = (String) msg.obj;
			if (!TextUtils.isEmpty(grantedTip)) {
                ToastUtils.show(grantedTip);
			}
			break;

		case 4305:

			String alreadyGrantedTip = (String) msg.obj;
			if (!TextUtils.isEmpty(alreadyGrantedTip)) {
                ToastUtils.show(alreadyGrantedTip);
			}
			break;
		}
	}

	@Override
	public void release() {
		super.release();
        // Unregistering stops DownloadManager from calling onDownloadChanged on this page after it
        // is released.
        DownloadManager.getInstance().unregisterListener(this);
    	if (adsAdapter != null) {
    		adsAdapter.release();
    	}
	}
}
