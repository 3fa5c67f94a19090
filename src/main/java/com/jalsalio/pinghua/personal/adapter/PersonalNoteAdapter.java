/*
 * Shows a JSONArray of message objects as two-line rows, with the "content" string on top and
 * "sendTime" below, formatted as yyyy-MM-dd HH:mm. The adapter keeps the array by reference, so
 * calling notifyDataSetChanged shows any changes made to it.
 */
package com.jalsalio.pinghua.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 消息中心的列表（PersonalMessage）：每行一条发给本用户的消息，内容 "content" 和发送时间 "sendTime"。
 */
public class PersonalNoteAdapter extends BaseAdapter {
	Context mContext;
	JSONArray data;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	public PersonalNoteAdapter(Context context, JSONArray data) {
		mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return data.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled one is offered; android's simple_list_item_2
			// supplies the text1 and text2 views filled below.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		JSONObject item = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getString("content"));
		// A missing or null sendTime leaves the second line blank instead of reaching format.
		Date date = item.getDate("sendTime");
		((TextView) convertView.findViewById(android.R.id.text2)).setText(date == null ? "" : sdf.format(date));
		return convertView;
	}
}
