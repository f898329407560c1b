/*
 * A Runnable that sets the given widget to VISIBLE, undoing what SelectOptHideTask does.
 */
package com.ixneren.reader.ui.widget;

import android.view.View;

class SelectOptShowTask implements Runnable {
    final IndexSelectOptWidget widget;

    SelectOptShowTask(IndexSelectOptWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        widget.setVisibility(View.VISIBLE);
    }
}
