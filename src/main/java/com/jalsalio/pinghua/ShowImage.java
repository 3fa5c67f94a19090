/*
 * Full-screen, swipeable viewer for remote images. The "path" extra is parsed as a JSON array of
 * relative paths. A ViewPager adapter builds one ImageView per page, turns that page's path into a
 * full URL through HttpUtil and loads it with ImageLoader. Tapping any image finishes the
 * activity.
 */
package com.jalsalio.pinghua;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看作品图片：extra "path" 为图片相对路径的 JSON 数组，左右滑动逐张查看，点击图片返回。
 */
public class ShowImage extends Activity {

	private JSONArray paths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter reads this array for both the page count and each page's path, so it has to
		// be set before the adapter is attached.
		paths = JSON.parseArray(getIntent().getStringExtra("path"));
		ViewPager vp = new ViewPager(this);
		vp.setBackgroundColor(Color.BLACK);
		vp.setAdapter(new ImagePagerAdapter());
		setContentView(vp);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the ImageView itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(ShowImage.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageLoader.getInstance().displayImage(
					HttpUtil.getInstance().getImageUrl(paths.getString(position)), iv,
					ImageLoaderUtil.getOptions());
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view lets the pager drop off-screen pages; instantiateItem builds them
			// again when they are needed.
			container.removeView((View) object);
		}
	}
}
