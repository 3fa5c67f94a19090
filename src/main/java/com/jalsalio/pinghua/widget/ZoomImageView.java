/*
 * ImageView that shows its image fitted and centred, switches to matrix mode on the first zoom and
 * tracks zoom state by scale type alone. Pinch and double tap scale mMatrix around the gesture
 * point, and drags move it while zoomed. A confirmed single tap performs a click.
 */
package com.jalsalio.pinghua.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双击放大 / 还原，双指缩放，放大后单指拖动；单击当作点击。
 */
public class ZoomImageView extends ImageView {
	private static final float DOUBLE_TAP_SCALE = 2f;
	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public ZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (isZoomed()) {
					// Going back to FIT_CENTER drops the custom matrix, and the next zoom starts
					// again from the fitted one.
					setScaleType(ScaleType.FIT_CENTER); // 还原
				} else {
					zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (isZoomed()) {
					mMatrix.postTranslate(-distanceX, -distanceY);
					setImageMatrix(mMatrix);
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	/** 放大后改用矩阵显示，起点是 fitCenter 的矩阵 */
	private void zoom(float factor, float focusX, float focusY) {
		if (!isZoomed()) {
			// Copying the current fitted matrix first keeps the image from jumping when the scale
			// type changes.
			mMatrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		mMatrix.postScale(factor, factor, focusX, focusY);
		setImageMatrix(mMatrix);
	}

	private boolean isZoomed() {
		return getScaleType() == ScaleType.MATRIX;
	}

	/** 放大时横向拖动归图片，不翻页 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		// A ViewPager checks this before paging, so while zoomed, horizontal drags move the image
		// instead of turning the page.
		return isZoomed();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always consuming the event keeps the whole gesture, including later move and up events,
		// coming to this view.
		return true;
	}
}
