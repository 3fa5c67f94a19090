/*
 * Slides a FrameLayout with a 200 ms translate animation and counts how many animations are
 * running. moveAnimation enables every child of the layout before the move starts.
 * MyAnimationListener adds one to the shared currentCount on start and takes one off on end, so a
 * zero count means no listened animation is in flight.
 */
package com.jalsalio.pinghua.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * @description 动画帮助类 
 */
public class AnimationUtil {
	
	/**
	 * Shared by every MyAnimationListener instance, and it comes back to zero only if each
	 * animation that started also reaches onAnimationEnd.
	 */
	public static int currentCount=0;
	
	public static void moveAnimation(FrameLayout layout,float xStart,float xEnd,float yStart,float yEnd,final Animation.AnimationListener listener){
		int length=layout.getChildCount();
		for (int i = 0; i < length; i++) {
			layout.getChildAt(i).setEnabled(true);
		}
		TranslateAnimation transAnimation=new TranslateAnimation(xStart, xEnd, yStart, yEnd);
		transAnimation.setDuration(200);
		// Keeps the layout at the end offsets once the run finishes, instead of letting it snap
		// back to its start.
		transAnimation.setFillAfter(true);
		transAnimation.setAnimationListener(listener);
		layout.startAnimation(transAnimation);
	}
	
	public static class MyAnimationListener implements Animation.AnimationListener{
		
		@Override
		public void onAnimationStart(Animation animation) {
			currentCount++;
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			currentCount--;
		}
	}
}
