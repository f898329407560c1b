/*
 * Fixes every CommonApp value to a constant and does nothing on initialize. It keeps the intervals
 * passed to its two setters in public fields so tests can read them back.
 */
package com.cysanor.common;

import android.content.Intent;

/** The smallest concrete CommonApp, hosting the common library's tests until the app's own Application lands. */
public class TestApp extends CommonApp {
    /**
     * Hold the last values given to setReportInterval and setUploadInterval; UpgradeCheckerTest
     * expects 60 and 120 here after a version check.
     */
    public long reportInterval, uploadInterval;

    @Override public void onInitialize() { }
    @Override public String getAppKey() { return "test"; }
    @Override public int getAppType() { return 1; }
    @Override public String getChannel() { return "test"; }
    @Override public String getPlatformId() { return "1"; }
    @Override public Intent createIntent(String action, String className) { return new Intent(action); }
    @Override public void setUploadInterval(long interval) { uploadInterval = interval; }
    @Override public void setReportInterval(long interval) { reportInterval = interval; }
    @Override public boolean isDebugBuild() { return false; }
}
