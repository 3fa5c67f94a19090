/*
 * Supplies a fixed list of six share targets, each a JSON object with a label under "text" and a
 * drawable resource id under "id". getlist builds the list once in the constructor, and getView
 * shows each entry as a label with its icon drawn above it.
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
import com.jalsalio.pinghua.R;

public class BaseAdapter_ShareItem extends BaseAdapter{

	JSONArray ja;
	Context context;
	
	public BaseAdapter_ShareItem(Context context){
		this.context = context;
		ja = getlist();
	}
	
	/**
	 * The order of the adds fixes each target's position: the first entry is position 0 and the
	 * last, the catch-all entry, is position 5. Any code that maps a tapped position to a target
	 * must follow this order.
	 */
	public JSONArray getlist(){
		
		JSONArray ja = new JSONArray();
		JSONObject jo_wx = new JSONObject();
		jo_wx.put("text", "微信好友");
		jo_wx.put("id", R.drawable.icon_wx);
		ja.add(jo_wx);
		
		JSONObject jo_wx_sns = new JSONObject();
		jo_wx_sns.put("text", "朋友圈");
		jo_wx_sns.put("id", R.drawable.icon_weixin_sns);
		ja.add(jo_wx_sns);
		
		JSONObject jo_sina = new JSONObject();
		jo_sina.put("text", "新浪微博");
		jo_sina.put("id", R.drawable.icon_sina);
		ja.add(jo_sina);
		
		JSONObject jo_qq = new JSONObject();
		jo_qq.put("text", "QQ好友");
		jo_qq.put("id", R.drawable.icon_share_qq);
		ja.add(jo_qq);
		
		JSONObject jo_qzone = new JSONObject();
		jo_qzone.put("text", "QQ空间");
		jo_qzone.put("id", R.drawable.icon_share_qzone);
		ja.add(jo_qzone);
		
		JSONObject jo_other = new JSONObject();
		jo_other.put("text", "其他");
		jo_other.put("id", R.drawable.icon_share_more);
		ja.add(jo_other);
		
		
		return ja;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Standard holder reuse: a recycled row keeps its TextView, and only the label and icon
		// are rebound.
		final ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			LayoutInflater lif = LayoutInflater.from(context);
			convertView = lif.inflate(R.layout.list_share_item, parent,false);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject item = getItem(position);
		holder.tv.setText(item.getString("text"));
		// The second argument is the top slot, so the icon sits above the label at its intrinsic
		// size; zeros leave the other sides empty.
		holder.tv.setCompoundDrawablesWithIntrinsicBounds(0, item.getIntValue("id"), 0, 0); 
		
		return convertView;
	}

	private static class ViewHolder {
		TextView tv;
	}
}
