package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK (not served here): the image file of a share.
 */
public class ImageObject {
	public String imagePath;
}
