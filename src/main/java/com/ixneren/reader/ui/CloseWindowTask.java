/*
 * A Runnable that closes the reader application's window when run.
 */
package com.ixneren.reader.ui;

class CloseWindowTask implements Runnable {
    final ReadActivity activity;

    CloseWindowTask(ReadActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        // When mReadApp is null, the task does nothing.
        if (activity.mReadApp != null) {
            activity.mReadApp.closeWindow();
        }
    }
}
