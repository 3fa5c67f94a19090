/*
 * Full-height GridView in which a touch that starts outside any cell goes to an optional listener
 * for the whole gesture, while touches on cells behave normally. onMeasure uses the same largest
 * AT_MOST spec as CustomGridView.
 */
package com.jalsalio.pinghua.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 放在列表 / ScrollView 里的 GridView：高度展开显示全部行；
 * 触摸落在没有格子的空白处时交给 OnTouchInvalidPositionListener 决定是否消费。
 */
public class MyGridView extends GridView {
	private OnTouchInvalidPositionListener mTouchInvalidPosListener;
	private boolean mTouchInvalid; // 本次触摸按下时落在空白处

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// This is decided only on ACTION_DOWN, so the later move and up events of the same
			// gesture reach the same handler. pointToPosition gives INVALID_POSITION both for gaps
			// and for the area past the last cell.
			mTouchInvalid = mTouchInvalidPosListener != null
					&& pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION;
		}
		if (mTouchInvalid) {
			// 返回 false 时触摸交还给父视图（如列表项）
			return mTouchInvalidPosListener.onTouchInvalidPosition(ev.getActionMasked());
		}
		return super.onTouchEvent(ev);
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		mTouchInvalidPosListener = listener;
	}

	public interface OnTouchInvalidPositionListener {
		/** @param motionEvent 触摸动作（MotionEvent.ACTION_*） */
		boolean onTouchInvalidPosition(int motionEvent);
	}
}
