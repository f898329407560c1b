/*
 * Opens the app's main page for a JsAndJava owner unless the owner is destroyed.
 */
package com.ixneren.reader.ui.util;

import com.ixneren.reader.ui.ActivityNavigator;

class OpenMainPageRunnable implements Runnable {
    final JsAndJava owner;

    OpenMainPageRunnable(JsAndJava owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.mIsDestroyed) {
            return;
        }
        // True when the context is not already the main page.
        boolean finished = !ActivityNavigator.isMainPage(this.owner.mContext);
        ActivityNavigator.openMainPage(this.owner.mContext, finished);
    }
}
