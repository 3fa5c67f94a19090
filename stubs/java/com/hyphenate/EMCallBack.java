package com.hyphenate;

/**
 * Stand-in for the Hyphenate chat SDK (not served here): answer of a call without a value.
 */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
