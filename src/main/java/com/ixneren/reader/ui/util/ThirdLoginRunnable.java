/*
 * Main-thread task posted by JsAndJava.jsThirdLogin that starts an OAuth login with the bridge's
 * context, unless the bridge is already destroyed.
 */
package com.ixneren.reader.ui.util;

import com.ixneren.readerapi.account.OauthLoginManager;

/**
 * 网页发起的微信登录，结果由 OauthLoginCallback 交回页面
 */
class ThirdLoginRunnable implements Runnable {
    final JsAndJava owner;

    ThirdLoginRunnable(JsAndJava owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.mIsDestroyed) {
            OauthLoginManager.login(owner.mContext, new OauthLoginCallback(this));
        }
    }
}
