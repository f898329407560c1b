/*
 * Starts a third-party payment from a JSON request carrying "payType" and "orderInfo";
 * PayResultCallback reports back through this runnable to the owner.
 */
package com.ixneren.reader.ui.util;

import android.text.TextUtils;

import com.ixneren.readerapi.thirdpay.ThirdPayManager;

import org.json.JSONException;
import org.json.JSONObject;

class PayRunnable implements Runnable {
    final JsAndJava owner;
    final String json;

    PayRunnable(JsAndJava object, String string) {
        this.owner = object;
        this.json = string;
    }

    @Override
    public void run() {
        try {
            JSONObject jso = new JSONObject(json);
            String payType = jso.optString("payType");
            String orderInfo = jso.optString("orderInfo");
            // Both fields must be non-empty; otherwise no payment starts and no callback is ever
            // made.
            if (!TextUtils.isEmpty(payType) && !TextUtils.isEmpty(orderInfo)) {
                ThirdPayManager.getInstance().pay(orderInfo, payType, new PayResultCallback(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
