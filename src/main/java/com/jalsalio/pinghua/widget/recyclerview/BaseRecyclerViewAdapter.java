/*
 * Abstract RecyclerView adapter that leaves view creation, binding, counts, view types and
 * JSON-backed data to subclasses. It keeps a pull-to-load-more flag for the footer and sends
 * clicks on item views to one registered listener. Any view that uses this adapter as its click
 * listener must carry its position as an Integer tag.
 */
package com.jalsalio.pinghua.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Recyclerview的Adapter基类
 * 此类包含HEADER和FOOTER
 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Reserved view type code for the footer row, kept distinct from TYPE_HEADER.
     */
    protected static final int TYPE_FOOTER = 962114;
    protected static final int TYPE_HEADER = 436874;

    /**
     * Set only through setPullLoadMoreEnable and false until then.
     */
    protected boolean loadMore;
    /**
     * Stays null until setOnItemClickListener is called, and while it is null, onClick ignores
     * clicks.
     */
    protected BaseRecyclerViewOnItemClickListener mOnItemClickListener = null;

    @Override
    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public abstract int getItemCount();

    @Override
    public abstract void onAttachedToRecyclerView(RecyclerView recyclerView);

    @Override
    public abstract int getItemViewType(int position);
    
    public abstract void setData(JSONArray data) ;
    
    public abstract JSONObject getItem(int position);

    /**
     * 点击事件回调接口
     */
    public static interface BaseRecyclerViewOnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * View Holder For Header
     */
    public class VHHeader extends RecyclerView.ViewHolder {
        public VHHeader(View headerView) {
            super(headerView);
        }
    }

    /**
     * View Holder For Footer
     */
    public class VHFooter extends RecyclerView.ViewHolder {

        public VHFooter(View footerView) {
            super(footerView);
        }
    }

    /**
     * 设置OnItemClickListener
     * @param listener
     */
    public void setOnItemClickListener(BaseRecyclerViewOnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * ItemClick回调
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The view's tag must be an Integer position, because a null tag or a tag of another
            // type fails at this cast.
            mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    /**
     * 设置是否由FooterView显示上拉加载更多信息
     * @param pull
     */
    public void setPullLoadMoreEnable(boolean pull) {
        // Only stores the flag, and nothing here notifies the adapter to redraw.
        this.loadMore = pull;
    }

    /**
     * 是否由FooterView显示上拉加载更多信息
     */
    public boolean getPullLoadMoreEnable() {
        return loadMore;
    }
}
