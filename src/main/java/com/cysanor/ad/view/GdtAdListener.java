/*
 * Forwards native ads loaded by the GDT SDK to the page under the name "GDT", matching the slot
 * name handleBalance reserves; the no-ad, status and error callbacks do nothing.
 */
package com.cysanor.ad.view;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

class GdtAdListener implements NativeAD.NativeAdListener {
	final EarnBalancePage page;

	GdtAdListener(EarnBalancePage page) {
		this.page = page;
	}

	@Override
	public void onADLoaded(List<NativeADDataRef> data) {
		page.onSdkAdLoaded("GDT", data);
	}

	@Override
	public void onNoAD(int errCode) {
	}

	@Override
	public void onADStatusChanged(NativeADDataRef data) {

	}

	@Override
	public void onADError(NativeADDataRef data, int errCode) {

	}
}
