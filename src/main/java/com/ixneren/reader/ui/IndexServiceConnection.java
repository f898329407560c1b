/*
 * Keeps the activity's downloadService field in step with the binding. It is set to the AIDL proxy
 * on connect and back to null on disconnect, so every user must check it for null first.
 */
package com.ixneren.reader.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixneren.content.aidl.IDownloadService;

class IndexServiceConnection implements ServiceConnection {

    final IndexActivity activity;

    IndexServiceConnection(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name,
                                   IBinder service) {
        activity.downloadService = IDownloadService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.downloadService = null;
    }
}
