/*
 * Shows the server URL built from the WiFi IP and the activity's port, then starts the waiting
 * animation. Nothing happens if the activity is already finishing.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

class WifiUrlDisplayTask implements Runnable {
    final WifiServerStartTask starter;

    WifiUrlDisplayTask(WifiServerStartTask starter) {
        this.starter = starter;
    }

    @Override
    public void run() {
        if (!starter.activity.isFinishing()) {
            WifiManager wifiManager = (WifiManager) starter.activity.getSystemService(Context.WIFI_SERVICE);

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            // Without a WiFi address (0) the server is still reachable on this device: 127.0.0.1.
            if (ipAddress == 0) {
                ipAddress = 0x0100007f;
            }
            // getIpAddress packs the lowest byte first, so the bytes are read from low to high.
            // For example, 0x0101A8C0 formats as 192.168.1.1.
            String ip = String.format("%d.%d.%d.%d",
                    (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff));
            starter.activity.urlText.setText("http://" + ip + ":" + starter.activity.port);
            starter.activity.urlText.setVisibility(View.VISIBLE);
            // The cast requires the animation view's drawable to be an AnimationDrawable; any
            // other type throws here.
            AnimationDrawable animationDrawable = (AnimationDrawable) starter.activity.animationView.getDrawable();
            animationDrawable.start();
        }
    }
}
