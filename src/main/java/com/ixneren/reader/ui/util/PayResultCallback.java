/*
 * Links the third-party pay flow to the screen: onPayStart shows a loading indicator, and
 * onPayResult hides it and toasts for some outcomes, both only when the context implements
 * LoadingCapable.
 */
package com.ixneren.reader.ui.util;

import com.ixneren.readerapi.thirdpay.ThirdPayManager;
import com.cysanor.common.activity.LoadingCapable;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.ToastUtils;
import com.yqxsdq.siglebook.R;

class PayResultCallback implements ThirdPayManager.IThirdPayResult {
    final PayRunnable owner;

    PayResultCallback(PayRunnable object) {
        this.owner = object;
    }

    @Override
    public void onPayResult(ThirdPayManager.IThirdPayResult.ThirdPayCode code) {
        // Once the owner is destroyed the result is ignored entirely, including dismissing the
        // loading indicator.
        if (this.owner.owner.mIsDestroyed) {
            return;
        }
        if (this.owner.owner.mContext != null && this.owner.owner.mContext instanceof LoadingCapable) {
            ((LoadingCapable)this.owner.owner.mContext).dismissLoading();
        }
        // Only NOT_INSTALL and CANCEL produce a toast; every other code just ends the loading
        // state.
        switch (code) {
            case NOT_INSTALL: {
                LogUtils.d("ThirdPayManager", "NOT_INSTALL>>>>>>>>>>>>>>>");
                ToastUtils.show(this.owner.owner.mContext.getString(R.string.app_not_installed, new Object[]{"\u5fae\u4fe1\u5ba2\u6237\u7aef"}));
                break;
            }
            case CANCEL: {
                ToastUtils.show(this.owner.owner.mContext.getString(R.string.txt_cancel_pay));
            }
        }
    }

    @Override
    public void onPayStart() {
        if (this.owner.owner.mContext != null && this.owner.owner.mContext instanceof LoadingCapable) {
            ((LoadingCapable)this.owner.owner.mContext).showLoading();
        }
    }
}
