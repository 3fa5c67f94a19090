/*
 * Binds a fastjson array of live-room objects into a RecyclerView list whose rows are, in order, a
 * pull-to-refresh drag header, a search bar, a slide show, the room cards and a drag footer.
 * getItemCount and getItemViewType turn the array size into that row layout, onCreateViewHolder
 * builds the view for each type, and onBindViewHolder fills it. Binding feeds up to the first four
 * rooms to the slide show and the rest to the cards through getItem. Search, slide-show and card
 * rows carry their position as a view tag, and onClick passes that position to the listener set
 * with setOnItemClickListener. The array is shared by reference with the caller through getData
 * and setData.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.CommonUtils;
import com.jalsalio.pinghua.widget.CircleImageView;
import com.jalsalio.pinghua.widget.SlideShowView;
import com.jalsalio.pinghua.widget.recyclerview.VerticalRefreshLoadRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 加入头尾布局的RecyclerViewAdapter
 *
 */
public class RecyclerViewAdapter_Live extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Receives the clicked row view and the adapter position stored in its tag; positions count
     * the header, search and slide-show rows, so the first room card arrives as 3.
     */
    public interface RecyclerViewOnItemClickListener_Live {
        void onItemClick(View view, int position);
    }

    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder; the code only
     * compares them with each other, so they just need to differ from one another.
     */
    protected static final int TYPE_HEADER = 436874;
    protected static final int TYPE_ITEM = 962344;
    protected static final int TYPE_LUNBO = 256478;
    protected static final int TYPE_SEARCH = 256733;
    protected static final int TYPE_FOOTER = 962114;

    /**
     * Image settings built once in the constructor and reused for every avatar and cover request,
     * so all share the same placeholder, caching and RGB_565 decoding.
     */
    private DisplayImageOptions options;//配置

    /**
     * Load-more switch set from the constructor's pullEnable and by setPullLoadMoreEnable, and
     * read back through getPullLoadMoreEnable.
     */
    protected boolean loadMore;

    /**
     * Slide-show entries, rebuilt on each bind of the slide-show row as either a new array with
     * the first four rooms or the data array itself.
     */
    private JSONArray lunboData;
    /**
     * Room objects in display order; null or empty leaves only the header row.
     */
    private JSONArray data;

    private RecyclerViewOnItemClickListener_Live mOnItemClickListener = null;

    /**
     * Screen width in pixels, read once in the constructor and used to size the slide show and
     * each card cover.
     */
    private int mScreenWidth;

    private Context context;

    /**
     * Reads the default display's width so row sizes follow the screen, and builds the shared
     * image options; pullEnable only sets loadMore.
     */
    public RecyclerViewAdapter_Live(JSONArray data, boolean pullEnable, Context context) {
        this.data = data;
        this.loadMore = pullEnable; //开启或关闭加载更多功能
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.listitem_load_default) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.listitem_load_default)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.listitem_load_default)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型//
                .resetViewBeforeLoading(true)//设置图片在下载前是否重置，复位
                .displayer(new RoundedBitmapDisplayer(20))//是否设置为圆角，弧度为多少
                .displayer(new FadeInBitmapDisplayer(100))//是否图片加载好后渐入的动画时间
                .build();//构建完成
    }

    // child item
    public JSONObject getItem(int position) {
        // Maps a card row to its room with an offset of one: with ten rooms, rows 3 to 8 read
        // data[4] to data[9], since data[0] to data[3] go to the slide show and row 9 is the
        // footer.
        return data.getJSONObject(position + 1);
    }

    @Override
    public int getItemCount() {
        // Null or empty data gives a single row, the header, and getItemViewType returns for row 0
        // before it touches data.
        if (data == null || data.size() == 0)
            return 1;
        else if (data.size() < 5) { // 少于5个时只显示头部、搜索和轮播
            // One to four rooms give header, search and slide show only; every room then sits in
            // the slide show and no cards or footer appear.
            return 3;
        } else {
            // Five or more rooms give data.size() rows, e.g. ten rooms give 10 - 3 + 2 + 1 = 10:
            // three fixed rows, six cards and the footer.
            return ((data.size() - 3) + 2 + 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The three fixed rows are tested first, so with fewer than five rooms the last-row check
        // never decides a row; otherwise the last row, data.size() - 1, is the footer and the rows
        // between are cards.
        if (position == 0)
            return TYPE_HEADER;
        else if (position == 1) // 加入一个search
            return TYPE_SEARCH;
        else if (position == 2)  // 加入lunbo
            return TYPE_LUNBO;
        else if (position == data.size() - 1)
            return TYPE_FOOTER;
        else
            return TYPE_ITEM;
    }

    /**
     * Returns the slide show captured by the most recently created VHlunbo holder, or null before
     * that row's holder exists.
     */
    public SlideShowView getLunbo() {
        return mylunbo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Header and footer are the list widget's drag views built in code; the other three types
        // are inflated against parent without attaching, leaving RecyclerView to add them.
        if (viewType == TYPE_HEADER) {
            View headerView = new VerticalRefreshLoadRecyclerView.CustomDragHeaderView(parent.getContext());
            holder = new VHHeader(headerView);
        } else if (viewType == TYPE_FOOTER) {
            VerticalRefreshLoadRecyclerView.CustomDragRecyclerFooterView footerView = new VerticalRefreshLoadRecyclerView.CustomDragRecyclerFooterView(parent.getContext());
            holder = new VHFooter(footerView);
        } else if (viewType == TYPE_SEARCH) {
            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(parent.getContext().LAYOUT_INFLATER_SERVICE);
            View Viewsearch = layoutInflater.inflate(R.layout.icon_search, parent, false);
            holder = new VHSearch(Viewsearch);
        } else if (viewType == TYPE_LUNBO) {
            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(parent.getContext().LAYOUT_INFLATER_SERVICE);
            View Viewlunbo = layoutInflater.inflate(R.layout.lunbo_live_rooms, parent, false);
            holder = new VHlunbo(Viewlunbo);
        } else if (viewType == TYPE_ITEM) {
            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(parent.getContext().LAYOUT_INFLATER_SERVICE);
            View ViewItem = layoutInflater.inflate(R.layout.baseadapter_activity_rooms_list, parent, false);
            holder = new VHitem(ViewItem);
        } else {
            // Any id other than the five constants ends here with an exception.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Span sizes are set only for a GridLayoutManager; other managers keep their own layout.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    switch (type) {
                        default:
                            // Every type takes six spans, so on a six-span grid each row, cards
                            // included, fills a whole line.
                            return 6;
                    }
                }
            });
        }
    }

    /**
     * Set from the VHlunbo constructor rather than from binding, and handed out by getLunbo.
     */
    private SlideShowView mylunbo;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows get no data or click handling; search, slide-show and card rows
        // store their position in the tag that onClick reads back.
        if (holder instanceof VHHeader) {

        } else if (holder instanceof VHFooter) {

        } else if (holder instanceof VHSearch) {
            ((VHSearch) holder).view.setTag(position);
            ((VHSearch) holder).view.setOnClickListener(this);
        } else if (holder instanceof VHlunbo) {
            ((VHlunbo) holder).view.setTag(position);
            ((VHlunbo) holder).view.setOnClickListener(this);
            //动态调整大小和位置
            LinearLayout.LayoutParams myLayoutParams = new LinearLayout.LayoutParams(
                    mScreenWidth
                    , mScreenWidth * 2 / 3 + CommonUtils.dip2px(context, 90));
            ((VHlunbo) holder).lunbo.setLayoutParams(myLayoutParams);
            // The slide show gets the full screen width and a height of two thirds of it plus 90
            // dp, e.g. 720 plus dip2px(90) on a 1080-pixel screen; from five rooms on it takes
            // data[0] to data[3], matching the offset in getItem.
            if (data.size() >= 5) {  //不少于5个时取前4个作为轮播
                lunboData = new JSONArray();
                for (int i = 0; i < 4; i++) {
                    lunboData.add(data.get(i));
                }
                ((VHlunbo) holder).lunbo.notifyLunbo(lunboData);
            } else {
                // With fewer than five rooms the slide show shows them all, using the data array
                // itself rather than a new one.
                lunboData = data;
                ((VHlunbo) holder).lunbo.notifyLunbo(lunboData);
            }

        } else if (holder instanceof VHitem) {
            ((VHitem) holder).view.setTag(position);
            ((VHitem) holder).view.setOnClickListener(this);

            // Fills a card with the room name, the live status where status "1" means live, the
            // viewer count, and then the avatar from photo, falling back to cover.
            JSONObject item = getItem(position);
            ((VHitem) holder).tv_room_name.setText(item.getString("name"));
            ((VHitem) holder).tv_status.setText(item.getString("status").equals("1") ? "正在直播" : "未开播");
            ((VHitem) holder).tv_room_number.setText(item.getString("userCount"));
            if (!TextUtils.isEmpty(item.getString("photo"))) {
                String path = HttpUtil.getInstance().getImageUrl(item.getString("photo"));
                ImageLoader.getInstance().displayImage(path, ((VHitem) holder).civ_head_img, options);
            } else if (!TextUtils.isEmpty(item.getString("cover"))) {
                String path = HttpUtil.getInstance().getImageUrl(item.getString("cover"));
                ImageLoader.getInstance().displayImage(path, ((VHitem) holder).civ_head_img, options);
            }
            // Creator label prefers nickname, then real name, then the fixed newcomer text, so
            // every branch sets the text on a recycled holder.
            if (!TextUtils.isEmpty(item.getString("creatorNickName"))) {
                ((VHitem) holder).tv_creator_account.setText(item.getString("creatorNickName"));
            } else if (!TextUtils.isEmpty(item.getString("creatorRealName"))) {
                ((VHitem) holder).tv_creator_account.setText(item.getString("creatorRealName"));
            } else {
                ((VHitem) holder).tv_creator_account.setText("新人");
            }
            // 动态调整高度
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((VHitem) holder).iv_creator_cover.getLayoutParams();
            // Cover is sized to the full screen width and two thirds of it in height, e.g. 1080 x
            // 720; the cast requires the cover's layout params to be RelativeLayout ones.
            lp.width = mScreenWidth;
            lp.height = mScreenWidth * 2 / 3;
            ((VHitem) holder).iv_creator_cover.setLayoutParams(lp);
            // Cover image prefers cover and falls back to photo, the reverse of the avatar's
            // order.
            if (!TextUtils.isEmpty(item.getString("cover"))) {
                String path = HttpUtil.getInstance().getImageUrl(item.getString("cover"));
                ImageLoader.getInstance().displayImage(path, ((VHitem) holder).iv_creator_cover, options);
            } else if (!TextUtils.isEmpty(item.getString("photo"))) {
                String path = HttpUtil.getInstance().getImageUrl(item.getString("photo"));
                ImageLoader.getInstance().displayImage(path, ((VHitem) holder).iv_creator_cover, options);
            }

        }

    }

    /**
     * Holder for the drag header view; it keeps no fields because nothing is bound to it.
     */
    protected class VHHeader extends RecyclerView.ViewHolder {
        public VHHeader(View headerView) {
            super(headerView);
        }

    }

    /**
     * Holder for the drag footer view, likewise left unbound.
     */
    protected class VHFooter extends RecyclerView.ViewHolder {
        public VHFooter(View footerView) {
            super(footerView);
        }
    }

    /**
     * Keeps the inflated search row so binding can tag it and attach the click listener.
     */
    protected class VHSearch extends RecyclerView.ViewHolder {
        View view;

        public VHSearch(View Viewsearch) {
            super(Viewsearch);
            view = Viewsearch;
        }
    }

    /**
     * Holds the slide-show row and its SlideShowView, and records that view in the adapter's
     * mylunbo as soon as the holder is built.
     */
    private class VHlunbo extends RecyclerView.ViewHolder {
        View view;
        SlideShowView lunbo;

        public VHlunbo(View Viewlunbo) {
            super(Viewlunbo);
            view = Viewlunbo;
            lunbo = (SlideShowView) Viewlunbo.findViewById(R.id.slideshowView);
            RecyclerViewAdapter_Live.this.mylunbo = lunbo;
        }
    }

    /**
     * Caches the card's child views once per holder so binding avoids repeated lookups; the
     * creator label is R.id.tv_name and the viewer count R.id.tv_number.
     */
    private class VHitem extends RecyclerView.ViewHolder {
        View view;
        CircleImageView civ_head_img;
        TextView tv_creator_account;
        TextView tv_room_number;
        ImageView iv_creator_cover;
        TextView tv_room_name;
        TextView tv_status;

        public VHitem(View ViewItem) {
            super(ViewItem);
            view = ViewItem;
            this.civ_head_img = (CircleImageView) ViewItem.findViewById(R.id.civ_head_img);
            this.tv_creator_account = (TextView) ViewItem.findViewById(R.id.tv_name);
            this.tv_room_number = (TextView) ViewItem.findViewById(R.id.tv_number);
            this.iv_creator_cover = (ImageView) ViewItem.findViewById(R.id.iv_cover);
            this.tv_room_name = (TextView) ViewItem.findViewById(R.id.tv_roomname);
            this.tv_status = (TextView) ViewItem.findViewById(R.id.tv_status);
        }
    }

    public JSONArray getData() {
        return data;
    }

    /**
     * Replaces the array by reference without notifying RecyclerView, so the caller must call a
     * notify method afterwards; getItemCount and the slide show read the new array on the next
     * layout.
     */
    public void setData(JSONArray data) {
        this.data = data;
    }

    public void setPullLoadMoreEnable(boolean enable) {
        this.loadMore = enable;
    }

    public boolean getPullLoadMoreEnable() {
        return loadMore;
    }

    /**
     * Passing null clears the listener, after which clicks are ignored.
     */
    public void setOnItemClickListener(RecyclerViewOnItemClickListener_Live listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Rows bound by onBindViewHolder carry an Integer tag, which is unboxed here; the position
        // is the one recorded at the last bind.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }


}
