/*
 * Feeds a refresh/load RecyclerView from a single JSONArray. A drag header sits at position 0 and
 * a drag footer at the last position, so every adapter position is its data index plus one. Each
 * row shows a title, a secondary line and an image, picking whichever of several field names the
 * record carries. Rows register the adapter itself as their click listener, with the adapter
 * position stored as the view tag.
 */
package com.jalsalio.pinghua.huodong.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.ImageLoaderUtil;
import com.jalsalio.pinghua.widget.recyclerview.BaseRecyclerViewAdapter;
import com.jalsalio.pinghua.widget.recyclerview.VerticalRefreshLoadRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 活动列表（Huodong_Main）的Adapter，畅销商品（Goods_List）和商品订单（Goods_Order_List）也用它：
 * 位置0是下拉头，最后是上拉尾，中间每行一项：标题、关键字/价格、图片。
 * 资讯项有 fulltitle/keyword/toppic，商品帖有 contents/price/imagePath，订单有 productDesc/realMoney。
 */
public class RecyclerViewAdapter_HuodongList extends BaseRecyclerViewAdapter {

	/**
	 * Only has to differ from TYPE_HEADER and TYPE_FOOTER, which getItemViewType and
	 * onCreateViewHolder compare against.
	 */
	protected static final int TYPE_ITEM = 962345;

	private Context context;
	private JSONArray data;

	public RecyclerViewAdapter_HuodongList(Context context) {
		this.context = context;
	}

	@Override
	public void setData(JSONArray data) {
		// No change notification is sent here, so a caller must refresh the list after setting
		// data.
		this.data = data;
	}

	@Override
	public int getItemCount() {
		// Null data gives no rows at all, not even the header and footer. An empty array gives 2,
		// and 10 records give 12 positions.
		return data == null ? 0 : data.size() + 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_HEADER;
		} else if (position == getItemCount() - 1) {
			// With empty data, positions 0 and 1 are the header and footer, so getItem is never
			// reached.
			return TYPE_FOOTER;
		} else {
			return TYPE_ITEM;
		}
	}

	@Override
	public JSONObject getItem(int position) {
		// Adapter position p maps to data index p - 1, so position 1 is the first record. Calling
		// this for the header (index -1) or the footer (index size) falls outside the array.
		return data.getJSONObject(position - 1);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER) {
			return new VHHeader(new VerticalRefreshLoadRecyclerView.CustomDragHeaderView(parent.getContext()));
		} else if (viewType == TYPE_FOOTER) {
			return new VHFooter(new VerticalRefreshLoadRecyclerView.CustomDragRecyclerFooterView(parent.getContext()));
		}
		return new VHitem(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_news_main, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof VHitem) {
			VHitem vh = (VHitem) holder;
			// The tag holds the adapter position, which is one more than the data index.
			vh.view.setTag(position);
			vh.view.setOnClickListener(this);
			JSONObject item = getItem(position);
			vh.tv_Title.setText(first(item, "fulltitle", "contents", "productDesc"));
			vh.tv_keyword.setText(first(item, "keyword", "price", "realMoney"));
			String image = item.getString("toppic");
			JSONArray ja = item.getJSONArray("imagePath");
			// toppic takes priority; otherwise the first imagePath entry is used.
			if (image == null && ja != null && ja.size() > 0)
				image = ja.getString(0);
			// When neither field gives an image, no load is started.
			if (image != null)
				ImageLoader.getInstance().displayImage(HttpUtil.getInstance().getImageUrl(image), vh.newsImg, ImageLoaderUtil.getOptions());
		}
	}

	/** 三种数据的字段不同，取第一个有值的 */
	private String first(JSONObject item, String... keys) {
		for (String key : keys) {
			// Keys are tried left to right, so a record with both fulltitle and contents shows
			// fulltitle. If none of the keys is present, an empty string is returned rather than
			// null.
			if (item.getString(key) != null)
				return item.getString(key);
		}
		return "";
	}

	/**
	 * For GridLayoutManager：每项占满一行（6格）
	 */
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager gridManager = (GridLayoutManager) manager;
			gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Every position, the header and footer included, takes 6 spans, so each item
					// fills a whole row when the grid has 6 columns.
					return 6;
				}
			});
		}
	}

	private class VHitem extends RecyclerView.ViewHolder {
		View view;
		ImageView newsImg;
		TextView tv_Title;
		TextView tv_keyword;

		public VHitem(View itemView) {
			super(itemView);
			this.view = itemView;
			tv_Title = (TextView) itemView.findViewById(R.id.news_item_title);
			tv_keyword = (TextView) itemView.findViewById(R.id.tv_keyword);
			newsImg = (ImageView) itemView.findViewById(R.id.news_item_img);
		}
	}
}
