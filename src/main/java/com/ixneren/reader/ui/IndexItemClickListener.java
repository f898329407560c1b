/*
 * Handles a tap on a shelf item. A group opens, a book goes to the activity's book click handler,
 * and the add item opens the add-book dialog unless select mode is on.
 */
package com.ixneren.reader.ui;

import android.view.View;
import android.widget.AdapterView;

import com.ixneren.reader.ui.dialog.AddBookDialog;
import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.readerapi.beans.AddBookItem;
import com.ixneren.readerapi.beans.BaseBook;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;

class IndexItemClickListener implements AdapterView.OnItemClickListener {

    final IndexActivity activity;

    IndexItemClickListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Taps are ignored while the group layout reports it is busy.
        if (activity.groupLayout != null && activity.groupLayout.isBusy()) {
            return;
        }
        BaseBook item = (BaseBook) parent.getAdapter().getItem(position);

        if (item instanceof ShelfGroup) {
            activity.openShelfGroup((ShelfGroup) item);
        } else if (item instanceof ShelfItemBook) {
            activity.onBookItemClick((ShelfItemBook) item, (BookshelfItemView) view);
        }

        // Checked apart from the chain above. In select mode a tap on the add item does nothing.
        if (item instanceof AddBookItem && !activity.selectMode) {
            // add button
            AddBookDialog.newInstance(activity.addBookListener).show(activity);
        }
    }
}
