package com.ixneren.reader.ui.view;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.utils.LogUtils;

class SendSmsRunnable implements Runnable {
    final WebViewController controller;
    final String phone;
    final String text;

    SendSmsRunnable(WebViewController controller, String phone, String text) {
        this.controller = controller;
        this.phone = phone;
        this.text = text;
    }

    @Override
    public void run() {
        Intent sent = new Intent("SMS_SENT");
        sent.putExtra("webview_tag", controller.webViewTag);
        PendingIntent sentPi = PendingIntent.getBroadcast(controller.context, 0, sent, 0);
        Intent delivered = new Intent("SMS_DELIVERED");
        delivered.putExtra("webview_tag", controller.webViewTag);
        PendingIntent deliveredPi = PendingIntent.getBroadcast(controller.context, 0, delivered, 0);
        SmsManager smsManager = SmsManager.getDefault();
        LogUtils.d(this, "发送给：" + phone + "内容：" + text);
        smsManager.sendTextMessage(phone, null, text, sentPi, deliveredPi);
        if (controller.context instanceof AnalyticsSupportedActivity) {
            ((AnalyticsSupportedActivity) controller.context).showLoading("正在提交支付请求..");
        }
    }
}
