/*
 * Sends clicks on the three title-bar views to the activity's overridable title callbacks, matched
 * by view id; clicks from any other view are ignored. One instance is shared by all three buttons
 * of an AnalyticsSupportedActivity.
 */
package com.cysanor.common.activity;

import android.view.View;

import com.cysanor.common.ResourceIds;

class TitleClickListener implements View.OnClickListener {
  final AnalyticsSupportedActivity activity;

  TitleClickListener(AnalyticsSupportedActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == ResourceIds.IdRes.common_wgt_title_left_view) {
      this.activity.onTitleLeftBtnClicked();
    } else if (v.getId() == ResourceIds.IdRes.common_wgt_title_right_view) {
      this.activity.onTitleRightBtn1Clicked();
    } else if (v.getId() == ResourceIds.IdRes.common_wgt_title_right_view2) {
      this.activity.onTitleRightBtn2Clicked();
    }
  }
}
