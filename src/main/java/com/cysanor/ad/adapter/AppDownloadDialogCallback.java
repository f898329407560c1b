/*
 * Handles the confirm button of the download dialog. It adds the ad's app to the shared download
 * manager, stores the returned id on the bean and in the adapter's id map, refreshes the list,
 * then starts the task.
 */
package com.cysanor.ad.adapter;

import com.cysanor.ad.bean.EarnBalanceData;
import com.cysanor.common.dialog.OptionDialog;
import com.cysanor.common.download.DownloadingConstants;

class AppDownloadDialogCallback implements OptionDialog.OptionCallback {

  final EarnAppAdsAdapter adapter;

  final EarnBalanceData data;

  AppDownloadDialogCallback(EarnAppAdsAdapter adapter, EarnBalanceData data) {
    this.adapter = adapter;
    this.data = data;
  }

  @Override
  public void onConfirm() {
    if (data != null) {
      int downloadId =
          adapter.downloadManager.addDownload(data.url, data.img, data.appName, data.appIntro, String.valueOf(data.id), 0L,
              DownloadingConstants.DownloadTag.AD_APP);
      data.setDownloadId(downloadId);

      // Registering the id here lets the adapter's updateDownload find this bean when progress
      // events arrive for the task.
      adapter.dataByDownloadId.put(downloadId, data);
      adapter.notifyDataSetChanged();

      adapter.downloadManager.start(data.getDownloadId());
    }
  }
}
