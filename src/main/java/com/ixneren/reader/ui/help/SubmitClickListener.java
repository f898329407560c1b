/*
 * Starts a feedback submission when the submit button is clicked, or shows a network error toast
 * when there is no network.
 */
package com.ixneren.reader.ui.help;

import android.view.View;

import com.ixneren.reader.picture.PictureHelper;
import com.cysanor.common.activity.LoadingCapable;
import com.cysanor.common.utils.ActivityUtils;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.ToastUtils;
import com.yqxsdq.siglebook.R;

import java.util.ArrayList;

class SubmitClickListener implements View.OnClickListener {
    final FeedbackFragment feedbackFragment;

    SubmitClickListener(FeedbackFragment feedbackFragment) {
        this.feedbackFragment = feedbackFragment;
    }

    @Override
    public void onClick(View v) {
        LogUtils.debug("feedback_dev", "=========================");

        if (ActivityUtils.isNetworkAvailable(feedbackFragment.getActivity())) {
            // The upload list is created lazily and refilled on each click, so it reflects the
            // pictures PictureHelper holds at that moment rather than the grid's imagePaths.
            if (feedbackFragment.uploadFiles == null) {
                feedbackFragment.uploadFiles = new ArrayList<>();
            }

            feedbackFragment.uploadFiles.clear();
            feedbackFragment.uploadFiles.addAll(PictureHelper.getPicturePaths());

            if (feedbackFragment.handler != null) {
                // Loading is shown only when a handler exists to deliver reply 51, which is what
                // dismisses it. The host activity must implement LoadingCapable.
                feedbackFragment.handler.postWhat(34);
                ((LoadingCapable) feedbackFragment.getActivity()).showLoading();
            }
        } else {
            ToastUtils.show(feedbackFragment.getActivity().getString(R.string.comm_net_error));
        }
    }
}
