/*
 * Maps the active network from ConnectivityManager to one of four NetState values: no network, any
 * non-mobile network, a slow mobile subtype, or any other mobile subtype.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 当前网络类型：WiFi、快速移动网络（4G/3G）、2G（GPRS/EDGE/CDMA）或没有网络
 */
public class NetStateManager {
    public enum NetState {
        NetState_WIFI, NetState_4G, NetState_GPRS, NetState_NoNet
    }

    public static NetState getNetState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network and a network that is not yet connected are both reported as no
        // network.
        if (info == null || !info.isConnected()) {
            return NetState.NetState_NoNet;
        }
        // Every non-mobile type, such as Ethernet or Bluetooth as well as Wi-Fi, is reported as
        // NetState_WIFI.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetState.NetState_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetState.NetState_GPRS;
            // Every mobile subtype not listed above, including UMTS, LTE and unknown, is reported
            // as the fast class.
            default:
                return NetState.NetState_4G;
        }
    }
}
