package com.ixneren.reader.ui.view;

import android.text.TextUtils;

import com.cysanor.common.activity.AnalyticsSupportedActivity;

import org.json.JSONObject;

class ShowLoadingRunnable implements Runnable {
    final WebViewController controller;
    final String json;

    ShowLoadingRunnable(WebViewController controller, String json) {
        this.controller = controller;
        this.json = json;
    }

    @Override
    public void run() {
        String message = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                object.optString("title");
                message = object.optString("message");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (controller.context instanceof AnalyticsSupportedActivity) {
            ((AnalyticsSupportedActivity) controller.context).showLoading(message);
        }
    }
}
