/*
 * Shows one round head image per element of a JSON array in a RecyclerView. Each row reads the
 * element's "headImagePath", turns it into a full URL through HttpUtil, and passes that URL to an
 * ImageDownLoader together with the URL's MD5 key, which is also stored as the view's tag. The row
 * count is the array size, so the array passed in must not be null.
 */
package com.jalsalio.pinghua.live.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.ImageDownLoader;
import com.jalsalio.pinghua.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseAdapter_Member_RecyclerView extends RecyclerView.Adapter<BaseAdapter_Member_RecyclerView.MyViewHolder> {

	private Context context ;
	private JSONArray data ;
	private ImageDownLoader  mImageDownLoader ;
	protected ImageLoader imageLoader;

	public BaseAdapter_Member_RecyclerView(Context context, JSONArray data) {
		this.context = context ;
		this.data = data ;
		// One downloader per adapter, built from the same context that is used for inflating rows.
		mImageDownLoader = new ImageDownLoader(context) ;
		imageLoader = ImageLoader.getInstance() ;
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
				R.layout.recyclerview_item_member,viewGroup,false));
		return holder;
	}

	/**
	 * 将数据与界面进行绑定的操作
	 */
	@Override
	public void onBindViewHolder(MyViewHolder viewHolder, int position) {
		// Assumes every element is a JSON object. A row with no "headImagePath" shows the default
		// head image.
		viewHolder.civ.setTag("");
		// The image view is reset to an empty tag and the default picture first because holders
		// are recycled. Without this, a reused row could keep the previous member's picture and
		// key.
		viewHolder.civ.setImageResource(R.drawable.default_user_head_img);
		String logoPath = data.getJSONObject(position).getString("headImagePath");
		if (!TextUtils.isEmpty(logoPath)) {
			String path = HttpUtil.getInstance().getImageUrl(logoPath);
			// The key is the MD5 of the full URL, so two rows with the same image path get the
			// same key.
			String key = mImageDownLoader.MD5(path);
			// The view's tag and the key given to setImage are kept the same, so the view always
			// carries the key of the image it currently wants.
			viewHolder.civ.setTag(key);
			Bitmap bitmap = mImageDownLoader.setImage(path, viewHolder.civ,key);
			// A null bitmap just means nothing is set here. The image view shows the default head
			// image until the image arrives.
			if (bitmap != null) {
				viewHolder.civ.setImageBitmap(bitmap);
			}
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
