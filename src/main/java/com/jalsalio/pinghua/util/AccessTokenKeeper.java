/*
 * Stores the uid, token string and expiry value of a Weibo OAuth token in a private
 * SharedPreferences file named weibo_access_token.
 */
package com.jalsalio.pinghua.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存新浪微博授权得到的 token。
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "weibo_access_token";

	/** 把 uid、token 和过期时间存入 SharedPreferences */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("uid", token.getUid());
		editor.putString("access_token", token.getToken());
		editor.putLong("expires_in", token.getExpiresTime());
		// commit writes synchronously on the calling thread; its success flag is ignored.
		editor.commit();
	}
}
