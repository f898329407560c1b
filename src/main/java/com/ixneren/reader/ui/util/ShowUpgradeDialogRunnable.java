/*
 * Main-thread task posted by JsAndJava.showDialog. It builds an UpgradeInfo from the page's title
 * and type and shows it through UpgradeChecker, doing nothing once the bridge is destroyed.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;

import com.cysanor.common.upgrade.UpgradeChecker;
import com.cysanor.common.upgrade.UpgradeInfo;

class ShowUpgradeDialogRunnable implements Runnable {
    final JsAndJava owner;
    final String title;
    final String typeText;

    ShowUpgradeDialogRunnable(JsAndJava owner, String title, String typeText) {
        this.owner = owner;
        this.title = title;
        this.typeText = typeText;
    }

    @Override
    public void run() {
        if (this.owner.mIsDestroyed) {
            return;
        }
        UpgradeInfo info = new UpgradeInfo();
        info.setTitle(this.title);
        // typeText must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException on the main thread.
        info.setType(Integer.parseInt(this.typeText));
        // The bridge's context must be an Activity, or the cast throws ClassCastException.
        UpgradeChecker.getInstance().show((Activity)this.owner.mContext, info);
    }
}
