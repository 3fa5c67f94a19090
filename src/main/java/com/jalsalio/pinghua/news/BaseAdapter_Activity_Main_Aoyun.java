/*
 * Adapts a fastjson array of ranking entries to two-line list rows, reading each entry's fields by
 * name while binding. Rows use the platform two-line item layout and are reused through
 * convertView.
 */
package com.jalsalio.pinghua.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 活动排行榜的列表（Aoyun_Praise/Consume_Ranking_Fragment）：每行名次、作者昵称、作品编号，
 * type 为 "praise" 时显示点赞数 praiseCount，为 "consume" 时显示消费额 consume。
 */
public class BaseAdapter_Activity_Main_Aoyun extends BaseAdapter {

	private Context context;
	private JSONArray data;
	private String type;

	public BaseAdapter_Activity_Main_Aoyun(Context context, JSONArray ja, String type) {
		this.context = context;
		this.data = ja;
		this.type = type;
	}

	@Override
	public int getCount() {
		// The array must not be null; an empty array shows no rows.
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
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		JSONObject item = getItem(position);
		JSONObject baseUser = item.getJSONObject("baseUser");
		// A missing baseUser gives an empty name, and a missing id, praiseCount or consume shows
		// as "null" in the concatenated text. Any type other than "praise" shows the consume line,
		// and a null type throws.
		String nickName = baseUser == null ? "" : baseUser.getString("nickName");
		// 名次从1开始
		((TextView) convertView.findViewById(android.R.id.text1)).setText((position + 1) + ". " + nickName + "  编号：" + item.getString("id"));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(type.equals("praise")
				? "点赞：" + item.getString("praiseCount") : "消费：" + item.getString("consume"));
		return convertView;
	}
}
