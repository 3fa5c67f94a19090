/*
 * ImageView whose content is clipped to a rounded rectangle with a 6dp corner radius over its full
 * bounds; the radius is fixed at construction.
 */
package com.jalsalio.pinghua.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片（直播封面）：绘制时裁成 6dp 圆角矩形。
 */
public class RoundRectImageView extends ImageView {
	private final Path mClip = new Path();
	private final RectF mRect = new RectF();
	private final float mRadius;

	public RoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 6 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt on every draw so the clip follows the current view size.
		mRect.set(0, 0, getWidth(), getHeight());
		mClip.reset();
		mClip.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		// Restoring the canvas removes the clip, so any later drawing on it is not clipped.
		canvas.restore();
	}
}
