/*
 * Turns a JSON array of image paths into a list of at most four round avatar views. getCount caps
 * the count, getItem reads each entry as a string, and getView reuses rows through a view holder.
 * Each non-empty path is turned into a full URL and loaded through the shared image loader; an
 * empty one shows the default head image.
 */
package com.jalsalio.pinghua.forum.praiselist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EvaluatereplysAdapter extends BaseAdapter {

    private JSONArray data;

    private final Context mContext;

    public EvaluatereplysAdapter(Context mContext, JSONArray data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (data != null) {
            // A null array gives 0, and six entries give 4, so entries after the fourth are never
            // shown.
            if (data.size() > 4)
                count = 4;
            else
                count = data.size();
        }
        return count;
    }

    @Override
    public String getItem(int i) {
        return data.getString(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // Only a new row is inflated and given a holder; a recycled row reuses the holder stored
        // in its tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.recyclerview_item_praise, viewGroup, false);
            viewHolder.civ = (CircleImageView) view
                    .findViewById(R.id.civ_head_img);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        String logoPath = getItem(i);
        if (!TextUtils.isEmpty(logoPath)) {
            String path = HttpUtil.getInstance().getImageUrl(logoPath);
            ImageLoader.getInstance().displayImage(path, viewHolder.civ);
        } else {
            // An empty or null path shows the default image, which also replaces any picture left
            // on a recycled row.
            viewHolder.civ.setImageResource(R.drawable.default_user_head_img);
        }

        return view;
    }

    static class ViewHolder {
        public CircleImageView civ;
    }
}
