/*
 * Runs after the bookshelf is destroyed: dismisses IndexActivity's novice pack popup if it is
 * showing, then calls NovicePackManager's shutdown.
 */
package com.ixneren.reader.ui;

/**
 * 书架销毁后的清理：关掉新手礼包弹框，停下礼包请求线程
 */
class PendingCleanupTask implements Runnable {
    final IndexActivity activity;

    PendingCleanupTask(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The popup may never have been created, and isShowing avoids dismissing one that is
        // already closed.
        if (activity.novicePackPopup != null && activity.novicePackPopup.isShowing()) {
            activity.novicePackPopup.dismiss();
        }
        NovicePackManager.getInstance().shutdown();
    }
}
