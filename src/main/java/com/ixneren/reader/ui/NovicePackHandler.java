/*
 * Worker-thread handler for NovicePackManager: codes 100 and 200 go to fetchPack with arg1 as the
 * pack id, and any other code is dropped.
 */
package com.ixneren.reader.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class NovicePackHandler extends Handler {
    final NovicePackManager owner;

    NovicePackHandler(NovicePackManager novicePackManager, Looper looper) {
        // The looper decides the thread that handleMessage runs on; the manager passes its worker
        // thread's looper.
        super(looper);
        this.owner = novicePackManager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
            case 200:
                owner.fetchPack(msg.what, msg.arg1);
                break;
            default:
                break;
        }
    }
}
