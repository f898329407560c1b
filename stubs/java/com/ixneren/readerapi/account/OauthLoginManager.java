/*
 * Stand-in for the sign-in SDK wrapper (WeChat OAuth). Nobody is ever signed in: every login
 * answers loginType 1 (failed) with a result whose data is empty.
 */
package com.ixneren.readerapi.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 第三方登录（替身）：总是回答未登录
 */
public class OauthLoginManager {

    /**
     * 登录结果回调，在主线程调用。loginType：0 成功，1 失败，3 未安装客户端
     */
    public interface LoginCallback {
        void onLoginResult(int loginType, OauthResult result);
    }

    private OauthLoginManager() {
    }

    /**
     * 发起登录：随后在主线程回调 loginType 1 和空数据
     */
    public static void login(Context context, final LoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginResult(1, new OauthResult(""));
            }
        });
    }
}
