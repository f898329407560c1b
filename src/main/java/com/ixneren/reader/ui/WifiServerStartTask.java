/*
 * Copies the bundled wifi asset folder under the storage root, then posts WifiUrlDisplayTask to
 * the activity's handler to show the address. An IO error shows a toast instead.
 */
package com.ixneren.reader.ui;

import com.ixneren.webserver.CopyUtil;
import com.cysanor.common.ResourceIds;
import com.cysanor.common.StoragePaths;
import com.cysanor.common.utils.ToastUtils;

import java.io.IOException;

class WifiServerStartTask implements Runnable {
    final WifiTranslateBookActivity activity;

    WifiServerStartTask(WifiTranslateBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CopyUtil copyUtil = new CopyUtil(activity.getApplicationContext());
        try {
            // The target is the storage root plus /wifi. A root of /sdcard/app, for example, gives
            // /sdcard/app/wifi.
            copyUtil.copyAssetDir("wifi", StoragePaths.rootDir + "/wifi");
        } catch (IOException e) {
            // Without its pages the server has nothing to show: no URL, an error instead.
            e.printStackTrace();
            ToastUtils.show(activity.getString(ResourceIds.StringRes.txt_io_error));
            return;
        }
        activity.handler.post(new WifiUrlDisplayTask(this));
    }
}
