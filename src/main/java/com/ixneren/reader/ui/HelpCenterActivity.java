/*
 * Help center with three fragment tabs in a ViewPager: the feedback form, the help web page and
 * the my-feedback web page. Results from image picking arrive in onActivityResult and go to the
 * feedback fragment. After a submission, onFeedbackSubmitted switches to the third tab and reloads
 * it. updatePictures lets other code refresh the feedback fragment's picture list.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.ixneren.reader.ui.adapter.TabPagerAdapter;
import com.ixneren.reader.ui.help.FeedbackFragment;
import com.ixneren.reader.ui.help.HelpWebFragment;
import com.yqxsdq.siglebook.R;

import java.util.Arrays;

/**
 * 帮助中心：意见反馈、帮助、我的反馈三页；选图结果转给反馈页
 */
public class HelpCenterActivity extends AnalyticsSupportedActivity {
    public static final String FLAG_USER_HELP = "user_help";
    public static final String FLAG_MY_FEEDBACK = "my_feedback";
    /**
     * Index of the my-feedback tab in the fragment list built in onCreate; the same value also
     * serves as the offscreen page limit.
     */
    private static final int PAGE_MY_FEEDBACK = 2;
    private ViewPager pager;
    private FeedbackFragment feedbackFragment;
    private HelpWebFragment myFeedbackFragment;

    public static Intent createIntent(Context context) {
        return new Intent(context, HelpCenterActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_help_center);
        setTitle(R.string.txt_help_center);

        feedbackFragment = new FeedbackFragment();
        HelpWebFragment helpFragment = new HelpWebFragment().createWithFlag(FLAG_USER_HELP);
        // The second web fragment comes from helpFragment.createWithFlag, not from a separate new
        // HelpWebFragment.
        myFeedbackFragment = helpFragment.createWithFlag(FLAG_MY_FEEDBACK);
        pager = (ViewPager) findViewById(R.id.help_pager);
        // A limit of 2 keeps both other tabs alive while any tab is showing, so none of the three
        // is destroyed when the user swipes.
        pager.setOffscreenPageLimit(PAGE_MY_FEEDBACK);
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),
                Arrays.<Fragment>asList(feedbackFragment, helpFragment, myFeedbackFragment),
                getResources().getStringArray(R.array.help_center_tabs)));
    }

    /** 提交成功后转到“我的反馈”并刷新 */
    public void onFeedbackSubmitted() {
        pager.setCurrentItem(PAGE_MY_FEEDBACK);
        myFeedbackFragment.reload();
    }

    /** 删除图片后刷新反馈页的图片列表 */
    public void updatePictures() {
        feedbackFragment.refreshPictures();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code; handlePickResult decides which
        // results apply to it.
        feedbackFragment.handlePickResult(requestCode, resultCode, data);
    }
}
