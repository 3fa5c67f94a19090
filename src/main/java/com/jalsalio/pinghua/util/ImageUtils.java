/*
 * Image helpers built around a cache folder on external storage: saving a bitmap there as JPEG and
 * reading it back. They also decode a file scaled down by a power of two and re-encode it as JPEG
 * until it fits about 100KB. decodeScaled and toJpeg do the work behind the thumbnail, upload and
 * Base64 entry points.
 */
package com.jalsalio.pinghua.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：图片缓存目录、保存与读取缓存图片、压缩与缩放。
 * 缓存目录为 SD 卡根目录下的 pinghua（只有一层，调用方用 mkdir() 即可创建），设置页的“清除缓存”清空的就是它。
 */
public class ImageUtils {

	/** SD 卡根目录 */
	public static String mSdRootPath = Environment.getExternalStorageDirectory().getPath();

	/** 压缩后的上限（字节） */
	private static final int MAX_BYTES = 100 * 1024;

	/**
	 * Takes a Context but keeps nothing; the instance methods only use the static folder path.
	 */
	public ImageUtils(Context context) {
	}

	/** 图片缓存目录 */
	public static String getStorageDirectory() {
		return mSdRootPath + "/pinghua";
	}

	/** 把图片以 JPEG 存入缓存目录，返回文件路径；bitmap 为空时不保存，返回 null */
	public static String savaBitmap(String fileName, Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			return null;
		}
		File folder = new File(getStorageDirectory());
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, fileName);
		// An existing file with the same name is overwritten.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
		return file.getPath();
	}

	/** 缓存目录中是否有此文件 */
	public boolean isFileExists(String fileName) {
		return new File(getStorageDirectory(), fileName).exists();
	}

	/** 缓存文件的大小 */
	public long getFileSize(String fileName) {
		return new File(getStorageDirectory(), fileName).length();
	}

	/** 读取缓存图片 */
	public Bitmap getBitmap(String fileName) {
		return BitmapFactory.decodeFile(new File(getStorageDirectory(), fileName).getPath());
	}

	/** 读取缓存图片，compression 为 true 时压缩 */
	public Bitmap getBitmap(String fileName, Boolean compression) {
		Bitmap bitmap = getBitmap(fileName);
		// A null bitmap is returned as it is, without compressing.
		if (bitmap != null && compression) {
			return compressImage(bitmap);
		}
		return bitmap;
	}

	/** 降低 JPEG 质量直到不超过 100KB */
	public static Bitmap compressImage(Bitmap image) {
		byte[] b = toJpeg(image);
		// The decoded result keeps the original pixel size; only the lossy quality reduction is
		// applied.
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/** 读取一张缩小到边长不超过 120 像素的图（分享缩略图用），失败返回 null */
	public static Bitmap getScareImage(String path) {
		return decodeScaled(path, 120);
	}

	/** 读取图片，缩到边长不超过 1280 像素并压缩，返回 JPEG 数据（上传用） */
	public static byte[] getimage(String path) {
		Bitmap bitmap = decodeScaled(path, 1280);
		if (bitmap == null) {
			// If decoding fails, the caller gets an empty array, which Bitmap2StrByBase64 then
			// encodes as well.
			return new byte[0];
		}
		return toJpeg(bitmap);
	}

	/** 图片文件压缩后转为 Base64 文本 */
	public static String Bitmap2StrByBase64(String path) {
		// The DEFAULT flag wraps the Base64 output with line breaks.
		return Base64.encodeToString(getimage(path), Base64.DEFAULT);
	}

	/** 按 2 的倍数缩小读取，使宽高都不超过 maxSide */
	private static Bitmap decodeScaled(String path, int maxSide) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This pass only fills outWidth and outHeight. For an unreadable file both are -1, so the
		// loop below keeps size 1 and the real decode returns null.
		BitmapFactory.decodeFile(path, opts);
		int size = 1;
		// A 4000x3000 photo with maxSide 1280 tries 1 and 2, then stops at 4, giving about
		// 1000x750; with maxSide 120 it ends at 64.
		while (opts.outWidth / size > maxSide || opts.outHeight / size > maxSide) {
			size *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = size;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 从质量 100 起每次降 10，直到不超过 MAX_BYTES（最低 10） */
	private static byte[] toJpeg(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// There are at most ten encodes, at quality 100 down to 10. The output can still exceed
		// MAX_BYTES if quality 10 is not small enough.
		while (baos.size() > MAX_BYTES && quality > 10) {
			quality -= 10;
			// Emptying the buffer makes size() count only the newest attempt.
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}
}
