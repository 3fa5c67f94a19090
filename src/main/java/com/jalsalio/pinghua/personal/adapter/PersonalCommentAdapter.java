/*
 * Adapts a JSONArray of topic objects into rows showing the first image, contents, submit date and
 * type-dependent buttons. The look and comment buttons both open Forum_Detail with the whole topic
 * serialized as the "topic" extra. The ring button posts the topic id to the remind-expert
 * service. All rows share one callback, which on a non-null result shows a toast and broadcasts a
 * refresh action. Rows are recycled through a ViewHolder kept in the view tag. Images load through
 * ImageDownLoader, keyed by the MD5 of their URL.
 */
package com.jalsalio.pinghua.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.forum.Forum_Detail;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.ImageDownLoader;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PersonalCommentAdapter extends BaseAdapter {
	private static final String TAG = "PersonalCommentAdapter";
	Context mContext;
	int mtype;
	/**
	 * May be null, in which case getCount gives zero and getView is not reached; getItem itself
	 * assumes it is non-null.
	 */
	JSONArray data;
	/**
	 * Formats submit times as zero-padded year-month-day, for example 2024-03-07.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private ImageDownLoader mImageDownLoader;
	
	public PersonalCommentAdapter(Context context, int type, JSONArray data) {
		mContext = context;
		mtype = type;
		this.data = data;
		mImageDownLoader = new ImageDownLoader(context);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row reuses its holder; only a fresh inflate looks the views up again.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.personal_comment_fragment_item, parent, false);
			holder.img_comment =  (ImageView) convertView.findViewById(R.id.img_comment);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.img_comment =  (ImageView) convertView.findViewById(R.id.img_comment);
			holder.btn_look = (Button) convertView.findViewById(R.id.btn_look);
			holder.btn_ring = (Button) convertView.findViewById(R.id.btn_ring);
			holder.btn_comment = (Button) convertView.findViewById(R.id.btn_comment);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//查看按钮点击事件
		holder.btn_look.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "item click position" + position);
				JSONObject obj = data.getJSONObject(position);
				Log.d("item data:", "" + obj.toJSONString());
				Intent intent = new Intent(mContext, Forum_Detail.class);
				intent.putExtra("topic", obj.toJSONString());
				mContext.startActivity(intent);
			}
		});
		
		holder.btn_ring.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JSONObject obj = data.getJSONObject(position);
				RequestParams params = new RequestParams();
				params.addBodyParameter("topic_id", obj.getString("id"));
				// The reply is handled by remindExpertCallBack, shared by all rows.
				new HttpUtils().send(HttpRequest.HttpMethod.POST, 
						HttpUtil.getInstance().getServiceFullUrl("forumService/remind_expert"), params, remindExpertCallBack);
			}
		});
		
		//去评论
		holder.btn_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "item click position" + position);
				JSONObject obj = data.getJSONObject(position);
				Log.d("item data:", "" + obj.toJSONString());
				Intent intent = new Intent(mContext, Forum_Detail.class);
				intent.putExtra("topic", obj.toJSONString());
				mContext.startActivity(intent);
			}
		});
		
		/** 加载发表的图片 **/
		JSONObject item = getItem(position);
		String topicImageStr = "";
		// Only the first entry of imagePath is used; a missing or empty array falls through to the
		// placeholder.
		if(item.getJSONArray("imagePath") != null && !item.getJSONArray("imagePath").isEmpty()){
			topicImageStr = item.getJSONArray("imagePath").getString(0);
		}
		if(!TextUtils.isEmpty(topicImageStr)){
			String topicPath = HttpUtil.getInstance().getImageUrl(topicImageStr);
			String key = mImageDownLoader.MD5(topicPath);
			// The view is tagged with the key and reset to the placeholder before loading, so a
			// recycled row does not keep the previous row's picture while the new one loads; a
			// bitmap that setImage returns directly is shown at once.
			holder.img_comment.setTag(key);
			holder.img_comment.setImageResource(R.drawable.listitem_load_default);
			Bitmap bitmap = mImageDownLoader.setImage(topicPath, holder.img_comment, key);
			if(bitmap != null)
				holder.img_comment.setImageBitmap(bitmap);
		}else
			holder.img_comment.setImageResource(R.drawable.listitem_load_default);
		
		holder.tv_content.setText(item.getString("contents"));
		holder.tv_date.setText(sdf.format(item.getDate("submitTime")));
		
		// mtype is fixed for the adapter, so tv_state is only written in lists of type 3.
		switch (mtype) {
		case 1:// 发表
			holder.btn_look.setVisibility(View.GONE);
			holder.btn_ring.setVisibility(View.GONE);
			holder.btn_comment.setVisibility(View.VISIBLE);
			break;
		case 2:// 待评论
			holder.btn_look.setVisibility(View.VISIBLE);
			holder.btn_ring.setVisibility(View.GONE);
			holder.btn_comment.setVisibility(View.GONE);
			break;
		case 3:// 已评论
			boolean isNeedNotify = item.getBoolean("needNotify");
			String status = item.getString("status");
			// In the type 3 list a topic flagged needNotify offers the ring button; otherwise it
			// offers look.
			if(isNeedNotify){
				holder.btn_ring.setVisibility(View.VISIBLE);
				holder.btn_look.setVisibility(View.GONE);
			} else {
				holder.btn_ring.setVisibility(View.GONE);
				holder.btn_look.setVisibility(View.VISIBLE);
			}
			holder.btn_comment.setVisibility(View.GONE);
			holder.tv_state.setText(status);
			break;
		case 4:
			holder.btn_look.setVisibility(View.VISIBLE);
			holder.btn_ring.setVisibility(View.GONE);
			holder.btn_comment.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_date;
		ImageView img_comment;
		TextView tv_content;
		Button btn_look;
		Button btn_comment;
		Button btn_ring;
		TextView tv_state;
	}
	
	/**
	 * Failure shows the library's message; success needs a non-empty body, "success" true and a
	 * non-null "result" object before it shows a toast and broadcasts
	 * "com.jalsalio.pinghua.personalrefresh" so receivers can reload.
	 */
	private RequestCallBack<String> remindExpertCallBack = new RequestCallBack<String>() {
		
		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> result) {
			Log.d(TAG, result.result);
			if(!TextUtils.isEmpty(result.result)){
				// This local data is the parsed reply and hides the adapter's list within this
				// method.
				JSONObject data = JSON.parseObject(result.result);				
				if(data.getBoolean("success")){
					JSONObject obj = data.getJSONObject("result");
					if(obj != null){
						Toast.makeText(mContext, "成功提醒专家评画。", Toast.LENGTH_SHORT).show();
						mContext.sendBroadcast(new Intent("com.jalsalio.pinghua.personalrefresh"));
					}
				}
			}
		}
	};
}
