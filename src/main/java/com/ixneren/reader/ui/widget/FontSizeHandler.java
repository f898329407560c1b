/*
 * Runs a font-size button's action on the given looper: message 100 fires clickAction once for a
 * tap and keeps reposting itself every 100 ms while the button is long-pressed. The handler and
 * the button share the hasClicked and isLongPressing flags.
 */
package com.ixneren.reader.ui.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class FontSizeHandler extends Handler {
    final FontSizeButton fontSizeButton;

    FontSizeHandler(FontSizeButton button, Looper looper) {
        super(looper);
        this.fontSizeButton = button;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 100) {
            // Drops any pending repeat first, so at most one 100 ms chain is ever queued.
            fontSizeButton.repeatHandler.removeMessages(100);
            // A plain tap fires only once: once hasClicked is set, only a long press keeps
            // running, and a missing action stops everything.
            if ((fontSizeButton.hasClicked && !fontSizeButton.isLongPressing) || fontSizeButton.clickAction == null)
                return;

            fontSizeButton.clickAction.run();
            fontSizeButton.hasClicked = true;

            if (fontSizeButton.isLongPressing) {
                // Continues the repeat for as long as the long press lasts.
                fontSizeButton.repeatHandler.sendEmptyMessageDelayed(100, 100L);
            }
        }
    }
}
