/*
 * Handles the header's up-directory button by calling the hosting activity's back handling.
 */
package com.ixneren.reader.ui;

import android.view.View;

class ParentDirClickListener implements View.OnClickListener {
    final LocalImportView owner;

    ParentDirClickListener(LocalImportView localImportView) {
        this.owner = localImportView;
    }

    @Override
    public void onClick(View view) {
        owner.activity.onBackPressed();
    }
}
