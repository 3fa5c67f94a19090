/*
 * Loads network images into views through a two-level cache. Each setImage overload first asks
 * showCacheBitmap, which checks the in-memory LruCache and then a non-empty file kept by
 * ImageUtils under the key. On a miss it returns null and starts a downLoadImage task. That task
 * fetches the image, saves it to file, adds it to memory and sets it on the view only if the
 * view's tag still equals the key. A shared list tracks up to six started tasks so the oldest can
 * be cancelled.
 */
package com.jalsalio.pinghua.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsalio.pinghua.widget.ZoomImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class ImageDownLoader {
	private LruCache<String, Bitmap> mMemoryCache;
	private ImageUtils fileUtils;
	Activity activity;
	/**
	 * Static, so every loader instance shares it, yet each constructor replaces it with a new
	 * empty list. setImage keeps it at six tasks or fewer.
	 */
	private static List<downLoadImage> taskCollection;

	public ImageDownLoader(Context context) {

		// Throws ClassCastException unless the context is an Activity.
		activity = (Activity) context;
		// 使用最大可用内存值的1/10作为图片缓存的大小
		final int maxMemory = (int) Runtime.getRuntime().maxMemory(); // 定制得到 运行的应用程序程使用的
																		// 最大内存
		final int cacheSize = maxMemory / 10;
		// The budget is a tenth of the heap limit in bytes, so a 256 MB limit gives about 25.6 MB.
		// Once the total passes that, LruCache evicts the least recently used bitmaps.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			/** 计算 内存存储对象的大小 **/
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Size in bytes: a 100x50 ARGB_8888 bitmap has 400 row bytes, so it weighs 20000.
				return value.getRowBytes() * value.getHeight();
			}
		};
		taskCollection = new ArrayList<downLoadImage>();
		fileUtils = new ImageUtils(context);
	}

	/**
	 * A cache hit is returned for the caller to display. On a miss it returns null and the
	 * download later sets the image itself. The view's tag must already be set to the key, because
	 * onPostExecute compares against it.
	 */
	public Bitmap setImage(String imgurl, ImageSwitcher imgView,
			final String AppHeaderCode) { // 显示图片action
		Bitmap bitmap = showCacheBitmap(AppHeaderCode); // 先读取缓存图片
		if (bitmap == null) {
			downLoadImage task = new downLoadImage(imgView, AppHeaderCode); // 缓存中没有则启动下载任务
			task.execute(imgurl);
			// Before a new task is added, the oldest is cancelled with interruption and dropped
			// whenever more than five are held, which keeps the list at six or fewer.
			if (taskCollection.size() > 5) {
				taskCollection.get(0).cancel(true);
				taskCollection.remove(0);
			}
			taskCollection.add(task);
			return null;
		}
		return bitmap;
	}

	public Bitmap setImage(String imgurl, ZoomImageView imgView,
			final String AppHeaderCode) { // 显示图片action
		Bitmap bitmap = showCacheBitmap(AppHeaderCode); // 先读取缓存图片
		if (bitmap == null) {
			downLoadImage task = new downLoadImage(imgView, AppHeaderCode); // 缓存中没有则启动下载任务
			task.execute(imgurl);
			if (taskCollection.size() > 5) {
				taskCollection.get(0).cancel(true);
				taskCollection.remove(0);
			}
			taskCollection.add(task);
			return null;
		}
		return bitmap;
	}

	public Bitmap setImage(String imgurl, ImageView imgView,
			final String AppHeaderCode) { // 显示图片action
		Bitmap bitmap = showCacheBitmap(AppHeaderCode); // 先读取缓存图片
		if (bitmap == null) {
			downLoadImage task = new downLoadImage(imgView, AppHeaderCode); // 缓存中没有则启动下载任务
			task.execute(imgurl);
			if (taskCollection.size() > 5) {
				taskCollection.get(0).cancel(true);
				taskCollection.remove(0);
			}
			taskCollection.add(task);
			return null;
		}
		return bitmap;
	}

	public Bitmap setImage(String imgurl, ImageView imgView, int Width,
			final String AppHeaderCode) { // 显示图片action
		Bitmap bitmap = showCacheBitmap(AppHeaderCode); // 先读取缓存图片
		if (bitmap == null) {
			downLoadImage task = new downLoadImage(imgView, AppHeaderCode, Width); // 缓存中没有则启动下载任务
			task.execute(imgurl);
			if (taskCollection.size() > 5) {
				// Unlike the first three overloads, this one cancels the oldest task without
				// interrupting a download already in progress.
				taskCollection.get(0).cancel(false);
				taskCollection.remove(0);
			}
			taskCollection.add(task);
			return null;
		}
		return bitmap;
	}

	/**
	 * Any cache hit passes through ImageUtils.compressImage whatever the flag says. The flag only
	 * affects the file read and the downloaded result.
	 */
	public Bitmap setImage(String imgurl, ImageView imgView, Boolean compression, final String AppHeaderCode) { // 显示图片action
		Bitmap bitmap = showCacheBitmap(AppHeaderCode, compression); // 先读取缓存图片
		if (bitmap != null) {
			return ImageUtils.compressImage(bitmap);
		} else {
			downLoadImage task = new downLoadImage(imgView, AppHeaderCode, compression); // 缓存中没有则启动下载任务
			task.execute(imgurl);
			if (taskCollection.size() > 5) {
				taskCollection.get(0).cancel(false);
				taskCollection.remove(0);
			}
			taskCollection.add(task);
			return null;
		}
	}

	// 开始下载对应URL的图片
	private class downLoadImage extends AsyncTask<String, Integer, Bitmap> {
		private ImageSwitcher is;
		private ImageView iv;// ImageView对象
		private ZoomImageView ziv;
		private String key; // 缓存key
		/**
		 * Target width in pixels; zero leaves layout params alone, otherwise the view gets this
		 * width and a height that keeps the bitmap's aspect ratio.
		 */
		private int Width = 0; // 是否调整为ImageView宽度
		Boolean compression = false; // 是否压缩图片。默认为false

		/**
		 * Each constructor sets exactly one of the three view fields, and onPostExecute picks its
		 * target by which one is non-null.
		 */
		public downLoadImage(ZoomImageView _iv, String _headercode) {
			ziv = _iv;
			key = _headercode;
		}

		public downLoadImage(ImageSwitcher _iv, String _headercode) {
			is = _iv;
			key = _headercode;
		}

		public downLoadImage(ImageView _iv, String _headercode) {
			iv = _iv;
			key = _headercode;
		}

		public downLoadImage(ImageView _iv, String _headercode, int _Width) {
			iv = _iv;
			key = _headercode;
			Width = _Width;
		}

		public downLoadImage(ImageView _iv, String _headercode, Boolean _compression) {
			iv = _iv;
			key = _headercode;
			compression = _compression;
		}

		@Override
		protected Bitmap doInBackground(String... params) { // 图片下载
			Bitmap bitmap = null;
			try {
				bitmap = getBitmapFormUrl(params[0]);
				ImageUtils.savaBitmap(key, bitmap);
				addBitmapToMemoryCache(key, bitmap);
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				if (iv != null && iv.getTag().toString().equals(key)) {// 如果tag标记等于key
					if (compression) {
						iv.setImageBitmap(ImageUtils.compressImage(result));
					} else {
						iv.setImageBitmap(result);
					}
					if (Width != 0) {
						// 根据imageview的宽调整图片大小
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Width,	getHeight(result));
						iv.setLayoutParams(layoutParams);
					}

				} else if (ziv != null && ziv.getTag().toString().equals(key)) {
					ziv.setImageBitmap(result);
					if (Width != 0) {
						// 根据imageview的宽调整图片大小
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Width,	getHeight(result));
						ziv.setLayoutParams(layoutParams);
					}

				} else if (is != null && is.getTag().toString().equals(key)) {// 如果tag标记等于key
					BitmapDrawable bd = new BitmapDrawable(result);
					is.setImageDrawable(bd); 
					if (Width != 0) {
						// 根据imageview的宽调整图片大小
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Width,	getHeight(result));
						is.setLayoutParams(layoutParams);
					}

				}
			}
			taskCollection.remove(this);
		}

		/**
		 * Scales the bitmap height by Width over the bitmap width and truncates: a 400x300 bitmap
		 * with Width 200 gives a = 0.5 and a height of 150. Returns 0 if anything throws.
		 */
		private int getHeight(Bitmap bitmap) {
			try {
				int w = 0;
				int h = 0;
				int ww = 0;
				float a = 1;
				w = bitmap.getWidth();
				h = bitmap.getHeight();
				a = (float) Width / w;
				ww = (int) (h * a);
				System.out.println("mScreenWidth:" + Width + ";w:" + w + ";h:" + h + "---ww:" + ww + "---a:" + a);
				return ww;
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

	}

	/**
	 * 计算字符串的MD5值
	 */
	public String MD5(final String str) {
		// Returns an empty string if the MD5 algorithm is unavailable, and otherwise the 16-byte
		// digest as 32 lowercase hex digits.
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		final char[] charArray = str.toCharArray();
		final byte[] byteArray = new byte[charArray.length];
		for (int i = 0; i < charArray.length; i++) {
			// The cast keeps only the low eight bits of each char, so the input bytes match UTF-8
			// only for ASCII text.
			byteArray[i] = (byte) charArray[i];
		}
		final byte[] md5Bytes = md5.digest(byteArray);
		final StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking turns the signed byte into 0 to 255: byte -1 becomes 255 and prints "ff",
			// while 10 prints "a" and gets a leading "0" to read "0a".
			final int val = md5Bytes[i] & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();

	}

	/**
	 * 先从内存中读Bitmap，如果没有就尝试从文件中读Bitmap,如果再没有就返回null
	 */
	public Bitmap showCacheBitmap(final String key) {
		// A file hit is copied into memory so the next lookup is a memory hit. An empty file
		// counts as a miss, which makes the caller download again.
		if (getBitmapFromMemCache(key) != null) {
			return getBitmapFromMemCache(key);
		} else if (fileUtils.isFileExists(key) == true && fileUtils.getFileSize(key) != 0) {
			// 文件的大小不等于0
			Bitmap bitmap = fileUtils.getBitmap(key);
			addBitmapToMemoryCache(key, bitmap);
			return bitmap;
		} else {
			return null;
		}
	}

	/**
	 * 同上，从文件读取时按是否压缩图片处理
	 */
	public Bitmap showCacheBitmap(final String key, Boolean compression) {
		// Same lookup, except the file is read with the compression flag; a memory hit ignores the
		// flag.
		if (getBitmapFromMemCache(key) != null) {
			return getBitmapFromMemCache(key);
		} else if (fileUtils.isFileExists(key) == true && fileUtils.getFileSize(key) != 0) {
			Bitmap bitmap = fileUtils.getBitmap(key, compression);
			addBitmapToMemoryCache(key, bitmap);
			return bitmap;
		} else {
			return null;
		}
	}

	/**
	 * 往内存缓存中添加Bitmap
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Never overwrites an existing entry for the key and ignores null bitmaps.
		if (getBitmapFromMemCache(key) == null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * 根据key来获取内存中的图片
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * Uses 10 s connect and read timeouts. Returns null on any exception or when the body does not
	 * decode as an image, and disconnects in every case.
	 */
	public static Bitmap getBitmapFormUrl(String url) {   
        Bitmap bitmap = null;   
        HttpURLConnection con = null;   
        try{   
            URL mImageUrl = new URL(url);   
            con = (HttpURLConnection) mImageUrl.openConnection();   
            con.setConnectTimeout(10000);   
            con.setReadTimeout(10000);   
            con.setDoInput(true);   
            bitmap = BitmapFactory.decodeStream(con.getInputStream());   
        } catch (Exception e){   
            e.printStackTrace();   
        } finally {   
            if(con != null){   
                con.disconnect();   
            }   
        }   
        return bitmap;   
    }

	/* 取消所有下载任务 */
	public void cancelAllTasks() {
		// Cancels without interruption and leaves each task in the list. A cancelled AsyncTask
		// gets onCancelled instead of onPostExecute, so those tasks do not remove themselves.
		if (taskCollection != null) {
			for (downLoadImage task : taskCollection) {
				task.cancel(false);
			}
		}
	}
	
	/**
	 * Streams the URL's body into the image storage directory, naming the file after the part of
	 * the URL from its last slash. Returns the saved path, or an empty string on any failure.
	 */
	public static String DownLoadImage(String imageurl){
		try {
			URL url = new URL(imageurl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);   
	        connection.setReadTimeout(10000);   
	        connection.setDoInput(true);  
			InputStream is = connection.getInputStream();
			String path = ImageUtils.getStorageDirectory();
			File folderFile = new File(path);
			// Anything at the path that is not a directory is deleted, then the directory is
			// created if absent. mkdir creates only the last level.
			if (!folderFile.isDirectory()) {
				folderFile.delete();
			}
			if (!folderFile.exists()) {
				folderFile.mkdir();
			}
			String fileName = imageurl.substring(imageurl.lastIndexOf("/"), imageurl.length());
			String savedPath = path + File.separator + fileName;
			File file = new File(savedPath);
			
				// If the file already exists this returns false, and FileOutputStream then
				// truncates it, so a repeat download overwrites the old copy.
				file.createNewFile();
			
			FileOutputStream fos = new FileOutputStream(file);			
			int len = 0;
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[1024];
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
			fos.close();
			is.close();
			return savedPath;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return "";
			} catch (Exception e2) {
				e2.printStackTrace();
				return "";
			}
		}
	}
}
