/*
 * Fetches the user account on the shared RequestManager queue, stores the reply's data object in
 * AccountManager, then sends message 4221 through MessageCenter. The pending future links the two
 * public methods. requestAccount skips a call while the previous future is not done. reset cancels
 * that future, clears the stored account and requests again. Both methods and getInstance are
 * synchronized, so pending is only read and replaced under the singleton's lock.
 */
package com.ixneren.readerapi.account;

import android.os.Message;

import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;
import com.ixneren.readerapi.core.RequestManager;
import com.ixneren.readerapi.network.ReaderApi;
import com.ixneren.readerapi.network.UrlManager;

import org.json.JSONObject;

import java.util.concurrent.Future;

/**
 * 账户请求。取到账户后存入 {@link AccountManager}，并发消息 4221（账户信息已更新）。
 */
public class ApiRequestManager {

    private static final String TAG = "ApiRequestManager";

    private static ApiRequestManager instance;

    /**
     * Future of the latest request; null before the first request and right after reset.
     */
    private Future<?> pending;

    private ApiRequestManager() {
    }

    public static synchronized ApiRequestManager getInstance() {
        if (instance == null) {
            instance = new ApiRequestManager();
        }
        return instance;
    }

    /**
     * 向服务器请求账户（有账户时带上 uid 刷新它，否则新建）；已有请求在途时不再重复
     */
    public synchronized void requestAccount() {
        // A cancelled or finished future reports isDone, so only a queued or running request
        // blocks a new one.
        if (pending != null && !pending.isDone()) {
            return;
        }
        pending = RequestManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = ReaderApi.request(UrlManager.getAccountUrl());
                    JSONObject data = obj.optJSONObject("data");
                    // A reply without a data object leaves the stored account unchanged and sends
                    // no message.
                    if (data == null) {
                        return;
                    }
                    AccountManager.getInstance().setAccount(data);
                    Message msg = Message.obtain();
                    msg.what = 4221;
                    MessageCenter.sendMessage(msg);
                } catch (Exception e) {
                    // Any failure, network or JSON, is only logged, and the future then completes
                    // normally.
                    LogUtils.w(TAG, "request account failed: " + e);
                }
            }
        });
    }

    /**
     * 登录状态变了：丢掉当前账户，重新请求
     */
    public synchronized void reset() {
        if (pending != null) {
            // cancel(false) keeps a queued request from starting but does not interrupt one
            // already running.
            pending.cancel(false);
            pending = null;
        }
        AccountManager.getInstance().clear();
        requestAccount();
    }
}
