package com.zxinsight;

import android.content.Context;

/**
 * Stand-in for the MLink SDK's session statistics (not served here): counts nothing.
 */
public class Session {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
