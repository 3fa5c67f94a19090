package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK (not served here): the text and image of a share.
 */
public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
