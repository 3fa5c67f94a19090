/*
 * Shows a row of round head images from a JSON array whose elements are read as plain path
 * strings. A non-empty path is made into a URL through HttpUtil and loaded through the universal
 * image loader's singleton with its default options. An empty or null path shows the default head
 * image instead.
 */
package com.jalsalio.pinghua.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseAdapter_Praise_RecyclerView extends RecyclerView.Adapter<BaseAdapter_Praise_RecyclerView.MyViewHolder> {

	private Context context ;
	private JSONArray data ;

	public BaseAdapter_Praise_RecyclerView(Context context, JSONArray data) {
		this.context = context ;
		this.data = data ;
	}
	/**
	 * Reads the element as a string, so each element is expected to be an image path rather than
	 * an object. Used by onBindViewHolder for the same position.
	 */
	public String getItem(int  position){
		return data.getString(position);
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	/**
	 * 创建新View，被LayoutManager所调用
	 */
	@Override
	public MyViewHolder  onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(
				R.layout.recyclerview_item_praise,viewGroup,false));
		return holder;
	}

	/**
	 * 将数据与界面进行绑定的操作
	 */
	@Override
	public void onBindViewHolder(final MyViewHolder viewHolder, int position) {
		String logoPath = getItem(position);
		if (!TextUtils.isEmpty(logoPath)) {
			String path = HttpUtil.getInstance().getImageUrl(logoPath);
			ImageLoader.getInstance().displayImage(path,
					viewHolder.civ);

		}else{
			// No load is started here, so the default drawable is set directly on the view.
			viewHolder.civ.setImageResource(R.drawable.default_user_head_img);
		}


	}

	/**
	 * 内部类，绑定控件
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		CircleImageView civ;
		public MyViewHolder(View view){
			super(view);
			civ = (CircleImageView)view.findViewById(R.id.civ_head_img);
		}
	}

}
