/*
 * Grid adapter for picking post images. An Integer item is drawn as a drawable resource (the add
 * tile); any other item is treated as a local file path and loaded through ImageLoader. Each cell
 * is an ImageView 80dp high that fills the column width and is center-cropped.
 */
package com.jalsalio.pinghua.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 发帖选图的格子：第 0 项是“添加图片”的图片资源 id（Integer），其后是本地图片路径，显示缩略图。
 * 张数上限（9 张）由页面控制。
 */
public class BaseAdapter_Gv_New extends BaseAdapter {
	private Context context;
	private List<Object> list;
	private int itemHeight;

	public BaseAdapter_Gv_New(Context context, List<Object> list) {
		this.context = context;
		this.list = list;
		this.itemHeight = (int) (80 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
		Object item = list.get(position);
		if (item instanceof Integer) {
			// Cancels any load still pending on this recycled view, so it cannot later replace the
			// resource image.
			ImageLoader.getInstance().cancelDisplayTask(iv);
			iv.setImageResource((Integer) item);
		} else {
			ImageLoader.getInstance().displayImage("file://" + item, iv);
		}
		return iv;
	}
}
