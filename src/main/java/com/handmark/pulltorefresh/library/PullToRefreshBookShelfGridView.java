/*
 * Wraps the bookshelf grid in the pull-to-refresh base as a vertically pulled adapter view.
 * createRefreshableView picks a grid subclass by API level. Its empty-view calls go to the
 * wrapper, and on Gingerbread and later its over-scroll events are also passed to OverscrollHelper
 * so edge scrolling can take part in the pull gesture.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.ixneren.reader.ui.view.drag.BookshelfGridView;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.yqxsdq.siglebook.R;

/**
 * Declared over GridView, while the view actually created is a BookshelfGridView subclass.
 */
public class PullToRefreshBookShelfGridView extends PullToRefreshAdapterViewBase<GridView> 
{
	
	/**
	 * 默认构造器
	 * @param context
	 */
	public PullToRefreshBookShelfGridView(Context context) 
	{
		super(context);
	}

	/**
	 * 含参数构造器
	 * @param context
	 * @param attrs
	 */
	public PullToRefreshBookShelfGridView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	/**
	 * 含参数构造器
	 * @param context
	 * @param mode
	 */
	public PullToRefreshBookShelfGridView(Context context, Mode mode) 
	{
		super(context, mode);
	}

	/**
	 * 含参数构造器
	 * @param context
	 * @param mode
	 * @param style
	 */
	public PullToRefreshBookShelfGridView(Context context, Mode mode, AnimationStyle style) 
	{
		super(context, mode, style);
	}

	
	/**
	 * @see com.handmark.pulltorefresh.library.PullToRefreshBase#getPullToRefreshScrollDirection()
	 */
	@Override
	public final Orientation getPullToRefreshScrollDirection() 
	{
		// Vertical, so pulls are read from up and down movement of the grid.
		return Orientation.VERTICAL;
	}
	
	/**
	 * 创建内部可刷新的GridView	
	 * @see com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase#createRefreshableView(android.content.Context, android.util.AttributeSet)
	 */
	@Override
	protected final BookshelfGridView createRefreshableView(Context context, AttributeSet attrs) 
	{
		BookshelfGridView gridView;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) 
		{
			// API 9 and up gets the subclass that overrides overScrollBy, a method those versions
			// call.
			gridView = new InternalGridViewSDK9(context, attrs);
		} 
		else 
		{
			gridView = new InternalGridView(context, attrs);
		}
		// A fixed id lets the system save and restore the grid's state by id.
		gridView.setId(R.id.gridview);
		return gridView;
	}
	
	//内部Gridview类重写父类BookshelfGridview
	class InternalGridView extends BookshelfGridView implements EmptyViewMethodAccessor 
	{

		public InternalGridView(Context context, AttributeSet attrs) 
		{
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) 
		{
			// The empty view goes to the wrapper, not to the grid, so the wrapper decides where it
			// is placed.
			PullToRefreshBookShelfGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) 
		{
			// Gives the wrapper a path to GridView's own setEmptyView, since setEmptyView above is
			// redirected.
			super.setEmptyView(emptyView);
		}
		
	}
	
	//内部Gridview类继承内部Gridview类
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	final class InternalGridViewSDK9 extends InternalGridView 
	{

		public InternalGridViewSDK9(Context context, AttributeSet attrs) 
		{
			super(context, attrs);
		}

        /**
         * overScrollBy:(覆盖父类的重叠部分改变在内部View里)
         *
         * @param deltaX
         * @param deltaY
         * @param scrollX
         * @param scrollY
         * @param scrollRangeX
         * @param scrollRangeY
         * @param maxOverScrollX
         * @param maxOverScrollY
         * @param isTouchEvent
         * @return
         */
        @Override
        protected boolean overScrollBy(int deltaX, int deltaY,
                                       int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                       int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
        {
            // The grid's own over-scroll result is computed first and returned unchanged.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                    scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

            // Note the argument order: the x delta and scroll, then the y ones, plus whether a
            // touch caused it.
            OverscrollHelper.overScrollBy(PullToRefreshBookShelfGridView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);
            return returnValue;
        }
	}
}
