/*
 * Tells every registered novice pack listener about a failure with the given code;
 * NovicePackManager posts it to the main looper.
 */
package com.ixneren.reader.ui;

class NotifyFailedRunnable implements Runnable {
    final NovicePackManager manager;
    final int code;

    NotifyFailedRunnable(NovicePackManager novicePackManager, int code) {
        this.manager = novicePackManager;
        this.code = code;
    }

    @Override
    public void run() {
        // Holding the list's lock makes addListener and removeListener wait until the loop ends.
        synchronized (this.manager.listeners) {
            for (NovicePackManager.NovicePackListener listener : this.manager.listeners) {
                listener.onFailed(this.code);
            }
        }
    }
}
