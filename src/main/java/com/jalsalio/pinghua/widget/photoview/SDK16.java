/*
 * Wraps View.postOnAnimation, which needs API 16, so it runs the runnable on the next animation
 * frame.
 */
package com.jalsalio.pinghua.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * SDK16 - 针对Android SDK 16或者更高平台提供的适用类
 */
@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
}
