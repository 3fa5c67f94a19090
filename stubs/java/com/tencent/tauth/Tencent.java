package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

/**
 * Stand-in for the QQ connect SDK (not served here). QQ is not installed: login and share answer
 * as when the user cancels, and the session is never valid.
 */
public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return false;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		// Cancels at once, unlike the SDK, which answers later.
		listener.onCancel();
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onCancel();
	}

	// 登录从不成功, token 无人读取
	public void setAccessToken(String token, String expires) {
	}

	public void setOpenId(String openId) {
	}

	public QQToken getQQToken() {
		return new QQToken();
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
