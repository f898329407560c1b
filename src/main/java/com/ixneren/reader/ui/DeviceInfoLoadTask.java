/*
 * Gathers two device info records, the user's own and a test one from the URL manager, marks both
 * dirty and hands them to the activity as a list with the user's record first.
 */
package com.ixneren.reader.ui;

import com.ixneren.reader.util.encrypt.ClientEncryptUtil;
import com.ixneren.reader.util.encrypt.DeviceInfo;
import com.ixneren.readerapi.network.UrlManager;

import java.util.ArrayList;
import java.util.List;

class DeviceInfoLoadTask implements Runnable {
    final AppInfoActivity activity;

    DeviceInfoLoadTask(AppInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Any exception, including a null record reaching setDirtyFlag, is only printed, and the
        // activity then gets no callback at all.
        try {
            DeviceInfo userDeviceInfo = ClientEncryptUtil.getDeviceInfo();
            DeviceInfo testDeviceInfo = UrlManager.getTestDeviceInfo();
            List<DeviceInfo> data = new ArrayList<DeviceInfo>();
            testDeviceInfo.setDirtyFlag();
            userDeviceInfo.setDirtyFlag();
            data.add(userDeviceInfo);
            data.add(testDeviceInfo);
            activity.onDeviceInfoLoaded(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
