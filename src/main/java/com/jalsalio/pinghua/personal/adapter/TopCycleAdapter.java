/*
 * Adapts a ranking list held in a JSONArray. Each row shows a nickname, a reply count taken from
 * rankNum, a rank derived from its position, and an avatar loaded through ImageDownLoader. Rows
 * are recycled through a ViewHolder stored in the view tag.
 */
package com.jalsalio.pinghua.personal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.ImageDownLoader;
import com.jalsalio.pinghua.widget.CircleImageView;

public class TopCycleAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Must be non-null, because getCount calls size on it directly.
	 */
	private JSONArray data;
	private ImageDownLoader mImageDownLoader;

	public TopCycleAdapter(Context context, JSONArray data) {
		super();
		mContext = context;
		this.data = data;
		mImageDownLoader = new ImageDownLoader(context);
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
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.personal_top_item, parent, false);
			holder.civ_head_img = (CircleImageView) convertView.findViewById(R.id.civ_head_img);
			holder.tv_nick_name = (TextView) convertView.findViewById(R.id.tv_nick_name);
			holder.tv_reply_count = (TextView) convertView.findViewById(R.id.tv_reply_count);
			holder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject item = getItem(position);
		holder.tv_nick_name.setText(item.getString("nickName"));
		// The rankNum field is shown as the reply count.
		holder.tv_reply_count.setText("回复数: " + item.getString("rankNum") + "条");
		// Rank comes from position, not the data: position 0 shows rank 1, so the array order is
		// the ranking.
		holder.tv_rank.setText("排名: 第" + (position + 1) + "名");
		
		String headImageStr = item.getString("photo");
		// An empty or missing photo shows the placeholder, which also clears any image left by a
		// recycled row.
		if(!TextUtils.isEmpty(headImageStr)){
			String fullHeadImgPath = HttpUtil.getInstance().getImageUrl(headImageStr);
			String key = mImageDownLoader.MD5(fullHeadImgPath);
			// Tagged with the MD5 key and set to the placeholder before loading, so a recycled row
			// does not keep the previous avatar; a bitmap returned at once is shown directly.
			holder.civ_head_img.setTag(key);
			holder.civ_head_img.setImageResource(R.drawable.listitem_load_default);
			Bitmap bitmap = mImageDownLoader.setImage(fullHeadImgPath, holder.civ_head_img, key);
			if(bitmap != null)
				holder.civ_head_img.setImageBitmap(bitmap);
		} else {
			holder.civ_head_img.setImageResource(R.drawable.listitem_load_default);
		}
		return convertView;
	}
	private class ViewHolder{
		TextView tv_rank;
		TextView tv_nick_name;
		TextView tv_reply_count;
		CircleImageView civ_head_img;
	}
}
