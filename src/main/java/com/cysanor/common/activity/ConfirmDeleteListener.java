/*
 * Handles the answer to a delete prompt. Only the right-hand confirm button deletes, and it
 * deletes the download whose id was captured when the dialog opened.
 */
package com.cysanor.common.activity;

import com.cysanor.common.dialog.ConfirmDialog;

class ConfirmDeleteListener implements ConfirmDialog.ClickListener {
  final ItemActionHandler helper;
  final int itemId;

  ConfirmDeleteListener(ItemActionHandler helper, int itemId) {
    this.helper = helper;
    this.itemId = itemId;
  }

  @Override
  public void onButtonClicked(ConfirmDialog.ConfirmDialogClickedBtn btn) {
    if (btn == ConfirmDialog.ConfirmDialogClickedBtn.RIGHT) {
      this.helper.activity.downloadManager.delete(itemId);
    }
  }
}
