/*
 * Builds a row of equal-width title views and draws an underline one tab wide under them.
 * setTitles creates the tabs and links each tab's click to the pager. scroll stores a fractional
 * page position, and dispatchDraw turns it into pixels after the children are drawn. setViewPage
 * must come before any tab is clicked, because the click handler reads mViewPager only at that
 * moment.
 */
package com.jalsalio.pinghua.newpersonal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 简单的页签指示器：一排等宽标题，下方一条随页面滑动的下划线；点击标题切换到对应页。
 * 滑动位置由页面监听调用 scroll(position, offset) 传入。
 */
public class SimpleViewPagerIndicator extends LinearLayout {

	private static final int COLOR_INDICATOR = 0xFFFF6600;

	private String[] mTitles;
	private ViewPager mViewPager;
	private Paint mPaint = new Paint();
	/** 下划线高度（像素） */
	private int mLineHeight;
	/** 下划线左端的位置，以页签宽度为单位 */
	private float mTranslation;

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		mPaint.setColor(COLOR_INDICATOR);
		// 2dp converted to pixels and rounded down after adding 0.5: density 3 gives (int)6.5 = 6,
		// and density 1.5 gives (int)3.5 = 3.
		mLineHeight = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 设置标题，每个标题一个等宽的页签 */
	public void setTitles(String[] titles) {
		mTitles = titles;
		// Old tabs are removed so repeated calls replace the row instead of adding to it.
		removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			final int index = i;
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(16);
			tv.setText(titles[i]);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 gives each tab an equal share of the row.
			addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		invalidate();
	}

	/** 点击页签时切换的 ViewPager */
	public void setViewPage(ViewPager viewPager) {
		mViewPager = viewPager;
	}

	/** 页面滑动时移动下划线：position 为当前页，offset 为向下一页滑过的比例 */
	public void scroll(int position, float offset) {
		// Example: position 1 with offset 0.25 gives 1.25, a quarter of the way from tab 1 to tab
		// 2.
		mTranslation = position + offset;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mTitles == null || mTitles.length == 0) {
			return;
		}
		// Example: width 900 with 3 titles gives tabWidth 300; translation 1.25 puts the line from
		// 375 to 675 along the bottom mLineHeight pixels.
		float tabWidth = (float) getWidth() / mTitles.length;
		float left = tabWidth * mTranslation;
		canvas.drawRect(left, getHeight() - mLineHeight, left + tabWidth, getHeight(), mPaint);
	}
}
