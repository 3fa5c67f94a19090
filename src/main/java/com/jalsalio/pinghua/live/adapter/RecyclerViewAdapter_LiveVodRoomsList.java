/*
 * Shows a fixed fifteen-row list combining live rooms and on-demand entries: a drag header, a
 * search bar, a gallery fed with the whole live array, a title row, four live cards, an
 * advertisement row, a second title row, four on-demand cards and a drag footer. getItemViewType
 * fixes each row's type by position, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder fills titles and cards, with getItem mapping card rows into dataLive or
 * dataVod. Both arrays are given only to the constructor, as setData does nothing. On a
 * GridLayoutManager card rows take three spans and every other row six.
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
import com.jalsalio.pinghua.widget.CircleImageView;
import com.jalsalio.pinghua.widget.HuaLangView;
import com.jalsalio.pinghua.widget.RoundRectImageView;
import com.jalsalio.pinghua.widget.recyclerview.BaseRecyclerViewAdapter;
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
public class RecyclerViewAdapter_LiveVodRoomsList extends BaseRecyclerViewAdapter {


    /**
     * View type ids compared in getItemViewType, onCreateViewHolder and the span lookup, beside
     * TYPE_HEADER and TYPE_FOOTER.
     */
    protected static final int TYPE_SEARCH = 1;
    protected static final int TYPE_HuaLang = 2;
    protected static final int TYPE_More = 3;
    protected static final int TYPE_Advertisement = 4;
    /**
     * The only type the span lookup gives three spans instead of six.
     */
    protected static final int TYPE_ITEM = 5;

    /**
     * Shared image settings for every avatar and cover load, built in the constructor.
     */
    private DisplayImageOptions options;//配置
    private Context context;

    /**
     * Live rooms; entries 3 to 6 fill the four live cards, and the whole array goes to the gallery
     * row.
     */
    private JSONArray dataLive;
    /**
     * On-demand entries; only indices 0 to 3 are read, for rows 10 to 13.
     */
    private JSONArray dataVod;
    /**
     * Screen width in pixels, read once in the constructor from the default display.
     */
    private int mScreenWidth;

    /**
     * Keeps both arrays by reference and builds the image options; the arrays must already hold
     * enough entries, since the row count does not depend on them.
     */
    public RecyclerViewAdapter_LiveVodRoomsList(JSONArray dataLive, JSONArray dataVod, Context context) {
        this.dataLive = dataLive;
        this.dataVod = dataVod;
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
    @Override
    public JSONObject getItem(int position) {
        // Rows 4 to 7 read dataLive[position - 1], so row 4 gives dataLive[3]; every other row
        // reads dataVod[position - 10], so row 10 gives dataVod[0] and row 13 gives dataVod[3].
        // Called only for card rows, it needs at least seven live and four on-demand entries.
        if (3 < position && position < 8) {
            return dataLive.getJSONObject(position - 1);
        } else {
            return dataVod.getJSONObject(position - 9 - 1);
        }
    }

    @Override
    public int getItemCount() {
        // The row count is fixed at 15 whatever the arrays hold; the layout in getItemViewType and
        // the offsets in getItem depend on it.
        return 15;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows 0, 1, 2 and 14 are header, search, gallery and footer; rows 3 and 9 are title rows
        // and row 8 is the advertisement; rows 4 to 7 and 10 to 13 fall through to cards.
        int type = TYPE_ITEM;
        if (position == 0) {
            type = TYPE_HEADER;
        } else if (position == 1) {
            type = TYPE_SEARCH;
        } else if (position == 2) {
            type = TYPE_HuaLang;
        } else if (position == 3) {
            type = TYPE_More;
        } else if (position == 8) {
            type = TYPE_Advertisement;
        } else if (position == 9) {
            type = TYPE_More;
        } else if (position == 14) {
            type = TYPE_FOOTER;
        } else {
            type = TYPE_ITEM;
        }
        return type;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Header and footer use the list widget's drag views; each other type inflates its own
        // layout against parent without attaching it.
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
        } else if (viewType == TYPE_HuaLang) {
            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(parent.getContext().LAYOUT_INFLATER_SERVICE);
            View itemView = layoutInflater.inflate(R.layout.item_hualang, parent, false);
            holder = new VHHuaLang(itemView);
        } else if (viewType == TYPE_More) {
            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(parent.getContext().LAYOUT_INFLATER_SERVICE);
            View itemView = layoutInflater.inflate(R.layout.item_more, parent, false);
            holder = new VHMore(itemView);
        } else if (viewType == TYPE_Advertisement) {
            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(parent.getContext().LAYOUT_INFLATER_SERVICE);
            View itemView = layoutInflater.inflate(R.layout.item_adavertisement, parent, false);
            holder = new VHAdvertisement(itemView);
        } else if (viewType == TYPE_ITEM) {
            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(parent.getContext().LAYOUT_INFLATER_SERVICE);
            View ItemView = layoutInflater.inflate(R.layout.list_live_vod_item, parent, false);
            holder = new VHitem(ItemView);
        } else {
            // Any other id ends here with an exception.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    /**
     * Left empty, so new data cannot be passed in after construction and the adapter keeps showing
     * the constructor's arrays.
     */
    @Override
    public void setData(JSONArray data) {

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets span sizes; any other manager lays out rows its own way.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    switch (type) {
                        case TYPE_ITEM:
                            // Cards take three spans and all other rows six, so on a six-span grid
                            // rows 4 and 5, 6 and 7, 10 and 11, and 12 and 13 share a line while
                            // each other row fills one.
                            return 3;
                        default:
                            return 6;
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header, footer, search and advertisement rows get no binding; the gallery row gets the
        // whole live array on every bind.
        if (holder instanceof VHSearch) {

        } else if (holder instanceof VHHuaLang) {
            ((VHHuaLang) holder).huaLang.notifyHuaLang(dataLive);

        } else if (holder instanceof VHMore) {
            // The two title rows share VHMore and are told apart by position: row 3 heads the live
            // cards and row 9 the on-demand cards.
            if (position == 3) {
                ((VHMore) holder).item_title.setText("今日直播");
            } else if (position == 9) {
                ((VHMore) holder).item_title.setText("点播观看");
            }
        } else if (holder instanceof VHAdvertisement) {
        } else if (holder instanceof VHitem) {
            // One holder type serves both lists, so the row range decides which field names are
            // read.
            JSONObject item = getItem(position);
            // Live cards fill every field as in the live list: avatar from photo then cover;
            // creator from nickname, real name or the newcomer text; then viewer count, cover from
            // cover then photo, status with "1" meaning live, and name.
            if (3 < position && position < 8) {
                if (!TextUtils.isEmpty(item.getString("photo"))) {
                    String path = HttpUtil.getInstance().getImageUrl(item.getString("photo"));
                    ImageLoader.getInstance().displayImage(path, ((VHitem) holder).civ_head_img, options);
                } else if (!TextUtils.isEmpty(item.getString("cover"))) {
                    String path = HttpUtil.getInstance().getImageUrl(item.getString("cover"));
                    ImageLoader.getInstance().displayImage(path, ((VHitem) holder).civ_head_img, options);
                }
                if (!TextUtils.isEmpty(item.getString("creatorNickName"))) {
                    ((VHitem) holder).tv_creator_account.setText(item.getString("creatorNickName"));
                } else if (!TextUtils.isEmpty(item.getString("creatorRealName"))) {
                    ((VHitem) holder).tv_creator_account.setText(item.getString("creatorRealName"));
                } else {
                    ((VHitem) holder).tv_creator_account.setText("新人");
                }
                ((VHitem) holder).tv_room_number.setText(item.getString("userCount"));
                if (!TextUtils.isEmpty(item.getString("cover"))) {
                    String path = HttpUtil.getInstance().getImageUrl(item.getString("cover"));
                    ImageLoader.getInstance().displayImage(path, ((VHitem) holder).iv_cover, options);
                } else if (!TextUtils.isEmpty(item.getString("photo"))) {
                    String path = HttpUtil.getInstance().getImageUrl(item.getString("photo"));
                    ImageLoader.getInstance().displayImage(path, ((VHitem) holder).iv_cover, options);
                }
                ((VHitem) holder).tv_status.setText(item.getString("status").equals("1") ? "正在直播" : "未开播");
                ((VHitem) holder).tv_room_name.setText(item.getString("name"));
            } else {
                // Fields this list does not provide are cleared, and a field whose key is empty
                // is shown blank.
                ImageLoader.getInstance().cancelDisplayTask(((VHitem) holder).civ_head_img);
                ((VHitem) holder).civ_head_img.setImageResource(R.drawable.default_user_head_img);
                ((VHitem) holder).tv_status.setText("");
                ((VHitem) holder).tv_room_name.setText("");
                // On-demand entries take the creator label from nick_name.
                if (!TextUtils.isEmpty(item.getString("nick_name"))) {
                    ((VHitem) holder).tv_creator_account.setText(item.getString("nick_name"));
                } else {
                    ((VHitem) holder).tv_creator_account.setText("");
                }
                // The count is read as a number and cut to an int, so 12.0 shows as 12 and 3.7 as
                // 3.
                if (!TextUtils.isEmpty(item.getString("count"))) {
                    ((VHitem) holder).tv_room_number.setText("" + (int) item.getDoubleValue("count"));
                } else {
                    ((VHitem) holder).tv_room_number.setText("");
                }
                // Cover prefers cover, then photo, as for live cards.
                if (!TextUtils.isEmpty(item.getString("cover"))) {
                    String path = HttpUtil.getInstance().getImageUrl(item.getString("cover"));
                    ImageLoader.getInstance().displayImage(path, ((VHitem) holder).iv_cover, options);
                } else if (!TextUtils.isEmpty(item.getString("photo"))) {
                    String path = HttpUtil.getInstance().getImageUrl(item.getString("photo"));
                    ImageLoader.getInstance().displayImage(path, ((VHitem) holder).iv_cover, options);
                }
            }
        }

    }

    /**
     * Keeps the search row view, which no binding here touches.
     */
    protected class VHSearch extends RecyclerView.ViewHolder {
        View view;

        public VHSearch(View Viewsearch) {
            super(Viewsearch);
            view = Viewsearch;
        }
    }

    /**
     * Looks up the gallery view once so that each bind can pass it dataLive.
     */
    protected class VHHuaLang extends RecyclerView.ViewHolder {
        View view;
        HuaLangView huaLang;

        public VHHuaLang(View huaLangView) {
            super(huaLangView);
            view = huaLangView;
            huaLang = (HuaLangView) huaLangView.findViewById(R.id.hua_lang_view);

        }
    }

    /**
     * Keeps the title text view that onBindViewHolder sets for rows 3 and 9.
     */
    protected class VHMore extends RecyclerView.ViewHolder {
        View view;
        TextView item_title;

        public VHMore(View moreView) {
            super(moreView);
            view = moreView;
            item_title = (TextView) view.findViewById(R.id.item_title);
        }
    }

    /**
     * Wraps the inflated advertisement layout; no binding touches it.
     */
    protected class VHAdvertisement extends RecyclerView.ViewHolder {
        View view;

        public VHAdvertisement(View advertisementView) {
            super(advertisementView);
            view = advertisementView;

        }
    }

    /**
     * Caches the card's child views once per holder; tv_name holds the creator label and tv_number
     * the count.
     */
    protected class VHitem extends RecyclerView.ViewHolder {
        View view;
        LinearLayout ll;
        CircleImageView civ_head_img;
        TextView tv_creator_account;
        TextView tv_room_number;
        RoundRectImageView iv_cover;
        TextView tv_room_name;
        TextView tv_status;
        TextView tv_location;

        public VHitem(View ItemView) {
            super(ItemView);
            view = ItemView;
            this.ll = (LinearLayout) view.findViewById(R.id.ll);
            this.civ_head_img = (CircleImageView) view.findViewById(R.id.civ_head_img);
            this.tv_creator_account = (TextView) view.findViewById(R.id.tv_name);
            this.tv_location = (TextView) view.findViewById(R.id.tv_location);
            this.tv_room_number = (TextView) view.findViewById(R.id.tv_number);
            this.iv_cover = (RoundRectImageView) view.findViewById(R.id.iv_cover);
            this.tv_room_name = (TextView) view.findViewById(R.id.tv_roomname);
            this.tv_status = (TextView) view.findViewById(R.id.tv_status);
        }
    }

}
