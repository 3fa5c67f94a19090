package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the QQ connect SDK (not served here): user info of the signed-in QQ user. Nobody is
 * signed in, so getUserInfo answers with an error.
 */
public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		listener.onError(new UiError(-1, "not signed in"));
	}
}
