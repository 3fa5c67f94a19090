/*
 * Turns an image Uri into a file-system path. A file Uri yields its path directly; a content Uri
 * is queried for the MediaStore DATA column.
 */
package com.jalsalio.pinghua.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 文件工具：由选图返回的 Uri 取得本地文件路径。
 */
public class Fileutil {

	/** file:// 取其路径；content:// 查询其 _data 列；取不到时返回 null */
	public static String getPath(Context context, Uri uri) {
		// A null scheme fails both checks, so the method returns null.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { MediaStore.MediaColumns.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						// Only the first row is read, and the finally block still closes the
						// cursor after this return.
						return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
					}
				} finally {
					cursor.close();
				}
			}
		}
		return null;
	}
}
