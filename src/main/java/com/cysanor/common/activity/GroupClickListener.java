/*
 * Returns true for every group click, which consumes it so the ExpandableListView never collapses
 * or expands a group when tapped.
 */
package com.cysanor.common.activity;

import android.view.View;
import android.widget.ExpandableListView;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {
  final DownloadManagerActivity activity;

  GroupClickListener(DownloadManagerActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onGroupClick(ExpandableListView parent, View v,
      int groupPosition, long id) {
    return true;
  }
}
