/*
 * Saves JSON arrays as UTF-8 files, one file per key, in an "ACache" folder under the app cache
 * directory, and reads them back. The first get() creates a single instance from the application
 * context, and every later call shares it whatever Context it passes. Failures on write or read
 * are printed and swallowed, so readers just see null.
 */
package com.jalsalio.pinghua.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 简单的文件缓存：每个 key 一个文件，放在应用缓存目录的 ACache 下。
 * 无网络时用上次保存的数据。
 */
public class ACache {

	private static ACache mInstance;
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		// The result is ignored; if the folder already exists this does nothing.
		cacheDir.mkdirs();
	}

	public static synchronized ACache get(Context ctx) {
		if (mInstance == null) {
			mInstance = new ACache(new File(ctx.getApplicationContext().getCacheDir(), "ACache"));
		}
		return mInstance;
	}

	/** 保存 JSON 数组 */
	public void put(String key, JSONArray value) {
		if (value == null) {
			return;
		}
		try {
			// The key is used directly as the file name, so putting the same key again replaces
			// the whole file.
			OutputStream out = new FileOutputStream(new File(cacheDir, key));
			try {
				out.write(value.toJSONString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 读取 JSON 数组，没有或读不出时返回 null */
	public JSONArray getAsJSONArray(String key) {
		File file = new File(cacheDir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				// A parse error falls into the catch below and becomes null, the same as a missing
				// file.
				return JSON.parseArray(baos.toString("UTF-8"));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
