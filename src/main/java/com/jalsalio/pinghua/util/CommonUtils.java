/*
 * Static helpers that convert dp to pixels and read screen width and the window's top inset from a
 * Context or View.
 */
package com.jalsalio.pinghua.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * 尺寸工具：dp 转像素、屏幕宽度、状态栏高度。
 */
public class CommonUtils {

	/** dp 转为像素 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 3dp at density 1.5 is 4.5 + 0.5 = 5
		// px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 状态栏高度：view 所在窗口可见区域的顶边 */
	public static int getStatusBarHeight(View view) {
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}
}
