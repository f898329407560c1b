/*
 * Decides whether to start a version download for the owner or report that the app is already up
 * to date.
 */
package com.ixneren.reader.ui.util;

import com.cysanor.common.utils.ToastUtils;

class VersionCheckRunnable implements Runnable {
    final JsAndJava owner;
    final String latestVersion;
    final String downloadUrl;

    VersionCheckRunnable(JsAndJava owner, String latestVersion, String downloadUrl) {
        this.owner = owner;
        this.latestVersion = latestVersion;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void run() {
        if (this.owner.mIsDestroyed) {
            return;
        }
        if (this.latestVersion == null || this.latestVersion.isEmpty()) {
            ToastUtils.show("已是最新版本");
            return;
        }
        // The version must be numeric, as Integer.parseInt throws NumberFormatException otherwise;
        // a value of 0 means no update.
        if (Integer.parseInt(this.latestVersion) == 0) {
            ToastUtils.show("已是最新版本");
            return;
        }
        // A missing URL or the literal "0" also means no update; for example, version "12" with
        // URL "0" only shows the toast.
        if (this.downloadUrl == null || this.downloadUrl.isEmpty() || "0".equals(this.downloadUrl)) {
            ToastUtils.show("已是最新版本");
            return;
        }
        this.owner.Js2Ja_downLoadVersion(this.downloadUrl, this.latestVersion);
    }
}
