/*
 * ViewPager that asks its parents not to intercept from touch down onward, then hands the gesture
 * back once it moves more vertically than horizontally.
 */
package com.jalsalio.pinghua.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在列表里的 ViewPager：横向滑动时不让父列表拦截，竖向滑动仍交给列表滚动。
 */
public class MyViewPager extends ViewPager {
	private float mDownX;
	private float mDownY;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// The request is passed up through every ancestor view group.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, a move of 5px across and 20px down releases the gesture to the list.
			if (Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
