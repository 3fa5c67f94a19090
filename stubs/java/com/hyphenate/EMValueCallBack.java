package com.hyphenate;

/**
 * Stand-in for the Hyphenate chat SDK (not served here): answer of a call that returns a value.
 */
public interface EMValueCallBack<T> {
	void onSuccess(T value);

	void onError(int error, String errorMsg);
}
