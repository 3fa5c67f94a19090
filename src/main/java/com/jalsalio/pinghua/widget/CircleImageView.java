/*
 * ImageView that clips its drawing to the largest circle centred in the view, then strokes a white
 * ring just inside that circle. onDraw rebuilds the clip path for the current size on every frame.
 */
package com.jalsalio.pinghua.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片裁成圆形，外加一圈边框（默认 2dp 白色，setBorderWidth(0) 去掉）。
 */
public class CircleImageView extends ImageView {
	private final Path mClip = new Path();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mBorderWidth;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 布局没给 scaleType 时按 centerCrop 填满圆形
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
			// Only the android-namespace scaleType attribute is checked, so an explicit scaleType
			// in the layout is kept.
			setScaleType(ScaleType.CENTER_CROP);
		}
		mBorderWidth = (int) (2 * getResources().getDisplayMetrics().density);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(Color.WHITE);
	}

	/** 边框宽度（px） */
	public void setBorderWidth(int borderWidth) {
		mBorderWidth = borderWidth;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		mClip.reset();
		mClip.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderWidth > 0) {
			mBorderPaint.setStrokeWidth(mBorderWidth);
			// The stroke is centred on its path, so pulling the radius in by half the width keeps
			// the ring inside. A 100px view with a 4px border draws at radius 48, covering 46 to
			// 50.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
