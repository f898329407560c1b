/*
 * Logs a report event and starts the settings screen from the side menu's settings entry, using
 * the fragment both to build the intent and to launch it.
 */
package com.ixneren.reader.ui.help;

import android.view.View;

import com.ixneren.reader.ui.SettingsActivity;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;

class SlideSettingsClickListener implements View.OnClickListener {

    final SlideMenuFragment fragment;

    SlideSettingsClickListener(SlideMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ReportManager.reportLog(new LogItem("2002","2-2"));// 左侧 -> 设置
        fragment.startActivity(SettingsActivity.newIntent(fragment.getActivity()));
    }
}
