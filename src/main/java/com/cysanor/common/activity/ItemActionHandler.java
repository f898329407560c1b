/*
 * Turns taps on download rows into DownloadManager actions and long presses into a delete prompt.
 * A tap picks its action from the item's current state. The start, resume and delete choices go
 * through dialogs whose callbacks, ItemOptionCallback and ConfirmDeleteListener, reach the manager
 * through this handler's activity.
 */
package com.cysanor.common.activity;

import com.cysanor.common.ResourceIds;
import com.cysanor.common.adapter.ExpandableDownloadAdapter;
import com.cysanor.common.dialog.ConfirmDialog;
import com.cysanor.common.dialog.OptionDialog;
import com.cysanor.common.download.DownloadInfo;
import com.cysanor.common.utils.ActivityUtils;
import com.cysanor.common.utils.ToastUtils;

class ItemActionHandler implements ExpandableDownloadAdapter.ItemActionListener {
  final DownloadManagerActivity activity;

  ItemActionHandler(DownloadManagerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClicked(DownloadInfo item) {
    if (item == null) {
      return;
    }
    // A running download can be paused even when canDownload would say no.
    if (item.isDownloading()) {
      this.activity.downloadManager.pause(item.getId());
    } else if (ActivityUtils.canDownload(this.activity)) {
      if (item.isNotStarted() || item.isStopped() || item.isFailed()) {
        // The size is shown only when it is known; a size of zero or less passes null.
        String fileSize = item.getFileSize() > 0 ? ActivityUtils.formatFileSize(item.getFileSize()) : null;
        OptionDialog.newInstance(new ItemOptionCallback(this, item), fileSize).show(this.activity);
      } else if (item.isPaused()) {
        this.activity.downloadManager.resume(item.getId());
      } else if (item.isWaiting()) {
        // Tapping a waiting item pauses it, the same as tapping a running one.
        this.activity.downloadManager.pause(item.getId());
      } else if (!item.isFinished()) {
        // Any other unfinished state shows the no-network toast; a finished item has nothing to do.
        ToastUtils.show(activity.getString(ResourceIds.StringRes.txt_no_network_for_download));
      }
    }
  }

  @Override
  public void onItemLongClicked(DownloadInfo item) {
    if (item == null) {
      return;
    }
    // Only the id goes to the listener, so the delete targets that id whatever state the item
    // reaches before the user confirms.
    int id = item.getId();
    ConfirmDialog.newInstance(new ConfirmDeleteListener(this, id),
        null, this.activity.getString(ResourceIds.StringRes.cancel),
        this.activity.getString(ResourceIds.StringRes.confirm),
        this.activity.getString(ResourceIds.StringRes.cmmn_download_delete),
        ConfirmDialog.HopeBtn.RIGHT).show(this.activity);
  }
}
