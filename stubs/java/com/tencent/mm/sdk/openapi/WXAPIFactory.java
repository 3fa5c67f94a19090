package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK (not served here). WeChat is never installed here: isWXAppInstalled()
 * and isWXAppSupportAPI() are false and sendReq sends nothing and returns false. handleIntent
 * delivers only a response that a test queued with queueResp (e.g. a PayResp with errCode 0).
 */
public class WXAPIFactory {
	private static volatile BaseResp sQueued;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean isWXAppInstalled() {
				return false;
			}

			public boolean isWXAppSupportAPI() {
				return false;
			}

			public boolean sendReq(BaseReq req) {
				return false;
			}

			// Ignores the intent; WeChat's SDK reads the response from it.
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp = sQueued;
				sQueued = null;
				if (resp == null) {
					return false;
				}
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** For tests only: the next handleIntent delivers this response to its handler. */
	public static void queueResp(BaseResp resp) {
		sQueued = resp;
	}
}
