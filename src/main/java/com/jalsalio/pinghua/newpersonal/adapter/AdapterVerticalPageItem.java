/*
 * Feeds a RecyclerView from a fastjson array and places the rows between a pull-to-refresh header
 * at position 0 and a load-more footer at the last position. The title passed in picks one of two
 * row layouts. Forum rows show a date, text, the first image and praise/reply counts. User rows
 * show a nickname and avatar, and tapping the name opens another user's profile. Rows are shifted
 * by one against the array, so getItem, getItemViewType and cancelFollow all translate positions
 * the same way. In the GUANZHU lists each row offers an unfollow action that posts to the server
 * and, on success, drops the row from the shared array and broadcasts refresh intents.
 */
package com.jalsalio.pinghua.newpersonal.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.forum.onImageClick;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.newpersonal.MyPersonal;
import com.jalsalio.pinghua.newpersonal.OtherPersonal;
import com.jalsalio.pinghua.util.ClickUtil;
import com.jalsalio.pinghua.util.CommonUtils;
import com.jalsalio.pinghua.util.ImageDownLoader;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.CircleImageView;
import com.jalsalio.pinghua.widget.recyclerview.BaseRecyclerViewAdapter;
import com.jalsalio.pinghua.widget.recyclerview.VerticalRefreshLoadRecyclerView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AdapterVerticalPageItem extends BaseRecyclerViewAdapter {

	/**
	 * Backing rows, where adapter position p maps to index p - 1 because position 0 is the header;
	 * may be null, which the count and type methods treat as empty.
	 */
	private JSONArray data;
	private Context context;
	private String mTitle;
	private SimpleDateFormat format;
	/**
	 * Date-only pattern used to show each post's submitTime.
	 */
	private SimpleDateFormat format_data;

	/**
	 * One client reused for every unfollow request.
	 */
	private HttpUtils httpUtils=new HttpUtils();
	/**
	 * View type for data rows, compared against the TYPE_HEADER and TYPE_FOOTER values of the base
	 * adapter.
	 */
	protected static final int TYPE_ITEM = 962344;
	private ImageDownLoader mImageDownLoader;
	private int mScreenWidth;

	public AdapterVerticalPageItem(JSONArray data,
			Context context, String mTitle) {
		super();
		this.data = data;
		this.context = context;
		this.mTitle = mTitle;
		format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		format_data=new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	public JSONObject getItem(int position) {
		// Shifts past the header, so position 1 returns the first array element; only meaningful
		// for row positions, not the header or footer.
		return data.getJSONObject(position - 1);
	}

	@Override
	public int getItemCount() {
		// Header and footer always take two slots; for example 3 items give 5 positions, and a
		// null or empty array gives just header and footer.
		return (data == null || data.size() == 0) ? 2 : (data.size() + 2);
	}

	@Override
	public int getItemViewType(int position) {
		// The last position, size + 1, is the footer: with 3 items positions 1 to 3 are rows and 4
		// is the footer, and with null data the footer sits at position 1.
		return (position == 0) ? TYPE_HEADER
				: (position == (data == null ? 0 : data.size()) + 2 - 1) ? TYPE_FOOTER
						: TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		if (viewType == TYPE_HEADER) {
			VerticalRefreshLoadRecyclerView.CustomDragHeaderView headerView = new VerticalRefreshLoadRecyclerView.CustomDragHeaderView(
					parent.getContext());
			return new BaseRecyclerViewAdapter.VHHeader(headerView);
		} else if (viewType == TYPE_ITEM) {
			// The title decides the row layout; a title matching neither group leaves this branch
			// and reaches the exception below.
			if (mTitle.equals(MyPersonal.FREEFORUM)
					|| mTitle.equals(MyPersonal.PAYFORUM)
					|| mTitle.equals(OtherPersonal.FORUM)) {
				View itemView = ((LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_adapter_personal_student_forum,
								parent, false);
				return new VHitemForum(itemView);
			} else if (mTitle.equals(MyPersonal.GUANZHU)
					|| mTitle.equals(MyPersonal.FENSI)
					|| mTitle.equals(OtherPersonal.FENSI)
					|| mTitle.equals(OtherPersonal.GUANZHU)) {
				View itemView = ((LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(
								R.layout.item_adapter_personal_student_expert_menber,
								parent, false);
				return new VHitemMenber(itemView);
			}
		} else if (viewType == TYPE_FOOTER) {
			VerticalRefreshLoadRecyclerView.CustomDragRecyclerFooterView footerView = new VerticalRefreshLoadRecyclerView.CustomDragRecyclerFooterView(
					parent.getContext());
			return new BaseRecyclerViewAdapter.VHFooter(footerView);
		}
		throw new RuntimeException("there is no type that matches the type "
				+ viewType + " + make sure your using types correctly");
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof BaseRecyclerViewAdapter.VHHeader) {

		} else if (holder instanceof VHitemForum) {
			final VHitemForum myholder = (VHitemForum) holder;
			// Stores the position on the row view, which is registered with this adapter as its
			// click listener.
			myholder.view.setTag(position);
			myholder.view.setOnClickListener(this);
			final JSONObject item = getItem(position);
			// getDate parses submitTime, and the pattern keeps only year, month and day.
			myholder.tv_date.setText(format_data.format(item.getDate("submitTime")));
			myholder.tv_content.setText(item.getString("contents"));
			// The image view is shown for posts with images and hidden, without a click handler,
			// otherwise.
			if (item.getJSONArray("imagePath") != null
					&& item.getJSONArray("imagePath").size() != 0) {
				final JSONArray ja = item.getJSONArray("imagePath");
				
				myholder.iv_single.setVisibility(View.VISIBLE);
				// Sets the image height to 200dp converted to device pixels, so image rows share
				// one height.
				LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) myholder.iv_single.getLayoutParams();
				lp.height=CommonUtils.dip2px(context, 200);
				myholder.iv_single.setLayoutParams(lp);
				//使用imageloader异步加载第一张图片
				ImageLoader.getInstance().displayImage(HttpUtil.getInstance().getImageUrl(ja.getString(0)), myholder.iv_single);
				// Tapping the preview hands the whole image list to onImageClick, not only the
				// first image that is shown.
				myholder.iv_single.setOnClickListener(new onImageClick(context, ja));
			} else {
				myholder.iv_single.setVisibility(View.GONE);
				myholder.iv_single.setOnClickListener(null);
			}

			// A zero praise count shows the iv_praise0 icon; any other count shows iv_praise1.
			if (item.getIntValue("praiseCount") == 0) {
				myholder.iv_praise.setImageResource(R.drawable.iv_praise0);
			} else {
				myholder.iv_praise.setImageResource(R.drawable.iv_praise1);
			}
			myholder.tv_praisecount.setText(item.getString("praiseCount"));
			myholder.tv_replycount.setText(item.getString("replyCount"));

		} else if (holder instanceof VHitemMenber) {
			final VHitemMenber myholder = (VHitemMenber) holder;
			myholder.view.setTag(position);
			myholder.view.setOnClickListener(this);
			final JSONObject item = getItem(position);
			// Falls back to a fixed default label when nick_name is null or empty.
			if (!TextUtils.isEmpty(item.getString("nick_name"))) {
				myholder.tv_name.setText(item.getString("nick_name"));
			} else {
				myholder.tv_name.setText("新人");
			}
			myholder.tv_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// isFastClick keeps taps in quick succession from each opening the profile.
					if(!ClickUtil.isFastClick()){
						Intent intent=new Intent(context, OtherPersonal.class);
						intent.putExtra("otherId", item.getIntValue("user_id"));
						context.startActivity(intent);
					}
				}
			});
			if (!TextUtils.isEmpty(item.getString("photo"))) {
				ImageLoader.getInstance().displayImage(HttpUtil.getInstance().getImageUrl(item.getString("photo")),
						myholder.headImg);
			} else {
				myholder.headImg.setImageResource(R.drawable.default_user_head_img);
			}
			// Only the two GUANZHU titles show tv_follow and wire it to cancelFollow.
			if (mTitle.equals(MyPersonal.GUANZHU)||mTitle.equals(OtherPersonal.GUANZHU)) {
				myholder.tv_follow.setVisibility(View.VISIBLE);
				myholder.tv_follow.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!ClickUtil.isFastClick()){
							cancelFollow(position);
						}
					}
				});
			}
		} else if (holder instanceof BaseRecyclerViewAdapter.VHFooter) {

		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager gridManager = ((GridLayoutManager) manager);
			gridManager
					.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
						@Override
						public int getSpanSize(int position) {
							// Every view type returns 6 spans, so header, footer and rows each
							// take the same width in a grid.
							int type = getItemViewType(position);
							switch (type) {
							case TYPE_ITEM:
								return 6;
							case TYPE_HEADER:
								return 6;
							case TYPE_FOOTER:
								return 6;
							}
							return 6;
						}
					});
		}
	}

	private class VHitemForum extends RecyclerView.ViewHolder {

		View view;
		TextView tv_date;
		TextView tv_content;
		
		ImageView iv_single;
		ImageView iv_praise;
		TextView tv_praisecount;
		TextView tv_replycount;

		public VHitemForum(View ItemView) {
			super(ItemView);
			view = ItemView;
			tv_date = (TextView) view.findViewById(R.id.tv_date);
			tv_content = (TextView) view.findViewById(R.id.tv_content);
			iv_single = (ImageView) view.findViewById(R.id.iv_single);
			iv_praise = (ImageView) view.findViewById(R.id.iv_praise);
			tv_praisecount = (TextView) view.findViewById(R.id.tv_praisecount);
			tv_replycount = (TextView) view.findViewById(R.id.replyCnt);
		}

	}

	private class VHitemMenber extends RecyclerView.ViewHolder {

		View view;
		TextView tv_name;
		CircleImageView headImg;
		TextView tv_follow;

		public VHitemMenber(View ItemView) {
			super(ItemView);
			view = ItemView;
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			headImg = (CircleImageView) view.findViewById(R.id.headImg);
			tv_follow = (TextView) view.findViewById(R.id.tv_follow);
		}

	}

	/**
	 * Sends an unfollow request for the user at this adapter position; the row is removed only
	 * after the server answers with success true, and a failed request is only logged.
	 */
	private void cancelFollow(final int position){
		final JSONObject item = getItem(position);
		RequestParams params=new RequestParams();
		// from is the signed-in user's id read from preferences, and to is the row's user_id.
		params.addQueryStringParameter("from", MyPreferences.getUserId(context)+"");
		params.addQueryStringParameter("to", item.getString("user_id"));
		httpUtils.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl("followServices/remove_follow"), params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("tag", "取消关注sucess");
						// An empty body, or a response whose success is not true, leaves the list
						// unchanged.
						if (!TextUtils
								.isEmpty(responseInfo.result)) {
							if (JSON.parseObject(
									responseInfo.result)
									.getBooleanValue(
											"success")) {
								// Array index is position - 1, so removing the row at position 2
								// removes element 1.
								data.remove(position-1);
								notifyItemRemoved(position);
								// Rebinds positions 0 to count - 2, which leaves out the footer,
								// so the tags and the positions captured in click handlers match
								// the shifted rows.
								notifyItemRangeChanged(0, getItemCount()-1);
								// These broadcasts ask the topic list screens listening on these
								// actions to reload.
								context.sendBroadcast(new Intent(
										"com.jalsalio.pinghua.unpaytopiclist.refresh"));
								context.sendBroadcast(new Intent(
										"com.jalsalio.pinghua.paytopiclist.refresh"));
								context.sendBroadcast(new Intent(
										"com.jalsalio.pinghua.mytopiclist.refresh"));
							}
						}
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						Log.d("tag", "取消关注false");
					}
				});
		
	}

	
	@Override
	public void setData(JSONArray data) {
		
	}
}
