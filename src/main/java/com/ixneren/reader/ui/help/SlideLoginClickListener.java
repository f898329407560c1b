/*
 * Logs a report event and opens the account screen when the side menu's user area is tapped, using
 * the fragment's activity at click time.
 */
package com.ixneren.reader.ui.help;

import android.view.View;

import com.ixneren.reader.ui.ActivityNavigator;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;

class SlideLoginClickListener implements View.OnClickListener {

    final SlideMenuFragment fragment;

    SlideLoginClickListener(SlideMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ReportManager.reportLog(new LogItem("2002","2-1"));//左侧 -> 登录 / 登录信息
        ActivityNavigator.openAccount(fragment.getActivity());
    }
}
