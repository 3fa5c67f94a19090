package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Sina Weibo SDK (not served here): the Weibo client is never installed here, so
 * the share API sends nothing and no answer comes back.
 */
public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean isWeiboAppInstalled() {
				return false;
			}

			public boolean registerApp() {
				return false;
			}

			public boolean sendRequest(Activity activity, BaseRequest request) {
				return false;
			}

			// Never reads the intent or calls the handler. The SDK hands a share's answer to
			// onResponse.
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				return false;
			}
		};
	}
}
