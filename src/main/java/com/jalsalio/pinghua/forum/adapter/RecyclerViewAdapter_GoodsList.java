/*
 * Adapts a fastjson JSONArray of item objects to a RecyclerView and wraps the items in a
 * pull-to-refresh header at position 0 and a load-more footer at the last position. The header and
 * footer views come from VerticalRefreshLoadRecyclerView. Item positions 1 to n map to data
 * indexes 0 to n-1. Each item row gets the position as its tag and the adapter as its click
 * listener, and it loads the first path in its imagePath array into a square image the width of
 * the screen. On a GridLayoutManager, each row spans up to six columns.
 */
package com.jalsalio.pinghua.forum.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.CommonUtils;
import com.jalsalio.pinghua.util.ImageLoaderUtil;
import com.jalsalio.pinghua.widget.recyclerview.BaseRecyclerViewAdapter;
import com.jalsalio.pinghua.widget.recyclerview.VerticalRefreshLoadRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RecyclerViewAdapter_GoodsList extends BaseRecyclerViewAdapter {

    /**
     * Header and footer use TYPE_HEADER and TYPE_FOOTER; all three type values must stay different or
     * onCreateViewHolder builds the wrong holder.
     */
    protected static final int TYPE_ITEM = 962344;

    private Context context;
    private JSONArray data;


    @Override
    public void setData(JSONArray data) {
        this.data = data;
    }

    public RecyclerViewAdapter_GoodsList(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Worked example: five items give 7 positions (0 header, 1 to 5 items, 6 footer); an empty
        // but non-null array gives 2, and a null array gives 0 with no header or footer.
        return data == null ? 0 : data.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The header check comes first, so with a count of 2, position 0 is the header and
        // position 1 is the footer.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public JSONObject getItem(int position) {
        // Subtracts one for the header, e.g. position 3 reads data index 2; positions 0 and the
        // last one must not be passed here.
        return data.getJSONObject(position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // The header and footer are built in code; the item layout is inflated against the parent
        // without attaching, so it takes the parent's layout params.
        if (viewType == TYPE_HEADER) {
            VerticalRefreshLoadRecyclerView.CustomDragHeaderView dragHeaderView = new VerticalRefreshLoadRecyclerView.CustomDragHeaderView(parent.getContext());
            vh = new VHHeader(dragHeaderView);
        } else if (viewType == TYPE_FOOTER) {
            VerticalRefreshLoadRecyclerView.CustomDragRecyclerFooterView footerView = new VerticalRefreshLoadRecyclerView.CustomDragRecyclerFooterView(parent.getContext());
            vh = new VHFooter(footerView);
        } else if (viewType == TYPE_ITEM) {
            View ItemView = ((LayoutInflater) (parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.list_news_main, parent, false);
            vh = new VHitem(ItemView);
        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer carry no data and need no binding.
        if (holder instanceof VHHeader) {

        } else if (holder instanceof VHFooter) {

        } else if (holder instanceof VHitem) {
            ((VHitem) holder).view.setTag(position);
            ((VHitem) holder).view.setOnClickListener(this);
            JSONObject item = getItem(position);
            // Rows with no imagePath or an empty one load nothing, and the image view is cleared so
            // a recycled view does not show an earlier row's image.
            if (item.getJSONArray("imagePath") == null || item.getJSONArray("imagePath").size() == 0) {
                ImageLoader.getInstance().cancelDisplayTask(((VHitem) holder).newsImg);
                ((VHitem) holder).newsImg.setImageDrawable(null);
            } else {
                // Only the first path is shown, turned into a URL by HttpUtil.
                JSONArray ja = item.getJSONArray("imagePath");
                ImageLoader.getInstance().displayImage(HttpUtil.getInstance().getImageUrl(ja.getString(0)), ((VHitem) holder).newsImg, ImageLoaderUtil.getOptions());
            }
        }
    }

    /**
     * For GridLayoutManager
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The span lookup is installed only if a GridLayoutManager is already set when the adapter
        // attaches.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Every type, header and footer included, spans 6 columns, capped at the grid's
                    // span count, so on a grid of 6 or fewer spans each item takes a whole row.
                    int type = getItemViewType(position);
                    switch (type) {
                        default:
                            return Math.min(6, gridManager.getSpanCount());
                    }
                }
            });
        }
    }

    /**
     * A non-static inner class, so it can read the adapter's context to size the image.
     */
    private class VHitem extends RecyclerView.ViewHolder {
        View view;
        ImageView newsImg;
        TextView tv_eye;
        TextView tv_Title;
        TextView tv_keyword;

        public VHitem(View ItemView) {
            super(ItemView);
            this.view = ItemView;
            tv_eye = (TextView) ItemView.findViewById(R.id.tv_eye);
            tv_Title = (TextView) ItemView.findViewById(R.id.news_item_title);
            tv_keyword = (TextView) ItemView.findViewById(R.id.tv_keyword);
            newsImg = (ImageView) ItemView.findViewById(R.id.news_item_img);
            // The cast requires news_item_img to sit in a RelativeLayout; the image is made square
            // at the full screen width.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) newsImg.getLayoutParams();
            lp.width = CommonUtils.getScreenWidth(context);
            lp.height = CommonUtils.getScreenWidth(context);
            newsImg.setLayoutParams(lp);
        }
    }
}
