/*
 * Lazily builds one shared Universal Image Loader DisplayImageOptions. It shows a placeholder
 * drawable while loading and for empty or failed URIs, caches in memory and on disk, applies EXIF
 * rotation and scales exactly. It also decodes as RGB_565, which uses two bytes per pixel and has
 * no alpha.
 */
package com.jalsalio.pinghua.util;

import android.graphics.Bitmap;

import com.jalsalio.pinghua.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * ImageLoader 的通用显示参数：加载中、无地址、失败时显示默认图，内存与磁盘缓存。
 */
public class ImageLoaderUtil {

	private static DisplayImageOptions options;

	public static DisplayImageOptions getOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.listitem_load_default)
					.showImageForEmptyUri(R.drawable.listitem_load_default)
					.showImageOnFail(R.drawable.listitem_load_default)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return options;
	}
}
