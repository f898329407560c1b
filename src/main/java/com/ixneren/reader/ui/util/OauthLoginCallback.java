/*
 * Receives the outcome of a third-party login started by ThirdLoginRunnable and reports it to the
 * web page or as a toast, reaching the JsAndJava owner through owner.owner.
 */
package com.ixneren.reader.ui.util;

import com.ixneren.readerapi.account.OauthLoginManager;
import com.ixneren.readerapi.account.OauthResult;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.ToastUtils;
import com.yqxsdq.siglebook.R;

import org.json.JSONObject;

class OauthLoginCallback implements OauthLoginManager.LoginCallback {
    final ThirdLoginRunnable owner;

    OauthLoginCallback(ThirdLoginRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onLoginResult(int loginType, OauthResult userInfo) {
        if (!this.owner.owner.mIsDestroyed) {
            // Type 0 is success and sends the returned data to the page's oauthLogin function;
            // types 3 and 1 show toasts, and any other type does nothing.
            if (loginType == 0) {
                LogUtils.log(JsAndJava.TAG, "jsThirdLogin result:" + userInfo.getData());
                this.owner.owner.mWebViewController.loadUrl("javascript:oauthLogin(" + toJsString(userInfo.getData()) + ");");
                return;
            }
            if (loginType == 3) {
                ToastUtils.show(this.owner.owner.mContext.getString(R.string.app_not_installed, "微信"));
                return;
            }
            if (loginType == 1) {
                ToastUtils.show(this.owner.owner.mContext.getString(R.string.oauth_fail));
            }
        }
    }

    private static String toJsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }
}
