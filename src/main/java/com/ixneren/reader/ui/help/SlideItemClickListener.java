/*
 * Handles taps on side-menu module rows: it reports the tap and opens the module's URL in the
 * fragment's activity. If the row's red dot was visible, it also saves the module's read status,
 * hides the dot and broadcasts 4223.
 */
package com.ixneren.reader.ui.help;

import android.os.Message;
import android.view.View;

import com.ixneren.reader.ui.ActivityNavigator;
import com.ixneren.reader.ui.util.SidebarModuleManager;
import com.ixneren.reader.ui.util.SlideRedDotStatus;
import com.ixneren.readerapi.beans.SlideFrameModuleItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.MessageCenter;
import com.yqxsdq.siglebook.R;

/**
 * 模块item点击事件
 */

class SlideItemClickListener implements View.OnClickListener {

    final SlideMenuFragment.SlideAdapter adapter;

    SlideItemClickListener(SlideMenuFragment.SlideAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        try {
            // SlideAdapter.getView stores the module item under the R.id.iv_tip tag key; rows
            // without such an item do nothing, and any exception here is printed and swallowed.
            if (view.getTag(R.id.iv_tip) != null && view.getTag(R.id.iv_tip) instanceof SlideFrameModuleItem) {
                final SlideFrameModuleItem item = (SlideFrameModuleItem) view.getTag(R.id.iv_tip);
                ReportManager.reportEvent("2002", "2-7", "" + item.getId());
                ActivityNavigator.openUrl(adapter.fragment.getActivity(), item.getUrl());
                if (view.findViewById(R.id.iv_tip).getVisibility() == View.VISIBLE) {
                    SlideRedDotStatus slideRedDotStatus = new SlideRedDotStatus();
                    slideRedDotStatus.setId(item.getId());
                    // The status is saved for this module id through SidebarModuleManager before
                    // the dot is hidden locally.
                    slideRedDotStatus.setIsRead(0);
                    SidebarModuleManager.getInstance().saveReadStatus(slideRedDotStatus);
                    view.findViewById(R.id.iv_tip).setVisibility(View.INVISIBLE);

                    // BookStoreFragment's handler answers 4223 by re-evaluating its limit-free
                    // tip.
                    MessageCenter.sendMessage(Message.obtain(null, 4223));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
