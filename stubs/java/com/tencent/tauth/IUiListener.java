package com.tencent.tauth;

/**
 * Stand-in for the QQ connect SDK (not served here): answer of a login, share or user-info call.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
