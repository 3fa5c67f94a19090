package com.zxinsight;

import android.content.Context;

/**
 * Stand-in for the MLink deep-link SDK (not served here). No link ever opens the app here, so
 * there is nothing to route.
 */
public class MLink {
	private static final MLink instance = new MLink();

	public static MLink getInstance(Context context) {
		return instance;
	}

	public void deferredRouter() {
	}
}
