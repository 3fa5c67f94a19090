/*
 * Renders a JSON array of news entries as rows, each with a title and keyword in a font loaded
 * from app assets and a cover image loaded asynchronously by ImageLoader. getView delegates to
 * getdata, which reuses row views through a ViewHolder kept in the view tag. getHeight is a
 * separate helper that scales a bitmap's height to the screen width.
 */
package com.jalsalio.pinghua.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.ImageDownLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class BaseAdapter_News_Kind extends BaseAdapter {
	Context context;
	JSONArray ja;
	private Typeface typeface;
	private DisplayImageOptions options;
	private ImageSize imageSize;
	int mScreenWidth;
	private ImageDownLoader mImageDownLoader;
	@SuppressWarnings("deprecation")
	public BaseAdapter_News_Kind(Context context, JSONArray ja) {
		super();
		this.context = context;
		this.ja = ja;
		mImageDownLoader = new ImageDownLoader(context);
		// The typeface is loaded once per adapter and applied to every row, rather than being
		// loaded on each getView call.
		this.typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Redocn.ttf");

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		// The default drawable is shown while loading, for empty URIs and on failure. Images are
		// cached in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.listitem_load_default)
		.showImageForEmptyUri(R.drawable.listitem_load_default)
		.showImageOnFail(R.drawable.listitem_load_default).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
		.displayer(new RoundedBitmapDisplayer(20))
		.displayer(new FadeInBitmapDisplayer(100)).build();
		imageSize = new ImageSize(mScreenWidth, mScreenWidth);
		// Serialising ja here means the constructor requires a non-null array.
		Log.i("BaseAdapter_News_Main", ja.toJSONString());
	}

	@Override
	public int getCount() {
		// There is no null check here, so ja must be non-null.
		return ja.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return ja.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getdata(position, convertView, parent);
	}
	
	private static class ViewHolder {
		TextView tv_Title;
		ImageView newsImg;
		TextView tv_keyword;
	}

	private View getdata(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only for a new row; a recycled row takes its holder
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_news_main,parent, false);
			holder.tv_Title = (TextView) convertView
					.findViewById(R.id.news_item_title);
			holder.tv_keyword = (TextView) convertView
					.findViewById(R.id.tv_keyword);
			holder.newsImg = (ImageView) convertView
					.findViewById(R.id.news_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject jo = getItem(position);

		holder.tv_Title.setText(jo.getString("fulltitle"));
		holder.tv_keyword.setText(jo.getString("keyword"));

		holder.tv_Title.setTypeface(typeface);
		holder.tv_keyword.setTypeface(typeface);

		// toppic holds a path that getImageUrl turns into the URL handed to ImageLoader.
		String path = HttpUtil.getInstance().getImageUrl(jo.getString("toppic"));
		Log.e("path", path);
		ImageLoader.getInstance().displayImage(path, holder.newsImg, options);

		return convertView;
	}
	/**
	 * 获取图片长度
	 * @param bitmap
	 * @return 长度
	 */
	@SuppressWarnings("deprecation")
	public int getHeight(Bitmap bitmap) {
		// Returns the height that keeps the aspect ratio once the width is stretched to the screen
		// width. For example, a 540x300 bitmap on a 1080-wide screen gives a=2.0 and a result of
		// 600. Any exception, such as one from a null bitmap, returns 0.
		int w, h, ww = 0;
		try {
			w = bitmap.getWidth();
			h = bitmap.getHeight();
			float a=(float) mScreenWidth/ w;
			ww = (int) (h * a);
			System.out.println("mScreenWidth:"+mScreenWidth+";w:"+w+";h:"+h+"---ww:"+ww+"---a:"+a);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ww;
	}
	
	

}
