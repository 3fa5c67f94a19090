/*
 * Same image grid as BaseAdapter_Gv_Read, but images are shown through an ImageLoader that the
 * caller supplies.
 */
package com.jalsalio.pinghua.widget;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表项里的帖子图片格子：同 BaseAdapter_Gv_Read，用列表传入的 ImageLoader 加载。
 */
public class BaseAdapter_Lv_Gv_Read extends BaseAdapter_Gv_Read {

	public BaseAdapter_Lv_Gv_Read(Context context, JSONArray ja, ImageLoader imageLoader) {
		super(context, ja);
		// Replaces the default loader after super() runs, and getView uses whichever loader the
		// field holds at call time.
		this.imageLoader = imageLoader;
	}
}
