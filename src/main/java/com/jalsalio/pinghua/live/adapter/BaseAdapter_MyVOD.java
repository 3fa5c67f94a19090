/*
 * Shows a list of strings in rows of the platform simple_list_item_1 layout, one name per row,
 * using the list position as the item id.
 */
package com.jalsalio.pinghua.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 个人点播集的列表：每行一个点播视频的名称
 */
public class BaseAdapter_MyVOD extends BaseAdapter {
	private Context context;
	private List<String> data;

	public BaseAdapter_MyVOD(Context context, List<String> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of this platform layout is itself a TextView, which is why convertView is
			// cast directly below. Recycled rows are reused and only their text is reset.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1,
					parent, false);
		}
		((TextView) convertView).setText(getItem(position));
		return convertView;
	}
}
