/*
 * Grid adapter that passes each string of a JSONArray through HttpUtil.getImageUrl and shows the
 * result through ImageLoader with the shared ImageLoaderUtil options. Cells are recycled
 * center-cropped ImageViews whose height is a third of the screen width.
 */
package com.jalsalio.pinghua.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 帖子图片的格子（三列）：JSONArray 里是服务器上的相对路径，用 ImageLoader 显示。
 */
public class BaseAdapter_Gv_Read extends BaseAdapter {
	protected Context context;
	protected JSONArray ja;
	/**
	 * Protected and non-final so a subclass can swap in its own loader; getView reads this field
	 * on every call.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private int itemHeight;

	public BaseAdapter_Gv_Read(Context context, JSONArray ja) {
		this.context = context;
		this.ja = ja;
		// 正方形格子，约为屏宽的三分之一
		this.itemHeight = context.getResources().getDisplayMetrics().widthPixels / 3;
	}

	@Override
	public int getCount() {
		return ja.size();
	}

	@Override
	public String getItem(int position) {
		return ja.getString(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(context);
			iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Calling displayImage on a recycled view replaces the earlier request for that view, so
		// fast scrolling does not leave stale images.
		imageLoader.displayImage(HttpUtil.getInstance().getImageUrl(getItem(position)), iv, ImageLoaderUtil.getOptions());
		return iv;
	}
}
