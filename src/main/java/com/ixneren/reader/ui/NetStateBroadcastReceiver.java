/*
 * On each connectivity broadcast, asks NetStateManager for the current network type and posts
 * message 4206 through MessageCenter with a Boolean telling whether any network is up.
 */
package com.ixneren.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;

import com.cysanor.common.utils.MessageCenter;

/**
 * 网络变化时发消息 4206（obj 为 Boolean：是否有网络）
 */
class NetStateBroadcastReceiver extends BroadcastReceiver {
    /**
     * The broadcast action this receiver is meant to be registered for.
     */
    static final String ACTION = ConnectivityManager.CONNECTIVITY_ACTION;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every state other than NetState_NoNet counts as connected, including the slow GPRS
        // class.
        boolean connected = NetStateManager.getNetState(context) != NetStateManager.NetState.NetState_NoNet;
        MessageCenter.sendMessage(Message.obtain(null, 4206, connected));
    }
}
