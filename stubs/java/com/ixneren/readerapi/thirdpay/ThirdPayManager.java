/*
 * Stand-in for the payment SDK wrapper (WeChat pay / Alipay). No payment is ever made: every pay
 * request answers unpaid (CANCEL) through the callback. Only a test's own call to
 * setPaidForTest(true) makes it answer SUCCESS.
 */
package com.ixneren.readerapi.thirdpay;

import android.os.Handler;
import android.os.Looper;

/**
 * 第三方支付（替身）：总是回答未支付
 */
public class ThirdPayManager {

    /**
     * 支付结果回调，在主线程调用
     */
    public interface IThirdPayResult {

        enum ThirdPayCode {
            SUCCESS, FAIL, CANCEL, NOT_INSTALL
        }

        void onPayResult(ThirdPayCode code);

        void onPayStart();
    }

    private static final ThirdPayManager INSTANCE = new ThirdPayManager();
    private static volatile boolean paidForTest;

    private ThirdPayManager() {
    }

    public static ThirdPayManager getInstance() {
        return INSTANCE;
    }

    /**
     * 仅供测试：设为 true 后支付回答 SUCCESS
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * 发起支付：先回调 onPayStart，随后在主线程回调结果（未设置测试支付时为 CANCEL）
     */
    public void pay(String orderInfo, String payType, final IThirdPayResult callback) {
        callback.onPayStart();
        final IThirdPayResult.ThirdPayCode code = paidForTest
                ? IThirdPayResult.ThirdPayCode.SUCCESS : IThirdPayResult.ThirdPayCode.CANCEL;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(code);
            }
        });
    }
}
