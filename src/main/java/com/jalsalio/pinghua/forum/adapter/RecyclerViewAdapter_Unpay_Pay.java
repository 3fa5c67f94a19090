/*
 * Drives a RecyclerView that shows forum posts from a fastjson array, with a pull header at
 * position 0, a search row at position 1, one row per post, and a load footer at the end. Each
 * post row is filled in onBindViewHolder. Its like, follow, sell and buy controls start network
 * calls or open other screens. When a like or follow call succeeds, the result is written straight
 * into the JSONObjects held in data, so the next bind shows the new state. Relative post times
 * need setConnectTime to be called first; until then the date text is not touched.
 */
package com.jalsalio.pinghua.forum.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.forum.Buy_Detail;
import com.jalsalio.pinghua.forum.Goods_Detail;
import com.jalsalio.pinghua.forum.onImageClick;
import com.jalsalio.pinghua.forum.praiselist.EvaluatereplysAdapter;
import com.jalsalio.pinghua.forum.praiselist.LinearListView;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.util.ClickUtil;
import com.jalsalio.pinghua.util.ImageDownLoader;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.CircleImageView;
import com.jalsalio.pinghua.widget.CustomGridView;
import com.jalsalio.pinghua.widget.MyGridView;
import com.jalsalio.pinghua.widget.recyclerview.BaseRecyclerViewAdapter;
import com.jalsalio.pinghua.widget.recyclerview.VerticalRefreshLoadRecyclerView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Adapter over a JSONArray of post objects. Its list positions are offset by two fixed rows before
 * the posts and one footer after them.
 */
public class RecyclerViewAdapter_Unpay_Pay extends BaseRecyclerViewAdapter {
	/**
	 * These view-type numbers only need to differ from each other and from the base class's
	 * TYPE_HEADER and TYPE_FOOTER, because getItemViewType and onCreateViewHolder compare them for
	 * equality.
	 */
	protected static final int TYPE_ITEM = 962344;
	protected static final int TYPE_SEARCH = 256733;
	/**
	 * Post objects are used by reference, so changes made after like and follow calls stay in the
	 * array the caller passed in.
	 */
	private JSONArray data;
	private Context context;

	/**
	 * Builds the shared helpers that every bind uses: the avatar loader, the day-level date
	 * format, the screen width for image sizing, the cached user type and the image display
	 * options.
	 */
	public RecyclerViewAdapter_Unpay_Pay(JSONArray data, Context context) {
		this.data = data;
		this.context = context;
		mImageDownLoader = new ImageDownLoader(context);
		format_data = new SimpleDateFormat("yyyy-MM-dd");

		// The screen width is read once here, and every single-image post is sized to a square of
		// this many pixels.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;

		// The user type is read once, so a login or role change after the adapter is built does
		// not show in the type label until a new adapter is made.
		userType = MyPreferences.getUserType(context);

		// Options for post images: a placeholder while loading or on failure, memory and disk
		// caching, and RGB_565 to halve the bitmap memory compared with ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.listitem_load_default)
				.showImageForEmptyUri(R.drawable.listitem_load_default)
				.showImageOnFail(R.drawable.listitem_load_default)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.displayer(new FadeInBitmapDisplayer(1000)).build();
	}

	/**
	 * Maps a list position to a post by removing the header and search rows; for example, position
	 * 2 returns data[0]. Only post positions are valid here.
	 */
	@Override
	public JSONObject getItem(int position) {
		return data.getJSONObject(position - 2);
	}

	/**
	 * With posts, the count is the post count plus three for the header, search and footer rows;
	 * for example, 5 posts give 8 positions. An empty or null array gives a single position.
	 */
	@Override
	public int getItemCount() {
		return (data == null || data.size() == 0) ? 1 : data.size() + 3;
	}

	/**
	 * Positions 0 and 1 are fixed, and the last position, data.size() + 2, is the footer.
	 * Everything between them is a post, so with 5 posts, positions 2 to 6 are items and 7 is the
	 * footer.
	 */
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_HEADER
				: position == 1 ? TYPE_SEARCH : position == data.size() + 3 - 1 ? TYPE_FOOTER
						: TYPE_ITEM;
	}

	/**
	 * The header and footer are built in code as the refresh view's drag views. The search and
	 * post rows are inflated from layouts with attachToRoot false, so the RecyclerView itself adds
	 * them to the parent.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder holder;

		if (viewType == TYPE_HEADER) {
			VerticalRefreshLoadRecyclerView.CustomDragHeaderView header = new VerticalRefreshLoadRecyclerView.CustomDragHeaderView(
					parent.getContext());
			holder = new BaseRecyclerViewAdapter.VHHeader(header);
		} else if (viewType == TYPE_SEARCH) {
			Context context = parent.getContext();
			parent.getContext();
			View item_search = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.icon_search, parent, false);
			holder = new VHSearch(item_search);
		} else if (viewType == TYPE_ITEM) {
			Context context = parent.getContext();
			parent.getContext();
			View tv = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.list_forum_main, parent, false);

			holder = new VHitem(tv);
		} else if (viewType == TYPE_FOOTER) {
			VerticalRefreshLoadRecyclerView.CustomDragRecyclerFooterView footer = new VerticalRefreshLoadRecyclerView.CustomDragRecyclerFooterView(
					parent.getContext());
			holder = new BaseRecyclerViewAdapter.VHFooter(footer);
		} else {
			// Any view type outside the four that getItemViewType can return ends here with an
			// exception.
			throw new RuntimeException("there is no type that matches the type "
					+ viewType + " + make sure your using types correctly");
		}
		return holder;
	}

	/**
	 * Header and footer rows need no binding. Search and post rows store their position in the
	 * view tag and use this adapter as click listener, so the shared onClick can tell which row
	 * was tapped.
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder,
			final int position) {
		if (holder instanceof BaseRecyclerViewAdapter.VHHeader) {

		} else if (holder instanceof VHSearch) {

			((VHSearch) holder).view.setTag(position);
			((VHSearch) holder).view.setOnClickListener(this);

		} else if (holder instanceof VHitem) {
			((VHitem) holder).view.setTag(position);
			((VHitem) holder).view.setOnClickListener(this);

			// The final item is captured by the click listeners below, so a tap acts on the post
			// bound at this moment.
			final JSONObject item = getItem(position);

			// The name and avatar are set only when the post has a baseUser. Without one, a
			// recycled row keeps its earlier name and avatar.
			JSONObject baseUser = item.getJSONObject("baseUser");
			if (baseUser != null) {
				// nickName is preferred and realName is the fallback; each one counts only when it
				// is non-empty, and otherwise stays "".
				String nickName = "";
				if (!TextUtils.isEmpty(baseUser.getString("nickName"))
						&& baseUser.getString("nickName") != null) {
					nickName = baseUser.getString("nickName");
				}
				String realName = "";
				if (!TextUtils.isEmpty(baseUser.getString("realName"))
						&& baseUser.getString("realName") != null) {
					realName = baseUser.getString("realName");
				}
				((VHitem) holder).tv_nickname.setText(Html
						.fromHtml(nickName.equals("") ? realName : nickName));
				// With a photo, the avatar view is tagged with the MD5 of the image URL and reset
				// to the placeholder, so a recycled row does not show the previous user's face
				// while the image loads.
				if (!TextUtils.isEmpty(baseUser.getString("photo"))) {
					String imageUrl = HttpUtil.getInstance().getImageUrl(
							baseUser.getString("photo"));
					String key = mImageDownLoader.MD5(imageUrl);
					((VHitem) holder).img.setTag(key);
					((VHitem) holder).img
							.setImageResource(R.drawable.listitem_load_default);
					// If the loader returns a bitmap at once, it is shown right away; otherwise
					// the placeholder set above stays.
					Bitmap bitmap = mImageDownLoader.setImage(imageUrl,
							((VHitem) holder).img, key);
					if (bitmap != null) {
						((VHitem) holder).img.setImageBitmap(bitmap);
					}
				} else {
					((VHitem) holder).img
							.setImageResource(R.drawable.default_user_head_img);
				}
			}
			((VHitem) holder).tv_scan_count.setText(item
					.getString("clickCount"));
			((VHitem) holder).tv_content.setText(Html.fromHtml(item
					.getString("contents")));
			((VHitem) holder).tv_replycount.setText(item
					.getString("replyCount"));

			// connectTime is a millisecond count as a string; it is the reference time that the
			// post's submitTime is subtracted from.
			if (!TextUtils.isEmpty(connectTime)) {
				Date date_connect = new Date(Long.parseLong(connectTime));
				Date date_topic = new Date(item.getLong("submitTime"));
				long diff = date_connect.getTime() - date_topic.getTime();
				// The difference is split into whole days, hours, minutes and seconds. For
				// example, 3,725,000 ms gives 0 days, 1 hour, 2 minutes and 5 seconds, so the text
				// is "1小时前".
				long days = diff / (1000 * 60 * 60 * 24);
				long hours = (diff - days * (1000 * 60 * 60 * 24))
						/ (1000 * 60 * 60);
				long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
						* (1000 * 60 * 60)) / (1000 * 60);
				long second = (diff - days * (1000 * 60 * 60 * 24) - hours
						* (1000 * 60 * 60) - minutes * (1000 * 60)) / (1000);
				// The largest non-zero unit wins. Anything a day or older shows the yyyy-MM-dd
				// date instead of a relative time.
				if (days > 0) {
					((VHitem) holder).tv_date.setText(format_data.format(item
							.getDate("submitTime")));
				} else if (hours > 0) {
					((VHitem) holder).tv_date.setText(hours + "小时前");
				} else if (minutes > 0) {
					((VHitem) holder).tv_date.setText(minutes + "分钟前");
				} else {
					((VHitem) holder).tv_date.setText(second + "秒前");
				}
			}

			// Only the first path in imagePath is shown, in the single-image block. The double and
			// grid blocks are hidden in both branches.
			if (item.getJSONArray("imagePath") != null
					&& item.getJSONArray("imagePath").size() != 0) {
				JSONArray ja = item.getJSONArray("imagePath");
				((VHitem) holder).rl_single.setVisibility(View.VISIBLE);
				((VHitem) holder).ll_double
						.setVisibility(View.GONE);
				((VHitem) holder).gv.setVisibility(View.GONE);

				// The single image is made a square as wide as the screen before loading, so the
				// row height is fixed before the bitmap arrives.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((VHitem) holder).iv_single
						.getLayoutParams();
				lp.width = mScreenWidth;
				lp.height = mScreenWidth;
				((VHitem) holder).iv_single.setLayoutParams(lp);

				// The click handler gets the whole imagePath array, even though only the first
				// image is shown here.
				ImageLoader.getInstance().displayImage(
						(HttpUtil.getInstance().getImageUrl(ja
								.getString(0))),
						((VHitem) holder).iv_single, options);
				((VHitem) holder).iv_single.setOnClickListener(new onImageClick(
						context, ja));
			} else {
				((VHitem) holder).rl_single.setVisibility(View.GONE);
				((VHitem) holder).ll_double.setVisibility(View.GONE);
				((VHitem) holder).gv.setVisibility(View.GONE);
			}

			((VHitem) holder).rl_sell.setVisibility(View.VISIBLE);
			((VHitem) holder).rl_buy.setVisibility(View.VISIBLE);

			((VHitem) holder).rl_sell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each action first ignores rapid repeat taps, then sends users who
							// are not logged in to the login page before doing anything else.
							if (!ClickUtil.isFastClick()) {
								if (!HttpUtil.getInstance().isLogin()) {
									context.startActivity(new Intent(context,LoginPage.class));
								} else {
									// Only posts in section 3 have sale details. For other
									// sections a toast is shown and no screen opens.
									if (item.getIntValue("sectionId") == 3) {
										Intent intent = new Intent(context,Goods_Detail.class);
										intent.putExtra("topicId",item.getIntValue("id"));
										intent.putExtra("clickCount",item.getIntValue("clickCount"));
										context.startActivity(intent);
									} else {
										Toast.makeText(context, "没有该作品出售信息",Toast.LENGTH_SHORT).show();
									}

								}

							}
						}
					});
			((VHitem) holder).rl_buy.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!ClickUtil.isFastClick()) {
								if (!HttpUtil.getInstance().isLogin()) {
									context.startActivity(new Intent(context,LoginPage.class));
								} else {
									// Buying follows the same section 3 rule as selling, but
									// passes only the topic id to the buy screen.
									if (item.getIntValue("sectionId") == 3) {
										Intent intent = new Intent(context,Buy_Detail.class);
										intent.putExtra("topicId",item.getIntValue("id"));
										context.startActivity(intent);
									} else {
										Toast.makeText(context, "该作品暂不参与买卖",Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					});

			((VHitem) holder).tv_praisecount.setText(item.getString("praiseCount"));
			// The "more" marker appears only when there are more than four likes; for example, a
			// count of 5 shows it and 4 hides it.
			if (item.getIntValue("praiseCount") > 4) {
				((VHitem) holder).icon_praise_more.setVisibility(View.VISIBLE);
			} else {
				((VHitem) holder).icon_praise_more.setVisibility(View.GONE);
			}
			((VHitem) holder).lv_comments_details.setOrientation(LinearLayout.HORIZONTAL);
			// The liker avatar strip reads praiseUserPhotoList from this item. The praise task
			// later changes that same array and notifies this adapter.
			final EvaluatereplysAdapter evaluatereplysAdapter = new EvaluatereplysAdapter(
					context, item.getJSONArray("praiseUserPhotoList"));
			((VHitem) holder).lv_comments_details
					.setAdapter(evaluatereplysAdapter);

			// The like icon is filled when the current user's id is in praiseUserIdList.
			if (item.getJSONArray("praiseUserIdList").contains(
					MyPreferences.getUserId(context))) {
				((VHitem) holder).iv_praise.setImageResource(R.drawable.iv_praise1);
			} else {
				((VHitem) holder).iv_praise.setImageResource(R.drawable.iv_praise0);
			}
			((VHitem) holder).rl_praise
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!ClickUtil.isFastClick()) {
								if (!HttpUtil.getInstance().isLogin()) {
									context.startActivity(new Intent(context, LoginPage.class));
								} else {
									// The current like state is read from the item at tap time, so
									// a like that already succeeded turns the next tap into an
									// unlike.
									if (item.getJSONArray("praiseUserIdList").contains(MyPreferences.getUserId(context))) {
										Log.d("tag", "执行取消点赞");
										new praise(false, position, ((VHitem) holder), evaluatereplysAdapter).execute();
									} else {
										Log.d("tag", "执行点赞");
										new praise(true, position, ((VHitem) holder), evaluatereplysAdapter).execute();
									}
								}
							}
						}
					});

			// The follow button text comes from the item's followed flag, which doFollow and
			// cancelFollow change on success.
			if (item.getBooleanValue("followed")) {
				((VHitem) holder).tv_follow.setText("取消关注");
			} else {
				((VHitem) holder).tv_follow.setText("+ 关注");
			}
			((VHitem) holder).tv_follow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!ClickUtil.isFastClick()) {
						if (!HttpUtil.getInstance().isLogin()) {
							context.startActivity(new Intent(context, LoginPage.class));
						} else {
							// The flag is read when tapped, and the request goes to the post
							// author's userId.
							if (item.getBooleanValue("followed")) {
								cancelFollow(item.getIntValue("userId"), ((VHitem) holder));
							} else {
								doFollow(item.getIntValue("userId"), ((VHitem) holder));
							}
						}
					}
				}
			});

			// "付费" is set only for posts with a tradeNo. The visibility chosen here is what the
			// expert branch below keeps.
			if (!TextUtils.isEmpty(item.getString("tradeNo"))) {
				((VHitem) holder).tv_type.setVisibility(View.VISIBLE);
				((VHitem) holder).tv_type.setText("付费");
			} else {
				((VHitem) holder).tv_type.setVisibility(View.GONE);
			}

			// For logged-in experts, the label text becomes the review state for type 1 to 5, or
			// empty otherwise, but it shows only if the tradeNo check made it visible. For
			// everyone else the label is hidden.
			if (HttpUtil.getInstance().isLogin()
					&& userType.equals("EXPERT")) {
				if (item.getIntValue("type") == 1) {
					((VHitem) holder).tv_type.setText("要我评");
				} else if (item.getIntValue("type") == 2) {
					((VHitem) holder).tv_type.setText("已抢评");
				} else if (item.getIntValue("type") == 3) {
					((VHitem) holder).tv_type.setText("大家评");
				} else if (item.getIntValue("type") == 4) {
					((VHitem) holder).tv_type.setText("别人评");
				} else if (item.getIntValue("type") == 5) {
					((VHitem) holder).tv_type.setText("已评画");
				} else {
					((VHitem) holder).tv_type.setText("");
				}
			} else {
				((VHitem) holder).tv_type.setVisibility(View.GONE);
			}
		} else if (holder instanceof BaseRecyclerViewAdapter.VHFooter) {

		}
	}

	/**
	 * Sets a span size lookup only when the list uses a GridLayoutManager; other layout managers
	 * are left as they are.
	 */
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager gridManager = ((GridLayoutManager) manager);
			gridManager
					.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
						@Override
						public int getSpanSize(int position) {
							// Every position gets 6 spans, whatever its view type.
							int type = getItemViewType(position);
							switch (type) {
							default:
								return 6;
							}
						}
					});
		}
	}

	/**
	 * Holds the inflated search row; binding only tags it with its position and attaches the
	 * adapter's click listener.
	 */
	protected class VHSearch extends RecyclerView.ViewHolder {
		View view;

		public VHSearch(View search) {
			super(search);
			view = search;
		}
	}

	/**
	 * Toggles a like on the server off the UI thread, then updates the post object and the row on
	 * success. isPraise true adds a like and false removes one.
	 */
	private class praise extends AsyncTask<String, Integer, JSONObject> {

		boolean isPraise;
		int position;
		private VHitem holder;
		private EvaluatereplysAdapter praise_adapter;
		private JSONObject item;
		private int userId;
		private String userImage;

		public praise(boolean isPraise, int position, VHitem holder,
				EvaluatereplysAdapter praise_adapter) {
			this.isPraise = isPraise;

			this.position = position;
			this.holder = holder;
			this.praise_adapter = praise_adapter;
			// The post, user id and avatar are captured when the task is made, so the result
			// applies to that post even if the row is rebound before it finishes.
			this.item = getItem(position);

			this.userId = MyPreferences.getUserId(context);
			this.userImage = MyPreferences.getUserImage(context);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				String res = HttpUtil.getInstance().modifyForumPraise(userId,
						item.getIntValue("id"), isPraise);
				object = JSONObject.parseObject(res);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The item is changed only when the server reports success. Otherwise its message is
			// shown, or a generic retry toast when there was no response at all.
			if (result != null) {
				if (result.getBooleanValue("success")) {
					// The count is changed locally by one instead of being read back from the
					// server; for example, 4 becomes 5 on a like.
					if (isPraise) {
						item.put("praiseCount",
								item.getInteger("praiseCount") + 1);
					} else {
						item.put("praiseCount",
								item.getInteger("praiseCount") - 1);
					}
					// The user's avatar goes to the front of the photo list on a like and is
					// removed on an unlike. The contains checks stop duplicate or missing entries.
					JSONArray praiseUserPhotoList = item
							.getJSONArray("praiseUserPhotoList");
					if (isPraise) {
						if (!praiseUserPhotoList.contains(userImage)) {
							praiseUserPhotoList.add(0, userImage);
						}
					} else {
						if (praiseUserPhotoList.contains(userImage)) {
							praiseUserPhotoList.remove(userImage);
						}
					}
					item.put("praiseUserPhotoList", praiseUserPhotoList);

					JSONArray praiseUserIdList = item
							.getJSONArray("praiseUserIdList");
					if (isPraise) {
						if (!praiseUserIdList.contains(userId)) {
							praiseUserIdList.add(userId);
						}
					} else {
						if (praiseUserIdList.contains(userId)) {
							// Boxing to Integer makes remove pick the remove(Object) overload; an
							// int would call remove(int index) and drop the wrong element.
							Integer userIdToRemove = userId;
							praiseUserIdList.remove(userIdToRemove);
						}
					}
					item.put("praiseUserIdList", praiseUserIdList);

					if (isPraise) {
						praise_adapter.notifyDataSetChanged();
					} else {
						praise_adapter.notifyDataSetChanged();
					}

					// The row is updated from the changed item, using the same check on the like
					// list as onBindViewHolder.
					holder.tv_praisecount.setText(item.getString("praiseCount"));
					if (item.getJSONArray("praiseUserIdList").contains(
							MyPreferences.getUserId(context))) {
						holder.iv_praise
								.setImageResource(R.drawable.iv_praise1);
					} else {
						holder.iv_praise
								.setImageResource(R.drawable.iv_praise0);
					}

				} else {
					Toast.makeText(context, result.getString("message"),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Reached when doInBackground returned null because the request or parsing failed.
				Toast.makeText(context, "数据提交失败，请重新尝试！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void setData(JSONArray data) {
	}

	/**
	 * Caches the post row's child views so that binding does not look them up again.
	 */
	private class VHitem extends RecyclerView.ViewHolder {
		View view;
		TextView tv_nickname;
		TextView tv_scan_count;
		TextView tv_date;
		TextView tv_content;
		TextView tv_replycount;
		// 按压点赞
		TextView tv_praisecount;
		ImageView iv_praise;
		RelativeLayout rl_praise;
		LinearLayout ll_praise;
		LinearListView lv_comments_details;
		// 多余4条点赞的更多点赞的bi标志
		ImageView icon_praise_more;
		TextView tv_follow;
		TextView tv_type;
		CircleImageView img;
		ImageView iv_image;
		CustomGridView gv_image;
		FrameLayout fl_image;
		
		RelativeLayout rl_single;
		ImageView iv_single;
		LinearLayout ll_double;
		ImageView iv1;
		ImageView iv2;
		MyGridView gv;
		RelativeLayout rl_sell;
		RelativeLayout rl_buy;

		/**
		 * Views are found by id in list_forum_main. Fields whose id is not in that layout stay
		 * null.
		 */
		public VHitem(View ItemView) {
			super(ItemView);
			view = ItemView;
			tv_scan_count = (TextView) view.findViewById(R.id.tv_scan_count);
			tv_content = (TextView) view.findViewById(R.id.forumDisplayContent);
			tv_replycount = (TextView) view.findViewById(R.id.replyCnt);
			tv_praisecount = (TextView) view.findViewById(R.id.tv_praisecount);

			iv_praise = (ImageView) view.findViewById(R.id.iv_praise);
			ll_praise = (LinearLayout) view.findViewById(R.id.ll_praise);
			lv_comments_details = (LinearListView) view
					.findViewById(R.id.lv_comments_details);
			icon_praise_more = (ImageView) view.findViewById(R.id.iv_more);
			rl_praise = (RelativeLayout) view.findViewById(R.id.rl_praise);
			tv_nickname = (TextView) view.findViewById(R.id.postUserName);
			tv_type = (TextView) view.findViewById(R.id.tv_type);
			tv_date = (TextView) view.findViewById(R.id.tv_date);

			img = (CircleImageView) view.findViewById(R.id.headImg);
			tv_follow = (TextView) view.findViewById(R.id.tv_follow);
			
			rl_single = (RelativeLayout) view.findViewById(R.id.rl_single);
			iv_single = (ImageView) view.findViewById(R.id.iv_single);
			ll_double = (LinearLayout) view.findViewById(R.id.ll_double);
			iv1 = (ImageView) view.findViewById(R.id.iv1);
			iv2 = (ImageView) view.findViewById(R.id.iv2);
			gv = (MyGridView) view.findViewById(R.id.gv);
			
			rl_sell = (RelativeLayout) view.findViewById(R.id.rl_sell);
			rl_buy = (RelativeLayout) view.findViewById(R.id.rl_buy);
			iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
			gv_image = (CustomGridView) itemView.findViewById(R.id.gv_image);
			fl_image = (FrameLayout) itemView.findViewById(R.id.fl_image);
		}
	}

	private ImageDownLoader mImageDownLoader;
	private SimpleDateFormat format_data;

	/**
	 * Screen width in pixels, used as both sides of the single-image square.
	 */
	private int mScreenWidth;

	private String userType;
	private DisplayImageOptions options;
	/**
	 * A single HTTP client shared by the follow and unfollow requests.
	 */
	private HttpUtils httpUtils = new HttpUtils();
	private DisplayImageOptions mConfig = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.listitem_load_default)
			.showImageForEmptyUri(R.drawable.listitem_load_default)
			.showImageOnFail(R.drawable.listitem_load_default)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.resetViewBeforeLoading(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();
	private boolean mIsLoadImage = true;
	private Float fTimes = Float.valueOf("0.5");
	private SimpleDateFormat format;
	/**
	 * Reference time in milliseconds as a string. If it is null or empty, post rows leave their
	 * date text unchanged.
	 */
	private String connectTime;

	public void setLoadImage(boolean isLoadImage) {
		mIsLoadImage = isLoadImage;
	}

	/**
	 * Should be called before the rows bind, or the date text is not set for them.
	 */
	public void setConnectTime(String connectTime) {
		this.connectTime = connectTime;
	}

	/**
	 * Posts a remove_follow request from the current user to creator. On success, every loaded
	 * post by that author is marked not followed, but only the tapped row's text changes at once.
	 */
	@SuppressWarnings("deprecation")
	private void cancelFollow(final int creator, final VHitem holder) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("from", "" + MyPreferences.getUserId(context));
		params.addQueryStringParameter("to", "" + creator);
		String url = HttpUtil.getInstance().getServiceFullUrl("followServices/remove_follow");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("tag", "取消关注sucess");
						if (!TextUtils.isEmpty(responseInfo.result)) {
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							if (obj.getBooleanValue("success")) {
								// Covers list positions 2 to data.size() + 1, which are all the
								// posts, so other posts by the same author also show the change
								// when they are next bound.
								for (int i = 2; i < data.size() + 3 - 1; i++) {
									if (getItem(i).getIntValue("userId") == creator) {
										getItem(i).put("followed", false);
									}
								}
								// Other rows by the same author keep their old text until they are
								// rebound from the updated items.
								holder.tv_follow.setText("关注");
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure is only logged: the item and the button text stay as they
						// were, so the user can tap again.
						Log.d("tag", "取消关注false");
					}
				});
	}

	/**
	 * Posts an add_follow request from the current user to creator. On success, every loaded post
	 * by that author is marked followed and the tapped row's text switches to the cancel label.
	 */
	@SuppressWarnings("deprecation")
	private void doFollow(final int creator, final VHitem holder) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("from", "" + MyPreferences.getUserId(context));
		params.addQueryStringParameter("to", "" + creator);
		String url = HttpUtil.getInstance().getServiceFullUrl("followServices/add_follow");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("tag", "执行关注sucess");
						if (!TextUtils.isEmpty(responseInfo.result)) {
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							if (obj.getBooleanValue("success")) {
								// Like cancelFollow, this walks every post position so all posts
								// by the same author share one followed flag.
								for (int i = 2; i < data.size() + 3 - 1; i++) {
									if (getItem(i).getIntValue("userId") == creator) {
										getItem(i).put("followed", true);
									}
								}
								holder.tv_follow.setText("取消关注");
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("tag", "执行关注false");
					}
				});
	}
}
