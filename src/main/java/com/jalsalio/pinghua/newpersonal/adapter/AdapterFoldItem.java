/*
 * Adapts a JSON array of posts to a RecyclerView, with a drag header at position 0, a footer at
 * the last position and one row per post between them. Each row shows the author name (the
 * nickname, or the real name if the nickname is blank), an avatar loaded through ImageDownLoader,
 * the content rendered as HTML, the submit date, and up to three images loaded by ImageLoader with
 * the options built in the constructor. getItemCount, getItemViewType and getItem all rely on this
 * layout, and an adapter position maps to an array index by subtracting one. Under a
 * GridLayoutManager every row is given 6 spans.
 */
package com.jalsalio.pinghua.newpersonal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.forum.onImageClick;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.ImageDownLoader;
import com.jalsalio.pinghua.widget.CircleImageView;
import com.jalsalio.pinghua.widget.recyclerview.BaseRecyclerViewAdapter;
import com.jalsalio.pinghua.widget.recyclerview.VerticalRefreshLoadRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdapterFoldItem extends BaseRecyclerViewAdapter {
    /**
     * Holds the posts as fastjson objects; the post at index i sits at adapter position i + 1.
     */
    private JSONArray data;
    private SimpleDateFormat format, format_data;
    /**
     * The type for every position between the header and the footer. TYPE_HEADER and TYPE_FOOTER
     * are not declared here and come from BaseRecyclerViewAdapter.
     */
    protected static final int TYPE_ITEM = 962344;

    private ImageDownLoader mImageDownLoader;
    private Context context;
    /**
     * The display width in pixels, read once in the constructor from the default display's
     * metrics.
     */
    private int mScreenWidth;
    private DisplayImageOptions options;

    public AdapterFoldItem(JSONArray data, Context context) {
        this.data = data;
        this.context = context;
        this.mImageDownLoader = new ImageDownLoader(context);
        this.format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // format_data is created without a locale, so it uses the device default. It turns
        // submitTime into a date with no time part.
        this.format_data = new SimpleDateFormat("yyyy-MM-dd");
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        this.mScreenWidth = dm.widthPixels;
        // These options apply to the post images in onBindViewHolder. The avatar is loaded through
        // ImageDownLoader instead.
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
        // Position 0 is the header, so the post index is position - 1; for example, position 1
        // returns data[0]. Only call this for item positions.
        return data.getJSONObject(position - 1);
    }

    @Override
    public int getItemCount() {
        // Example: 3 posts give 5 rows (header, 3 items, footer). A null or empty array still
        // gives 2, so the header and the footer are always present.
        return data == null || data.size() == 0 ? 2 : data.size() + 2;    //+ 2 for header and footer view
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at data.size() + 1. With 3 posts, positions 1 to 3 are items and
        // position 4 is the footer.
        return position == 0 ? TYPE_HEADER : (position == data.size() + 2 - 1 ? TYPE_FOOTER : TYPE_ITEM);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER) {
            View headerView = new VerticalRefreshLoadRecyclerView.CustomDragHeaderView(parent.getContext());
            holder = new VHHeader(headerView);
        } else if (viewType == TYPE_FOOTER) {
            VerticalRefreshLoadRecyclerView.CustomDragRecyclerFooterView footerView = new VerticalRefreshLoadRecyclerView.CustomDragRecyclerFooterView(parent.getContext());
            holder = new VHFooter(footerView);
        } else if (viewType == TYPE_ITEM) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View ItemView = inflater.inflate(R.layout.adapter_samll_forum_item, parent, false);
            holder = new VHitem(ItemView);
        } else {
            // Any view type other than these three is rejected with an exception.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The header and the footer need no binding; their views are fully built by the
        // VerticalRefreshLoadRecyclerView classes.
        if (holder instanceof VHHeader) {
        } else if (holder instanceof VHitem) {
            //item view holder
            ((VHitem) holder).view.setTag(position);
            ((VHitem) holder).view.setOnClickListener(this);

            // The row's position is stored as its tag, and clicks go to this adapter, whose click
            // handler can read the tag back to find the post.
            JSONObject item = getItem(position);
            JSONObject baseUser = item.getJSONObject("baseUser");
            if (baseUser != null) {
                // Blank values fall back to "". The nickname wins, then the real name, and
                // Html.fromHtml renders any markup in the chosen name.
                String nickName = "";
                if (!TextUtils.isEmpty(baseUser.getString("nickName")) && baseUser.getString("nickName") != null) {
                    nickName = baseUser.getString("nickName");
                }
                String realName = "";
                if (!TextUtils.isEmpty(baseUser.getString("realName")) && baseUser.getString("realName") != null) {
                    realName = baseUser.getString("realName");
                }
                ((VHitem) holder).tv_nickname.setText(Html.fromHtml(nickName.equals("") ? realName : nickName));
                if (!TextUtils.isEmpty(baseUser.getString("photo"))) {
                    String path = HttpUtil.getInstance().getImageUrl(baseUser.getString("photo"));
                    // The hashed URL becomes the view's tag and the placeholder is set before
                    // loading, so a recycled row does not keep an old avatar. A non-null bitmap
                    // from setImage is shown at once; with null, the placeholder stays.
                    String fileName = mImageDownLoader.MD5(path);
                    ((VHitem) holder).img.setTag(fileName);
                    ((VHitem) holder).img.setImageResource(R.drawable.listitem_load_default);
                    final Bitmap bitmap = mImageDownLoader.setImage(path, ((VHitem) holder).img, fileName);
                    if (bitmap != null) {
                        ((VHitem) holder).img.setImageBitmap(bitmap);
                    }
                } else
                    ((VHitem) holder).img.setImageResource(R.drawable.default_user_head_img);
            }
            ((VHitem) holder).tv_content.setText(Html.fromHtml(item.getString("contents")));
            ((VHitem) holder).tv_date.setText(format_data.format(item.getDate("submitTime")));
            // viewsList holds iv0, iv1 and iv2 in that order, so image i goes to view i.
            for (ImageView v : ((VHitem) holder).viewsList) {
                v.setVisibility(View.GONE);
                v.setImageDrawable(null);
            }
            // When imagePath is missing or empty, all three image slots stay hidden.
            if (item.getJSONArray("imagePath") != null && item.getJSONArray("imagePath").size() != 0) {
                //固定显示3张
                JSONArray ja = item.getJSONArray("imagePath");
                for (int i = 0; i < ja.size(); i++) {
                    // Stops after three images by returning from the method; this ends binding
                    // because nothing follows the loop. Example: with 5 paths, iv0 to iv2 are
                    // filled and the method returns at i = 3.
                    if(i == 3){
                        return;
                    }
                    ImageView iv = ((VHitem) holder).viewsList.get(i);
                    // All views are hidden and cleared before this loop, so only views that get an
                    // image for this post are shown.
                    iv.setVisibility(View.VISIBLE);
                    // Each URL is built by HttpUtil.getImageUrl and loaded with the shared
                    // options, so images that are loading, empty or failed show
                    // listitem_load_default. Only iv0 gets the onImageClick handler, and it
                    // receives the whole path array.
                    ImageLoader.getInstance().displayImage(HttpUtil.getInstance().getImageUrl(ja.getString(i)),iv,options);
                    ((VHitem) holder).iv0.setOnClickListener(new onImageClick(context,ja));
                }
            }
        } else if (holder instanceof VHFooter) {
        }

    }

    //横向占满
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Under a GridLayoutManager, every view type returns 6 spans, so when the grid has 6
        // columns, the header, each post and the footer fill a whole row. Other layout managers
        // are left alone.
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
     * Holds the views of one post row. viewsList lists the three image slots in order for the
     * image loop.
     */
    private class VHitem extends RecyclerView.ViewHolder {
        View view;
        TextView tv_nickname, tv_date;
        CircleImageView img;
        TextView tv_content;
        ImageView iv0, iv1, iv2;
        List<ImageView> viewsList = new ArrayList<>();

        public VHitem(View ItemView) {
            super(ItemView);
            view = ItemView;
            img = (CircleImageView) view.findViewById(R.id.headImg);
            tv_nickname = (TextView) view.findViewById(R.id.postUserName);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_content = (TextView) view.findViewById(R.id.forumDisplayContent);
            iv0 = (ImageView) view.findViewById(R.id.iv0);
            iv1 = (ImageView) view.findViewById(R.id.iv1);
            iv2 = (ImageView) view.findViewById(R.id.iv2);
            viewsList.add(iv0);
            viewsList.add(iv1);
            viewsList.add(iv2);
        }
    }
}
