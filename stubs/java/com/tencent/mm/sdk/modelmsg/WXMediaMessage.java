package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK (not served here): the message a share carries.
 */
public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject object) {
		mediaObject = object;
	}
}
