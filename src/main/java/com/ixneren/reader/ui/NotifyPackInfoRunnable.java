/*
 * Delivers fetched pack info to every registered listener; NovicePackManager posts it to the main
 * looper's handler.
 */
package com.ixneren.reader.ui;

import com.ixneren.readerapi.beans.NovicePackInfo;

class NotifyPackInfoRunnable implements Runnable {
    final NovicePackManager manager;
    final NovicePackInfo info;

    NotifyPackInfoRunnable(NovicePackManager novicePackManager, NovicePackInfo novicePackInfo) {
        this.manager = novicePackManager;
        this.info = novicePackInfo;
    }

    @Override
    public void run() {
        // Takes the same lock as addListener and removeListener, so they wait until every listener
        // has been called.
        synchronized (this.manager.listeners) {
            for (NovicePackManager.NovicePackListener listener : this.manager.listeners) {
                listener.onPackInfo(this.info);
            }
        }
    }
}
