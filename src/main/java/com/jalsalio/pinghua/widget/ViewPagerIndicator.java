/*
 * Draws three light gray dots centred in the view, then a dark gray dot whose position follows the
 * pager scroll values passed to setPositionAndOffset.
 */
package com.jalsalio.pinghua.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 画廊（HuaLangView）下方的页码圆点：三页三个灰点，深色圆点随 ViewPager 的滑动移动。
 */
public class ViewPagerIndicator extends View {
	private static final int COUNT = 3; // HuaLangView 固定三页
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mPosition;
	private float mOffset;

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** ViewPager.onPageScrolled 的 position 和 positionOffset */
	public void setPositionAndOffset(int position, float offset) {
		mPosition = position;
		mOffset = offset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is 3dp, or half the height if the view is shorter than that.
		float radius = Math.min(getHeight() / 2f, 3 * getResources().getDisplayMetrics().density);
		float gap = radius * 4;
		// With width 300 and radius 6 the gap is 24, so the first dot sits at 126 and the others
		// at 150 and 174.
		float left = (getWidth() - gap * (COUNT - 1)) / 2f;
		float cy = getHeight() / 2f;
		mPaint.setColor(Color.LTGRAY);
		for (int i = 0; i < COUNT; i++) {
			canvas.drawCircle(left + gap * i, cy, radius, mPaint);
		}
		mPaint.setColor(Color.DKGRAY);
		// Position 1 with offset 0.5 puts the dark dot at 126 + 24 × 1.5 = 162, halfway between
		// the second and third dots.
		canvas.drawCircle(left + gap * (mPosition + mOffset), cy, radius, mPaint);
	}
}
