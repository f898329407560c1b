/*
 * Drives the calendar's expand and collapse animation by writing each animated integer into the
 * page's container height and reapplying the layout params.
 */
package com.cysanor.ad.view;

import android.animation.ValueAnimator;

class ExpandAnimListener implements ValueAnimator.AnimatorUpdateListener {
	final EarnBalancePage page;

	ExpandAnimListener(EarnBalancePage page) {
		this.page = page;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		int value = (Integer) animation.getAnimatedValue();
		page.containerParams.height = value;
		page.calendarContainer.setLayoutParams(page.containerParams);
	}
}
