package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK (not served here): receives Weibo's answer to a share.
 */
public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
