/*
 * Feeds a RecyclerView list of rooms from a JSON array. Before the data rows it places a drag
 * header, a search box and one wide "hot" room, and after them a footer. getItemViewType maps
 * positions to five view types, and onCreateViewHolder builds the matching holder.
 * onBindViewHolder fills the hot and item rows from data element position - 2 and sizes their
 * cover area from the screen width read in the constructor. Search, hot and item views store their
 * position as tag and forward clicks through this adapter to one registered listener. Under a
 * GridLayoutManager, span sizes of 6 and 3 decide which rows take a whole line.
 */
package com.jalsalio.pinghua.live.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.widget.RoundRectImageView;
import com.jalsalio.pinghua.widget.recyclerview.VerticalRefreshLoadRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class MyRefreshLoadRecyclerViewAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder>
	implements View.OnClickListener {

	/**
	 * Set by the constructor and setter and returned by the getter; nothing else in this class
	 * reads it.
	 */
	protected boolean loadMore;
	private Context context;

	public boolean getPullLoadMoreEnable() {
		return loadMore;
	}

	public void setPullLoadMoreEnable(boolean paramBoolean) {
		this.loadMore = paramBoolean;
	}

	private JSONArray data;

	/**
	 * Only the distinctness of these values matters: they are compared in onCreateViewHolder and
	 * getSpanSize.
	 */
	protected static final int TYPE_HEADER = 436874;
	protected static final int TYPE_FOOTER = 962114;
	protected static final int TYPE_ITEM   = 962344;
	protected static final int TYPE_SEARCH = 256733;
	protected static final int TYPE_HOT    = 256478;
	/**
	 * Width of the default display in pixels, read once in the constructor; both cover sizes are
	 * derived from it.
	 */
	private int mScreenWidth;


	public JSONArray getDataList() {
		return data;
	}

	/**
	 * Does not call any notify method, so the list only redraws after the caller notifies the
	 * adapter.
	 */
	public void setDataList(JSONArray paramList) {
		this.data = paramList;
	}

	@Override
	public int getItemCount() {
		// With no data, only position 0 exists, and getItemViewType returns TYPE_HEADER there
		// without touching the array.
		if ((this.data == null) || (this.data.size() == 0))
			return 1;

		// The hot row uses data[0], so the extras are header, search and footer. For example, 4
		// elements give 7 positions: 0 header, 1 search, 2 hot (data[0]), 3 to 5 items (data[1] to
		// data[3]), and 6 footer.
		return this.data.size() + 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return TYPE_HEADER;
		if (position == 1)
			return TYPE_SEARCH;
		if (position == 2)
			return TYPE_HOT;
		// The last position, size + 2, is the footer. For 4 elements that is position 6.
		if (position == data.size() + 2)
			return TYPE_FOOTER;

		// Positions 3 through size + 1 are items.
		return TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int viewType) {

		RecyclerView.ViewHolder holder = null ;
		// Header and footer views are built in code, while the other types are inflated. Hot and
		// item rows share the vod_roomlist_item layout and differ only in bound size.
		if (viewType == TYPE_HEADER) {
			VerticalRefreshLoadRecyclerView.CustomDragHeaderView headerView = new VerticalRefreshLoadRecyclerView.CustomDragHeaderView(paramViewGroup.getContext());
			holder = new VHHeader(headerView);
		}else if(viewType == TYPE_SEARCH){
			View searchView = ((LayoutInflater) paramViewGroup.getContext().getSystemService("layout_inflater")).inflate( R.layout.icon_search, paramViewGroup, false);
			holder = new VHSearch(searchView);
		}else if(viewType == TYPE_HOT){
			View hotView = ((LayoutInflater) paramViewGroup.getContext().getSystemService("layout_inflater")).inflate( R.layout.vod_roomlist_item, paramViewGroup, false);
			holder = new VHhot(hotView);
		}else if (viewType == TYPE_ITEM) {
			View itemView = ((LayoutInflater) paramViewGroup.getContext().getSystemService("layout_inflater")).inflate(
					R.layout.vod_roomlist_item, paramViewGroup, false);
			holder = new VHitem(itemView);
		} else if (viewType == TYPE_FOOTER) {
			VerticalRefreshLoadRecyclerView.CustomDragRecyclerFooterView footerView = new VerticalRefreshLoadRecyclerView.CustomDragRecyclerFooterView(paramViewGroup.getContext());
			holder = new VHFooter(footerView);
		}else {
			// Reached only for a type that getItemViewType does not produce.
			throw new RuntimeException(
					"there is no type that matches the type " + viewType
					+ " + make sure your using types correctly");
		}
		return holder;


	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int position) {
		// Header and footer holders need no data, so nothing is bound for them.
		if (paramViewHolder instanceof VHHeader) {
		} else if (paramViewHolder instanceof VHSearch) {
			((VHSearch) paramViewHolder).view.setTag(Integer.valueOf(position));
			((VHSearch) paramViewHolder).view.setOnClickListener(this);
		} else if (paramViewHolder instanceof VHhot) {
			// Hot covers are screen width by half of it, and item covers are half by a third. For
			// a width of 1080 px, that gives 1080x540 for hot and 540x360 for items. The count is
			// parsed as a double and truncated, so "12.0" shows as 12.
			LinearLayout.LayoutParams myLayoutParams =
					new LinearLayout.LayoutParams(
							mScreenWidth, mScreenWidth / 2);
			((VHhot) paramViewHolder).ll.setLayoutParams(myLayoutParams);
			((VHhot) paramViewHolder).view.setTag(Integer.valueOf(position));
			((VHhot) paramViewHolder).view.setOnClickListener(this);
			//前两个位置是头布局和搜索框
			JSONObject item = data.getJSONObject(position - 2);
			//名字
			if (!TextUtils.isEmpty(item.getString("nick_name"))) {
				((VHhot) paramViewHolder).tv_name.setText(item.getString("nick_name"));
			}
			//真实人数
			if (!TextUtils.isEmpty(item.getString("count"))) {
				((VHhot) paramViewHolder).tv_people_account.
						setText(String.valueOf((int) item.getDoubleValue("count")));
			}
			//房间封面显示
			if (!TextUtils.isEmpty(item.getString("cover"))) {
				// "cover" takes precedence over "photo". If both are empty, no load is started for
				// this row.
				String path =  HttpUtil.getInstance().getImageUrl(item.getString("cover"));
				ImageLoader.getInstance().displayImage(path,
						((VHhot) paramViewHolder).iv_cover, options);
			}else if (!TextUtils.isEmpty(item.getString("photo"))) {
				String path =  HttpUtil.getInstance().getImageUrl(item.getString("photo"));
				ImageLoader.getInstance().displayImage(path,
						((VHhot) paramViewHolder).iv_cover, options);
			}
		} else if (paramViewHolder instanceof VHitem) {
			//item的逻辑几乎和hot大致相同，唯一不同的是封面的大小不同
			LinearLayout.LayoutParams myLayoutParams =
					new LinearLayout.LayoutParams(
							mScreenWidth / 2, mScreenWidth / 3);
			((VHitem) paramViewHolder).ll.setLayoutParams(myLayoutParams);
			((VHitem) paramViewHolder).view.setTag(Integer.valueOf(position));
			((VHitem) paramViewHolder).view.setOnClickListener(this);
			//前两个位置是头布局和搜索框
			JSONObject item = data.getJSONObject(position - 2);
			//名字
			if (!TextUtils.isEmpty(item.getString("nick_name"))) {
				((VHitem) paramViewHolder).tv_name.setText(item.getString("nick_name"));
			}
			//真实人数
			if (!TextUtils.isEmpty(item.getString("count"))) {
				((VHitem) paramViewHolder).tv_people_account.
						setText(String.valueOf((int) item.getDoubleValue("count")));
			}
			//房间封面显示
			if (!TextUtils.isEmpty(item.getString("cover"))) {
				// Same binding as the hot row, but for positions 3 and up. Position 3 reads
				// data[1].
				String path =  HttpUtil.getInstance().getImageUrl(item.getString("cover"));
				ImageLoader.getInstance().displayImage(path,
						((VHitem) paramViewHolder).iv_cover, options);
			}else if (!TextUtils.isEmpty(item.getString("photo"))) {
				String path =  HttpUtil.getInstance().getImageUrl(item.getString("photo"));
				ImageLoader.getInstance().displayImage(path,
						((VHitem) paramViewHolder).iv_cover, options);
			}
		} else if (paramViewHolder instanceof VHFooter) {

		}
	}
	//头布局
	protected class VHHeader extends RecyclerView.ViewHolder {
		/**
		 * The header view is a CustomDragHeaderView with no child lookups.
		 */
		public VHHeader(View headerView) {
			super(headerView);
		}
	}
	// 搜索框
	protected class VHSearch extends RecyclerView.ViewHolder {
		View view;
		public VHSearch(View searchView) {
			super(searchView);
			this.view = searchView;
		}
	}
	// 推荐房间
	private class VHhot extends RecyclerView.ViewHolder {
		TextView tv_name;
		View view;
		RoundRectImageView iv_cover;
		LinearLayout ll;
		TextView tv_people_account;

		public VHhot(View hotView) {
			super(hotView);
			this.view = hotView;
			// The hot and item holders look up the same ids because they inflate the same layout.
			ll = (LinearLayout) itemView.findViewById(R.id.ll);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			tv_people_account = (TextView) itemView.findViewById(R.id.tv_people_account);
			iv_cover = (RoundRectImageView)itemView.findViewById(R.id.iv_cover);
		}
	}

	private class VHitem extends RecyclerView.ViewHolder {
		View view;
		TextView tv_name;
		RoundRectImageView iv_cover;
		LinearLayout ll;
		TextView tv_people_account;

		public VHitem(View ItemView) {
			super(ItemView);
			this.view = ItemView;
			ll = (LinearLayout) itemView.findViewById(R.id.ll);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			tv_people_account = (TextView) itemView.findViewById(R.id.tv_people_account);
			iv_cover = (RoundRectImageView)itemView.findViewById(R.id.iv_cover);
		}
	}

	protected class VHFooter extends RecyclerView.ViewHolder {
		/**
		 * The footer view is a CustomDragRecyclerFooterView and binds nothing.
		 */
		public VHFooter(View footerView) {
			super(footerView);
		}
	}

	/**
	 * onItemClick receives the clicked view and its adapter position, which includes the two
	 * leading rows. The data index is position - 2.
	 */
	public static abstract interface RecyclerViewOnItemClickListener {
		public abstract void onItemClick(View paramView, int paramInt);
	}

	/**
	 * Only one listener is held. While it is null, clicks are ignored.
	 */
	private RecyclerViewOnItemClickListener mOnItemClickListener = null;

	public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The tag is cast to Integer. Only search, hot and item views get this adapter as click
		// listener, and each of them has an Integer position tag set during binding.
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(v,
					(Integer) v.getTag());
		}
	}

	/**
	 * Shared by the hot and item rows. The options use the same placeholder while loading, for an
	 * empty URI and on failure, cache in memory and on disk, and decode as RGB_565.
	 */
	private DisplayImageOptions  options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.listitem_load_default)
			.showImageForEmptyUri(R.drawable.listitem_load_default)
			.showImageOnFail(R.drawable.listitem_load_default)
			.cacheInMemory(true).cacheOnDisc(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true)
			.displayer(new RoundedBitmapDisplayer(20))
			.displayer(new FadeInBitmapDisplayer(100)).build();

	/**
	 * The screen width is taken once here. The field initializer for options has already run
	 * before this body.
	 */
	public MyRefreshLoadRecyclerViewAdapter(JSONArray paramList, boolean paramBoolean, Context paramContext) {
		this.data = paramList;
		this.loadMore = paramBoolean;
		this.context = paramContext;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels ;
	}
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		// Span sizes are set only for a GridLayoutManager. Other layout managers lay out one row
		// per position.
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager gridManager = ((GridLayoutManager) manager);
			gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Header, search, hot and footer get 6 spans and items get 3. On a grid of 6
					// spans, the first three positions each fill a line and items sit two per
					// line.
					int type = getItemViewType(position);
					switch (type) {
						case TYPE_ITEM:
							return 3;
						case TYPE_HOT:
						case TYPE_SEARCH:
						case TYPE_HEADER:
						case TYPE_FOOTER:
							return 6;
						default:
							return 3;
					}
				}
			});
		}
	}

	private int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round to the nearest pixel. For example, 10 dp at density
		// 2.75 gives 27.5 + 0.5, which becomes 28.
		return (int) (dpValue * scale + 0.5f);
	}

}
