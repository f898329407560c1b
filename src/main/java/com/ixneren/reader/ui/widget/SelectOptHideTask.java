/*
 * A Runnable that sets the given widget to GONE, so it is hidden and takes no layout space.
 */
package com.ixneren.reader.ui.widget;

import android.view.View;

class SelectOptHideTask implements Runnable {
    final IndexSelectOptWidget widget;

    SelectOptHideTask(IndexSelectOptWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        widget.setVisibility(View.GONE);
    }
}
