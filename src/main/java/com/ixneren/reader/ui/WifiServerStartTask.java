package com.ixneren.reader.ui;

import com.ixneren.webserver.CopyUtil;
import com.cysanor.common.StoragePaths;

import java.io.IOException;

/**
 * Copies the bundled wifi asset folder under the storage root, then posts the URL display to the
 * activity's handler.
 */
class WifiServerStartTask implements Runnable {
    final WifiTranslateBookActivity activity;

    WifiServerStartTask(WifiTranslateBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CopyUtil copyUtil = new CopyUtil(activity.getApplicationContext());
        try {
            copyUtil.copyAssetDir("wifi", StoragePaths.rootDir + "/wifi");
        } catch (IOException e) {
            // A failed copy is only printed. The URL display is still posted below.
            e.printStackTrace();
        }
        activity.handler.post(new WifiUrlDisplayTask(this));
    }
}
