package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the Sina Weibo SDK (not served here): the token an authorisation returns.
 */
public class Oauth2AccessToken {
	private String uid;
	private String token;
	private String phoneNum;
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		t.uid = values.getString("uid");
		t.token = values.getString("access_token");
		t.phoneNum = values.getString("phone_num");
		String expires = values.getString("expires_in");
		if (!TextUtils.isEmpty(expires)) {
			t.expiresTime = System.currentTimeMillis() + Long.parseLong(expires) * 1000;
		}
		return t;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
