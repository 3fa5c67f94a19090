package com.alipay.sdk.app;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the Alipay SDK (not served here). The Alipay client is not installed: pay answers
 * as when the user cancels (resultStatus 6001). Only a test's call to payNextSucceeds() makes the
 * next pay answer 9000 (paid).
 */
public class PayTask {
	private static final AtomicBoolean sNextSucceeds = new AtomicBoolean();

	public PayTask(Activity activity) {
	}

	/** Called off the UI thread, as the app does; answers "resultStatus={..};result={..};memo={..}". */
	public String pay(String payInfo) {
		if (sNextSucceeds.getAndSet(false)) {
			return "resultStatus={9000};result={success=\"true\"};memo={}";
		}
		return "resultStatus={6001};result={};memo={用户取消}";
	}

	/** For tests only: the next pay() answers resultStatus={9000}. */
	public static void payNextSucceeds() {
		sNextSucceeds.set(true);
	}
}
