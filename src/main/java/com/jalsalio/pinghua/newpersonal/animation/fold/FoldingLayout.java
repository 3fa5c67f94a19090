/*
 * Draws its children squeezed vertically by a fold factor, draws nothing at factor 1, and shades
 * alternate strips to suggest folds. setFoldFactor clamps the factor, reports the change to the
 * listener and redraws. dispatchDraw reads mFoldFactor and mNumberOfFolds on each frame. Layout
 * size and touch positions stay at full size, since only the canvas is scaled.
 */
package com.jalsalio.pinghua.newpersonal.animation.fold;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 可折叠的容器：包含一个子 View，按折叠比例 foldFactor（0 展开，1 完全折起）
 * 把子 View 沿竖直方向压扁绘制，并把它分成 numberOfFolds 段，相间的段加阴影显出折痕。
 * 比例可用属性动画 "foldFactor" 驱动，进度经 OnFoldListener 报告。
 */
public class FoldingLayout extends FrameLayout {

	private float mFoldFactor = 0;
	private int mNumberOfFolds = 2;
	private OnFoldListener mFoldListener;
	private Paint mShadowPaint = new Paint();

	public FoldingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNumberOfFolds(int numberOfFolds) {
		mNumberOfFolds = numberOfFolds;
		invalidate();
	}

	public void setFoldListener(OnFoldListener foldListener) {
		mFoldListener = foldListener;
	}

	public float getFoldFactor() {
		return mFoldFactor;
	}

	/** 设置折叠比例：离开 0 或 1 时报告开始，到达 0 或 1 时报告结束，其间报告进度和当前绘制高度 */
	public void setFoldFactor(float foldFactor) {
		// Clamps into 0..1, so 1.4 becomes 1 and -0.2 becomes 0; an unchanged value returns early
		// with no listener call or redraw.
		foldFactor = Math.max(0, Math.min(1, foldFactor));
		if (foldFactor == mFoldFactor) {
			return;
		}
		// Example: 0 to 0.3 calls onStartFold; 0.3 to 0.5 calls onFoldingState with 200 for a
		// measured height of 400; 0.5 to 1 calls onEndFold.
		boolean fromEnd = mFoldFactor == 0 || mFoldFactor == 1;
		mFoldFactor = foldFactor;
		if (mFoldListener != null) {
			if (foldFactor == 0 || foldFactor == 1) {
				mFoldListener.onEndFold(foldFactor);
			} else if (fromEnd) {
				mFoldListener.onStartFold(foldFactor);
			} else {
				mFoldListener.onFoldingState(foldFactor, getMeasuredHeight() * (1 - foldFactor));
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mFoldFactor == 0) {
			super.dispatchDraw(canvas);
			return;
		}
		if (mFoldFactor == 1) {
			return;
		}
		int height = getHeight();
		canvas.save();
		canvas.scale(1, 1 - mFoldFactor);
		super.dispatchDraw(canvas);
		canvas.restore();
		// 相间的段加阴影，折得越紧越暗
		float foldHeight = height * (1 - mFoldFactor) / mNumberOfFolds;
		// Black with alpha factor*128 in the top byte: factor 0.5 gives alpha 64, so the shading
		// darkens as the fold tightens.
		mShadowPaint.setColor((int) (mFoldFactor * 0x80) << 24);
		for (int i = 1; i < mNumberOfFolds; i += 2) {
			canvas.drawRect(0, foldHeight * i, getWidth(), foldHeight * (i + 1), mShadowPaint);
		}
	}
}
