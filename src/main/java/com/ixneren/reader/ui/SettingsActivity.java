/*
 * A settings screen whose one wired action is a manual upgrade check. The tip beside the version
 * row is shown or hidden from GlobalApp's unread-push flag each time the screen resumes.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.upgrade.UpgradeChecker;
import com.ixneren.reader.ui.util.GlobalApp;
import com.yqxsdq.siglebook.R;

/**
 * 设置：检查新版本（有新版本未安装时显示红点）
 */
public class SettingsActivity extends AnalyticsSupportedActivity implements View.OnClickListener {

    public static Intent newIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings_layout);
        setTitle(R.string.txt_settings);
        findViewById(R.id.v_check_version).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs in onResume rather than onCreate, so the tip reflects changes made while
        // another screen was on top.
        findViewById(R.id.v_check_version_tip).setVisibility(GlobalApp.getInstance().hasUnreadPushMessage() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the check-version row is registered, so any click arriving here comes from that
        // row.
        UpgradeChecker.getInstance().checkNewVersion(false);
    }
}
