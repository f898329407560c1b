/*
 * Handles the sign-in button on the no-ad page: with a network available it asks AdManager to sign
 * in and reports a log item, otherwise it shows the common network-error toast.
 */
package com.cysanor.ad.view;

import android.view.View;

import com.cysanor.ad.AppResources;
import com.cysanor.ad.manager.AdManager;
import com.cysanor.common.CommonApp;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.ActivityUtils;
import com.cysanor.common.utils.ToastUtils;

class SignInClickListener implements View.OnClickListener {
	final EarnBalancePage page;

	SignInClickListener(EarnBalancePage page) {
		this.page = page;
	}

	@Override
	public void onClick(View view) {
		if (ActivityUtils.isNetworkAvailable(page.activity)) {

			AdManager.getInstance(CommonApp.getInstance()).signIn("", 0, 0, "", 0);

			ReportManager.report(new LogItem("2030", ""));

		} else {
			ToastUtils.show(page.activity.getString(AppResources.StringRes.comm_net_error));
		}
	}
}
