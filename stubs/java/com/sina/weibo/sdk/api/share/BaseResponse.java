package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK (not served here): Weibo's answer to a share.
 */
public class BaseResponse {
	public int errCode;
	public String errMsg;
}
