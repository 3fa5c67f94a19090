/*
 * Adapts a fixed list of ten identical rows that carry no data. The type given at construction
 * decides which of the three row buttons are visible.
 */
package com.jalsalio.pinghua.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.pinghua.R;

public class CommentAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Row type: 1 shows only the comment button, 2 none, 3 only the ring button, 4 only the look
	 * button; any other value keeps the layout's own visibility.
	 */
	int mtype;

	public CommentAdapter(Context context, int type) {
		super();
		mContext = context;
		mtype = type;
	}

	@Override
	public int getCount() {
		// Always reports ten rows, whatever the type.
		return 10;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so the holder is
		// never stored with setTag.
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.personal_main_wait_comment_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
		holder.tv_date=(TextView) convertView.findViewById(R.id.tv_date);
		holder.img_comment=(ImageView) convertView.findViewById(R.id.img_comment);
		holder.btn_look=(Button) convertView.findViewById(R.id.btn_look);
		holder.btn_ring=(Button) convertView.findViewById(R.id.btn_ring);
		holder.btn_comment=(Button) convertView.findViewById(R.id.btn_comment);
		switch (mtype) {
		case 1:// 发表
			holder.btn_look.setVisibility(View.GONE);
			holder.btn_ring.setVisibility(View.GONE);
			holder.btn_comment.setVisibility(View.VISIBLE);
			break;
		case 2:// 待评论
			holder.btn_look.setVisibility(View.GONE);
			holder.btn_ring.setVisibility(View.GONE);
			holder.btn_comment.setVisibility(View.GONE);
			break;
		case 3:// 已评论
			holder.btn_look.setVisibility(View.GONE);
			holder.btn_ring.setVisibility(View.VISIBLE);
			holder.btn_comment.setVisibility(View.GONE);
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
	}
}
