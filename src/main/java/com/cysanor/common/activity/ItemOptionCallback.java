/*
 * Runs when the user confirms the start dialog. It checks the item's state at that moment:
 * waiting, not-started, stopped or failed items are started, paused ones resumed, and any other
 * state does nothing.
 */
package com.cysanor.common.activity;

import com.cysanor.common.dialog.OptionDialog;
import com.cysanor.common.download.DownloadInfo;

class ItemOptionCallback implements OptionDialog.OptionCallback {
  final ItemActionHandler helper;
  final DownloadInfo item;

  ItemOptionCallback(ItemActionHandler helper, DownloadInfo item) {
    this.helper = helper;
    this.item = item;
  }

  @Override
  public void onConfirm() {
    if (item.isWaiting() || item.isNotStarted() || item.isStopped() || item.isFailed()) {
      this.helper.activity.downloadManager.start(this.item.getId());
    } else if (item.isPaused()) {
      this.helper.activity.downloadManager.resume(this.item.getId());
    }
  }
}
