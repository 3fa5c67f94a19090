/*
 * Binds a list of maps to single-choice rows. Each map gives a name, a drawable resource id and an
 * optional state flag.
 */
package com.jalsalio.pinghua.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 支付方式列表：每行显示图标 icon 和名称 name，右侧单选标记。
 * 选中项由单选 ListView 管理；"state" 为初始是否选中。
 */
public class BaseAdapter_Pay_New extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> data;

	public BaseAdapter_Pay_New(Context context, ArrayList<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of this platform layout is a CheckedTextView, which the cast below relies
			// on.
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_single_choice, parent, false);
		}
		CheckedTextView ctv = (CheckedTextView) convertView;
		HashMap<String, Object> item = getItem(position);
		ctv.setText((String) item.get("name"));
		// icon must be an Integer resource id; a missing one fails on unboxing. The padding is 20
		// pixels, not dp.
		ctv.setCompoundDrawablesWithIntrinsicBounds((Integer) item.get("icon"), 0, 0, 0);
		ctv.setCompoundDrawablePadding(20);
		// A missing or non-Boolean state leaves the row unchecked, since Boolean.TRUE.equals
		// accepts null.
		ctv.setChecked(Boolean.TRUE.equals(item.get("state")));
		return convertView;
	}
}
