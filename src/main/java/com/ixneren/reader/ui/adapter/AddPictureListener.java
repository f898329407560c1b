/*
 * Click handler for the picture grid's add cell; it starts picture picking from the adapter's
 * context.
 */
package com.ixneren.reader.ui.adapter;

import android.view.View;

import com.ixneren.reader.picture.PictureHelper;
import com.ixneren.reader.ui.HelpCenterActivity;

class AddPictureListener implements View.OnClickListener {

    final PictureGridAdapter adapter;

    AddPictureListener(PictureGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The cast requires the adapter to have been built with a HelpCenterActivity context; any
        // other context throws ClassCastException.
        PictureHelper.pickPicture((HelpCenterActivity) adapter.context, false);
    }
}
