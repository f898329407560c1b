/*
 * A vertical layout of three children built in code: a row of tab labels, an indicator strip one
 * page-share wide, and a ViewPager filling the rest. setPageViews rebuilds the tabs and the
 * adapter from a list of BasePageView, and selectPage keeps currIndex, the tabs' selected states,
 * the indicator position and the pages' hide and show calls in step. Tab clicks and pager
 * selection both go through selectPage, which ignores the index already current, while scroll
 * offsets move the indicator continuously.
 */
package com.cysanor.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanor.common.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标签栏的翻页控件：上面是各页标题组成的标签栏和指示条，下面是 ViewPager。<br/>
 * 点击标签或滑动切换页面，离开的页面收到 onHide，显示的页面收到 onShow 并加载内容。
 * 样式取自属性 TabIndicateViewPage（ResourceIds.Styleable）。
 */
public class TabIndicateViewPage extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private final LinearLayout tabLayout;
    private final View indicateView;
    private final ViewPager viewPager;

    private ColorStateList textColor;
    private float textSize;
    private Drawable divider;
    private int dividerHeight;

    private List<BasePageView> pages = new ArrayList<BasePageView>();
    private final List<TextView> tabs = new ArrayList<TextView>();
    private int currIndex = -1;

    public TabIndicateViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // Every attribute read below has a fallback, so the widget works with no attributes set.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.TabIndicateViewPage);
        textColor = a.getColorStateList(ResourceIds.Styleable.TabIndicateViewPage_tipTextColor);
        // A missing text colour falls back to dark gray for all states.
        if (textColor == null) {
            textColor = ColorStateList.valueOf(Color.DKGRAY);
        }
        // The default is 15sp converted to pixels. The size is kept in pixels, so setPageViews
        // applies it with COMPLEX_UNIT_PX.
        textSize = a.getDimension(ResourceIds.Styleable.TabIndicateViewPage_tipTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        divider = a.getDrawable(ResourceIds.Styleable.TabIndicateViewPage_tipDivider);
        // Defaults to MATCH_PARENT, which is the height of the tab row.
        dividerHeight = a.getDimensionPixelSize(ResourceIds.Styleable.TabIndicateViewPage_tipDividerHeight,
                LayoutParams.MATCH_PARENT);

        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(HORIZONTAL);
        tabLayout.setGravity(Gravity.CENTER_VERTICAL);
        tabLayout.setBackgroundDrawable(a.getDrawable(ResourceIds.Styleable.TabIndicateViewPage_tipBackground));
        tabLayout.setPadding(a.getDimensionPixelSize(ResourceIds.Styleable.TabIndicateViewPage_tipPaddingLeft, 0),
                a.getDimensionPixelSize(ResourceIds.Styleable.TabIndicateViewPage_tipPaddingTop, 0),
                a.getDimensionPixelSize(ResourceIds.Styleable.TabIndicateViewPage_tipPaddingRight, 0),
                a.getDimensionPixelSize(ResourceIds.Styleable.TabIndicateViewPage_tipPaddingBottom, 0));
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        indicateView = new View(context);
        Drawable indicate = a.getDrawable(ResourceIds.Styleable.TabIndicateViewPage_tipIndicate);
        if (indicate != null) {
            indicateView.setBackgroundDrawable(indicate);
        } else {
            indicateView.setBackgroundColor(Color.DKGRAY);
        }
        // The width starts at 0 and is set in onSizeChanged to one page's share of the width; the
        // height defaults to 4 pixels.
        addView(indicateView, new LayoutParams(0,
                a.getDimensionPixelSize(ResourceIds.Styleable.TabIndicateViewPage_tipIndicateHeight, 4)));
        // Recycled after the last attribute read; the TypedArray must not be used after this.
        a.recycle();

        viewPager = new ViewPager(context);
        viewPager.setOnPageChangeListener(this);
        // Height 0 with weight 1 gives the pager all space left below the tabs and the indicator.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * 设置各页并显示其中一页
     *
     * @param pageViews  各页，标签为各页的标题
     * @param startIndex 先显示的页
     */
    public void setPageViews(List<BasePageView> pageViews, int startIndex) {
        // The list is kept by reference, not copied; the adapter and the selection logic read it
        // on every call.
        pages = pageViews;
        tabs.clear();
        tabLayout.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            // Dividers go only between tabs, each 1 pixel wide, so n pages give n - 1 dividers
            // when a divider drawable is set.
            if (i > 0 && divider != null) {
                View line = new View(getContext());
                line.setBackgroundDrawable(divider);
                tabLayout.addView(line, new LayoutParams(1, dividerHeight));
            }
            TextView tab = new TextView(getContext());
            tab.setText(pages.get(i).getTitle());
            tab.setTextColor(textColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 20, 0, 20);
            // The tag holds the page index that onClick reads back; the child index cannot serve
            // because dividers sit between the tabs.
            tab.setTag(i);
            tab.setOnClickListener(this);
            // Width 0 with weight 1 gives every tab an equal share of the row.
            tabLayout.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tabs.add(tab);
        }
        viewPager.setAdapter(new PageAdapter());
        // Resetting to -1 makes selectPage treat startIndex as new even if it equals the previous
        // index, so that page gets show again. Because getCurrView then returns null, the
        // previously shown page gets no hide call.
        currIndex = -1;
        // If the pager reports this selection through onPageSelected, selectPage runs there, and
        // the next call returns early on the equal index; otherwise the next call performs the
        // switch.
        viewPager.setCurrentItem(startIndex, false);
        selectPage(startIndex);
    }

    /**
     * @return 当前显示的页，没有页时为 null
     */
    public BasePageView getCurrView() {
        // Null before the first selection, while currIndex is -1, or when the index is outside the
        // current list.
        return currIndex >= 0 && currIndex < pages.size() ? pages.get(currIndex) : null;
    }

    @Override
    public void onClick(View v) {
        // The pager's onPageSelected may also call selectPage; the equal-index check turns the
        // second call into a no-op.
        viewPager.setCurrentItem((Integer) v.getTag());
        selectPage((Integer) v.getTag());
    }

    @Override
    public void onPageSelected(int position) {
        selectPage(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Position plus offset is a fractional page index, so the indicator follows the finger;
        // halfway from page 1 to page 2 places it at 1.5 page shares.
        moveIndicate(position + positionOffset);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!pages.isEmpty()) {
            // Integer share of the new width; for example, 720 pixels over 3 pages gives 240.
            indicateView.getLayoutParams().width = w / pages.size();
            indicateView.requestLayout();
            // Translation is in pixels, so it is recomputed for the new width.
            moveIndicate(currIndex);
        }
    }

    /**
     * 切换当前页：旧页隐藏，新页显示并加载
     */
    private void selectPage(int index) {
        // Indexes out of range and the current index are ignored, so repeated calls do not show
        // the same page twice in a row.
        if (index == currIndex || index < 0 || index >= pages.size()) {
            return;
        }
        BasePageView old = getCurrView();
        // currIndex changes before hide and show run, so getCurrView already returns the new page
        // inside those callbacks.
        currIndex = index;
        for (int i = 0; i < tabs.size(); i++) {
            // The selected state picks the selected colour from the tabs' ColorStateList.
            tabs.get(i).setSelected(i == index);
        }
        moveIndicate(index);
        if (old != null) {
            old.hide();
        }
        pages.get(index).show();
    }

    private void moveIndicate(float position) {
        if (!pages.isEmpty()) {
            // Offset equals position × width / page count; at width 720 with 3 pages, position 2
            // moves the indicator 480 pixels.
            indicateView.setTranslationX(position * getWidth() / pages.size());
        }
    }

    class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page's root view is itself the item key, matched back by identity in
            // isViewFromObject.
            View view = pages.get(position).getRootView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the page is not released, so the same view can be added
            // again when the pager instantiates the item later.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
