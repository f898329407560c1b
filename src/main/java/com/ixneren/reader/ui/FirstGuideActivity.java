/*
 * First-run guide. It is a ViewPager whose pages are built in code from the guide_pages string
 * array, with one centred text per entry. Only the last page gets an enter button, which is wired
 * through FirstGuideClickListener. finishGuide opens the shelf home page and finishes this screen,
 * so pressing back does not return to the guide.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.yqxsdq.siglebook.R;

/**
 * 第一次打开应用时的引导页：左右翻页，最后一页的“进入”按钮结束引导并打开书架
 */
public class FirstGuideActivity extends AnalyticsSupportedActivity {

    public static Intent createIntent(Context context) {
        // NEW_TASK lets this screen be started from a non-Activity context.
        return new Intent(context, FirstGuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new GuideAdapter(this));
        setContentView(pager);
    }

    /** 结束引导，打开书架 */
    void finishGuide() {
        ActivityNavigator.openMainPage(this, true);
    }

    /** 引导各页：一段说明文字，最后一页另有“进入”按钮 */
    static class GuideAdapter extends PagerAdapter {
        final FirstGuideActivity activity;
        private final String[] pages;

        GuideAdapter(FirstGuideActivity activity) {
            this.activity = activity;
            // Read once. The page count equals the array length, so an empty array gives a pager
            // with no pages and no enter button.
            pages = activity.getResources().getStringArray(R.array.guide_pages);
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a plain identity check
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout page = new LinearLayout(activity);
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            TextView text = new TextView(activity);
            text.setText(pages[position]);
            text.setTextSize(20);
            text.setGravity(Gravity.CENTER);
            page.addView(text);
            // The last index is length - 1. For example, with three entries the button appears
            // only at position 2.
            if (position == pages.length - 1) {
                Button enter = new Button(activity);
                enter.setText(R.string.guide_enter);
                enter.setOnClickListener(new FirstGuideClickListener(this));
                page.addView(enter);
            }
            // The pager expects instantiateItem to add the view to the container itself;
            // destroyItem removes that same view.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
