/*
 * Handler tied to the looper given at construction that sends every message it receives on to the
 * owning activity's onHandleMessage.
 */
package com.ixneren.reader.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class BaseWebHandler extends Handler {

    final BaseWebActivity activity;


    BaseWebHandler(BaseWebActivity activity, Looper mainLooper) {
        super(mainLooper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.onHandleMessage(msg);
    }
}
