/*
 * Click handler for a picture cell's delete icon: it deletes the picture at its bound position,
 * drops it from the adapter's list and asks the hosting help-center activity to refresh, so the
 * adapter's context must be that activity or the cast fails.
 */
package com.ixneren.reader.ui.adapter;

import android.view.View;

import com.ixneren.reader.picture.PictureHelper;
import com.ixneren.reader.ui.HelpCenterActivity;

class DeletePictureListener implements View.OnClickListener {

    final PictureGridAdapter adapter;
    final int position;

    DeletePictureListener(PictureGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The path is read before the list removal, since removing shifts every later picture down
        // one position.
        PictureHelper.deletePicture(adapter.pictures.get(position));
        adapter.pictures.remove(position);
        ((HelpCenterActivity) adapter.context).updatePictures();
    }
}
