/*
 * Both touch hooks return false while isCanScroll is false, so the pager neither takes touches
 * from its children nor handles them itself.
 */
package com.jalsalio.pinghua.newpersonal;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势滑动的 ViewPager：setCanScroll(false) 后只能由代码切换页面。
 */
public class MyViewPage extends ViewPager {

	private boolean isCanScroll = true;

	public MyViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 是否允许手势滑动 */
	public void setCanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The && short-circuits, so with scrolling off the superclass never sees the event and no
		// drag starts.
		return isCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isCanScroll && super.onTouchEvent(ev);
	}
}
