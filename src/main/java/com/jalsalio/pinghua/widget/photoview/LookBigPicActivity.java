/*
 * Opens a full-screen pager of zoomable images and animates it out of the tapped thumbnail.
 * onCreate reads the image paths from the "JSONArray" extra and starts the pager at the
 * CURRENTITEM index. It uses that same index to pick the thumbnail's frame from the "ArrayList"
 * extra, so both extras must list the images in the same order. BigPicAdapter builds one
 * ZoomImageView per page from the shared urls array, and a tap on any page closes the activity.
 */
package com.jalsalio.pinghua.widget.photoview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.widget.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 看大图：ViewPager 逐张显示 "JSONArray" 里的图片（可缩放），从 CURRENTITEM 那张开始，
 * 按 "ArrayList" 里该图缩略图的位置放大进入；单击关闭。
 */
public class LookBigPicActivity extends Activity {
	public static final String CURRENTITEM = "currentItem";
	private JSONArray urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		urls = JSON.parseArray(getIntent().getStringExtra("JSONArray"));
		int current = getIntent().getIntExtra(CURRENTITEM, 0);

		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new BigPicAdapter());
		// The adapter is set first so that the start index falls inside its count.
		pager.setCurrentItem(current);
		setContentView(pager);

		// 缩略图的位置和大小：x、y、width、height
		ArrayList<HashMap<String, Integer>> frames = (ArrayList<HashMap<String, Integer>>) getIntent().getSerializableExtra("ArrayList");
		HashMap<String, Integer> frame = frames.get(current);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		AnimationSet set = new AnimationSet(true);
		// The four-argument ScaleAnimation pivots at the top-left corner, so with the translate
		// below the pager starts at the thumbnail's size and position. For example, a 270 px wide
		// thumbnail on a 1080 px screen starts at scale 0.25 in x and grows to 1 over 300 ms.
		set.addAnimation(new ScaleAnimation(frame.get("width") / (float) dm.widthPixels, 1f,
				frame.get("height") / (float) dm.heightPixels, 1f));
		set.addAnimation(new TranslateAnimation(frame.get("x"), 0, frame.get("y"), 0));
		set.setDuration(300);
		pager.startAnimation(set);
	}

	private class BigPicAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so the key and the view are
			// the same object.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ZoomImageView iv = new ZoomImageView(LookBigPicActivity.this);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageLoader.getInstance().displayImage(HttpUtil.getInstance().getImageUrl(urls.getString(position)), iv);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
