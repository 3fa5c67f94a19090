/*
 * Adapts a JSON array of posts to a HorizontalRefreshLoadRecyclerView list, with a drag header at
 * position 0, a footer at the last position and one post card per entry between them. Each card
 * shows the post's first image, the author's nickname and avatar, and the content as plain text.
 * Images load through ImageLoader. The branches without an image cancel any pending load and then
 * set a default, so a recycled card keeps nothing from an earlier post. Under a GridLayoutManager
 * every entry takes 6 spans.
 */
package com.jalsalio.pinghua.newpersonal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.forum.onImageClick;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.widget.CircleImageView;
import com.jalsalio.pinghua.widget.recyclerview.BaseRecyclerViewAdapter;
import com.jalsalio.pinghua.widget.recyclerview.HorizontalRefreshLoadRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class AdapterHorizontalPageItem extends BaseRecyclerViewAdapter {
    private JSONArray data;
    protected static final int TYPE_ITEM = 962344;
    private Context context;
    private String mTitle;
    private DisplayImageOptions options;

    public AdapterHorizontalPageItem(JSONArray data, Context context, String mTitle) {
        this.data = data;
        this.context = context;
        this.mTitle = mTitle;
        // Shared by every post image; while loading, for an empty URI and on failure, the card
        // shows listitem_load_default.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.listitem_load_default) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.listitem_load_default) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.listitem_load_default) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .resetViewBeforeLoading(true) // 设置图片在下载前是否重置，复位
                .displayer(new RoundedBitmapDisplayer(20))// 圆角
                .displayer(new FadeInBitmapDisplayer(1000)).build(); // 设置渐显的显示时间
    }


    @Override
    public void setData(JSONArray t) {
    }

    @Override
    public JSONObject getItem(int position) {
        // Maps an adapter position to an array index by subtracting one for the header; position 1
        // returns data[0].
        return data.getJSONObject(position - 1);
    }

    @Override
    public int getItemCount() {
        // Example: 4 posts give 6 rows. Null or empty data gives 2, which is just the header and
        // the footer.
        return data == null || data.size() == 0 ? 2 : data.size() + 2;    //+ 2 for header and footer view
    }

    @Override
    public int getItemViewType(int position) {
        // The last position, getItemCount()-1, is the footer.
        return position == 0 ? TYPE_HEADER : (position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The header and the footer use the view classes nested in
        // HorizontalRefreshLoadRecyclerView; posts use the item_adapter_personal_expert_forum
        // layout.
        if (viewType == TYPE_HEADER) {
            View headerView = new HorizontalRefreshLoadRecyclerView.CustomDragHeaderView(parent.getContext());
            holder = new VHHeader(headerView);
        } else if (viewType == TYPE_FOOTER) {
            HorizontalRefreshLoadRecyclerView.CustomDragRecyclerFooterView footerView = new HorizontalRefreshLoadRecyclerView.CustomDragRecyclerFooterView(parent.getContext());
            holder = new VHFooter(footerView);
        } else if (viewType == TYPE_ITEM) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View ItemView = inflater.inflate(R.layout.item_adapter_personal_expert_forum, parent, false);
            holder = new VHitemForum(ItemView);
        } else {
            // Any other view type is rejected with an exception.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        if (holder instanceof VHHeader) {
        } else if (holder instanceof VHitemForum) {
            //item view holder
            final VHitemForum myholder = (VHitemForum) holder;
            // The tag holds the adapter position and clicks go to this adapter, whose handler can
            // read the tag to locate the post.
            myholder.view.setTag(pos);
            myholder.view.setOnClickListener(this);

            JSONObject item = getItem(pos);
            // Only the first image is shown, and tapping it opens the full array. When there are
            // no images, the iv shows the default image and has no click action.
            if (item.getJSONArray("imagePath") != null && item.getJSONArray("imagePath").size() != 0) {
                JSONArray ja = item.getJSONArray("imagePath");
                // The URL is built from the stored path by HttpUtil.getImageUrl and loaded with
                // the shared options.
                ImageLoader.getInstance().displayImage(HttpUtil.getInstance().getImageUrl(ja.getString(0)), myholder.iv, options);
                //点击大图
                myholder.iv.setOnClickListener(new onImageClick(context, ja));
            } else {
                // Cancelling first stops a load started for an earlier post on this recycled view
                // from landing after the default image is set.
                ImageLoader.getInstance().cancelDisplayTask(myholder.iv);
                myholder.iv.setImageResource(R.drawable.listitem_load_default);
                myholder.iv.setOnClickListener(null);
            }
            if (item.getJSONObject("baseUser") != null) {
                // A missing or empty nickName shows the placeholder name 新人.
                if (!TextUtils.isEmpty(item.getJSONObject("baseUser").getString("nickName"))) {
                    myholder.tv_name.setText(item.getJSONObject("baseUser").getString("nickName"));
                } else {
                    myholder.tv_name.setText("新人");
                }
                // An empty photo shows the default image.
                if (!TextUtils.isEmpty(item.getJSONObject("baseUser").getString("photo"))) {
                    // The avatar is loaded without the shared options, so ImageLoader's default
                    // display settings apply to it.
                    ImageLoader.getInstance().displayImage(HttpUtil.getInstance().getImageUrl(item.getJSONObject("baseUser").getString("photo")), myholder.headImg);
                } else {
                    // Uses the same cancel-then-default order as the post image, so a pending
                    // avatar from a recycled card cannot replace the default.
                    ImageLoader.getInstance().cancelDisplayTask(myholder.headImg);
                    myholder.headImg.setImageResource(R.drawable.default_user_head_img);
                }
            }
            // The content is set as plain text, with no HTML rendering.
            myholder.tv_content.setText(item.getString("contents"));
        } else if (holder instanceof VHFooter) {
        }

    }

    //横向占满
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Under a GridLayoutManager, every view type returns 6 spans, so on a 6-column grid each
        // card, the header and the footer fill the row. Other layout managers are left alone.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    switch (type) {
                        case TYPE_HEADER:
                        case TYPE_FOOTER:
                        case TYPE_ITEM:
                        default:
                            return 6;
                    }
                }
            });
        }
    }

    /**
     * Holds the views of one post card: the post image, the author avatar, the name and the
     * content.
     */
    private class VHitemForum extends RecyclerView.ViewHolder {
        View view;
        ImageView iv;
        TextView tv_name, tv_content;
        CircleImageView headImg;

        public VHitemForum(View ItemView) {
            super(ItemView);
            this.view = ItemView;
            iv = (ImageView) view.findViewById(R.id.iv);
            headImg = (CircleImageView) view.findViewById(R.id.headImg);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
        }
    }
}
