/*
 * Adapts a JSON array of news into a list whose first row is a square, swipeable banner and whose
 * other rows show a title, keyword and asynchronously loaded picture. The row at position 0 must
 * hold a "result" array; getSpecal wraps it in the inner PagerAdapter_Specal, which inflates one
 * page per banner article and opens News_Detail with that article's fields when a page is tapped.
 * The banner page last selected is kept in selecteditem so a rebound header returns to it. The
 * typeface, image options and square image size are built once in the constructor and shared by
 * both kinds of row.
 */
package com.jalsalio.pinghua.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.ImageDownLoader;
import com.jalsalio.pinghua.widget.MyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BaseAdapter_News_Main extends BaseAdapter{

	JSONArray ja;
	Context context;
	/**
	 * Display width in pixels, read in the constructor; it sets the banner's square size and the
	 * decode size of every picture.
	 */
	int mScreenWidth;
	/**
	 * Written by the pager's listener in getSpecal and read back there on each rebind, so the
	 * banner keeps its page when the header row is recycled.
	 */
	int selecteditem = 0;
	private ImageDownLoader mImageDownLoader;
	private Typeface typeface;
	private DisplayImageOptions options;
	private ImageSize imageSize ; 
	
	public BaseAdapter_News_Main(Context context,JSONArray ja){
		this.context = context;
		this.ja = ja;
		mImageDownLoader = new ImageDownLoader(context);
		// Loaded from assets once and applied to the title and keyword of every ordinary row.
		typeface = Typeface.createFromAsset(context.getAssets(),"fonts/Redocn.ttf");
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		// Shared by row and banner loads: the default list drawable stands in while loading, for
		// an empty URI and on failure, and bitmaps are cached in memory and on disc in RGB_565.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.listitem_load_default)
		.showImageForEmptyUri(R.drawable.listitem_load_default)
		.showImageOnFail(R.drawable.listitem_load_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.displayer(new RoundedBitmapDisplayer(20))
		.displayer(new FadeInBitmapDisplayer(100)).build();
		// Square target of screen width on each side, so a 1080-pixel-wide screen decodes images
		// at 1080×1080.
		imageSize = new ImageSize(mScreenWidth, mScreenWidth);
		
		Log.i("BaseAdapter_News_Main", ja.toJSONString());
	}

	@Override
	public int getCount() {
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
	public int getViewTypeCount(){
		return 2;
	}
	/**
	 * Position 0 is always type 0 and every other position type 1, matching the two types declared
	 * above; the list recycles convertView only within one type, so getSpecal can cast the tag to
	 * ViewSpecal.
	 */
	@Override
	public int getItemViewType(int position) {
		if(position == 0 ){
			return 0;
		}else{
			return 1;
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(getItemViewType(position) == 0){
			return getSpecal(position,convertView,parent);
		}else{
			return getdata(position,convertView,parent);
		}
	}
	
	public class ViewSpecal{
		MyViewPager vg;
	} 
	/**
	 * Reuses convertView and its ViewSpecal holder, but builds a new PagerAdapter_Specal and
	 * attaches a new page listener on every bind.
	 */
	private View getSpecal(int position, View convertView, ViewGroup parent) {
		final ViewSpecal holder;
		if(convertView == null  ){
			holder = new ViewSpecal();
			LayoutInflater lif = LayoutInflater.from(context);
			convertView = lif.inflate(R.layout.list_news_main_header, parent,false);
			holder.vg = (MyViewPager) convertView.findViewById(R.id.vg);
			convertView.setTag(holder);
		}else{
			holder = (ViewSpecal) convertView.getTag();
		}
		JSONObject jo = getItem(position);
		JSONArray item = jo.getJSONArray("result");
		Log.i("getSpecal", item.toJSONString());
		// Forces the pager into a square as wide as the screen.
		holder.vg.setLayoutParams(new AbsListView.LayoutParams(mScreenWidth,mScreenWidth));
		PagerAdapter_Specal pa = new PagerAdapter_Specal(item);
		holder.vg.setAdapter(pa);
		// Restores the stored page so rebinding the header does not jump back to the first banner.
		holder.vg.setCurrentItem(selecteditem);
		holder.vg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				selecteditem = arg0;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
		});
		return convertView;
	}
	/**
	 * Inflates a fresh row and holder on every call without using convertView; the holder is
	 * captured by the image callback below.
	 */
	private View getdata(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		LayoutInflater lif = LayoutInflater.from(context);
		View view1 = lif.inflate(R.layout.list_news_main, parent,false);
		holder.tv_Title = (TextView)view1.findViewById(R.id.news_item_title);
		holder.tv_keyword = (TextView)view1.findViewById(R.id.tv_keyword);
		holder.newsImg = (ImageView)view1.findViewById(R.id.news_item_img);
		view1.setTag(holder);
	
		JSONObject item = getItem(position);
		holder.tv_Title.setText(item.getString("fulltitle"));
		holder.tv_keyword.setText(item.getString("keyword"));
		holder.tv_Title.setTypeface(typeface);
		holder.tv_keyword.setTypeface(typeface);
		// The article's "toppic" value is turned into a full image URL by HttpUtil.
		String path = HttpUtil.getInstance().getImageUrl(item.getString("toppic"));
		Log.e("path",path);
		// loadImage delivers the bitmap only to the callback, which sets it on this row's
		// ImageView once decoding finishes.
		ImageLoader.getInstance().loadImage(path, imageSize, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				holder.newsImg.setImageBitmap(loadedImage);
			}
		});
		return view1;
	}

	private static class ViewHolder {
		TextView tv_Title;
		TextView tv_keyword;
		ImageView newsImg;
	}
	/**
	 * Scales the bitmap's height to the screen width while keeping its aspect ratio: a 540×300
	 * bitmap on a 1080-pixel screen gives a = 2.0 and returns 600. Any exception, such as a null
	 * bitmap, is printed and 0 is returned.
	 */
	public int getHeight(Bitmap bitmap) {
		int h = 0,w = 0;
        try {
        	w = bitmap.getWidth();
          	h = bitmap.getHeight();
			float a =  (float) mScreenWidth / w;
			int ww = (int) (h * a);
			System.out.println("mScreenWidth:"+mScreenWidth + ";w:" + w +";h:" + h+ "---ww:" + ww + "---a:"+a);
			return ww;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Serves one page per banner article; each page shows the picture, a hidden title and an
	 * "n/total" counter.
	 */
	public class PagerAdapter_Specal extends PagerAdapter {

		JSONArray data;
		
		public PagerAdapter_Specal(JSONArray ja){
			this.data = ja;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated with no root because the page is attached by container.addView below.
			View view = inflater.inflate(R.layout.list_news_main_header_item, null);
			final ImageView iv = (ImageView) view.findViewById(R.id.iv);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_page = (TextView) view.findViewById(R.id.tv_page);
			tv_title.setText(data.getJSONObject(position).getString("fulltitle"));
			tv_title.setVisibility(View.GONE);
			// One-based counter, so position 2 of a 5-item banner reads "3/5".
			tv_page.setText((position+1)+"/"+data.size());
			String path = HttpUtil.getInstance().getImageUrl(data.getJSONObject(position).getString("toppic"));
			
			// The default drawable is decoded and shown at once, then replaced when the loaded
			// bitmap arrives.
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.listitem_load_default);
			iv.setImageBitmap(bm);
			ImageLoader.getInstance().loadImage(path, imageSize, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					iv.setImageBitmap(loadedImage);
				}
			});
			// Expects the article to carry id, newskindId, shorttitle, fulltitle, toppic and a
			// newskind object with a name, all of which go into the detail screen's extras.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject obj = data.getJSONObject(position);
					Log.e("instantiateItem",obj.toJSONString());
					Bundle bundle = new Bundle();
					bundle.putInt("id", obj.getInteger("id"));
					bundle.putString("newskind", obj.getJSONObject("newskind")
							.getString("name"));
					bundle.putString("shorttitle",
							obj.getString("shorttitle"));
					bundle.putString("fulltitle", obj.getString("fulltitle"));
					bundle.putString("imageurl", HttpUtil.getInstance().getImageUrl(obj.getString("toppic")));
					bundle.putInt("newskindId", obj.getInteger("newskindId"));
					Intent intent = new Intent();
					intent.setClass(context, News_Detail.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added; isViewFromObject compares by identity
			// because instantiateItem returns that same view as its key.
			View view = (View) object;
			container.removeView(view);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

   
}
