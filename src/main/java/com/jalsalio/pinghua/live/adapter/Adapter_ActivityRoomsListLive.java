/*
 * Adapts a fastjson array of rooms to a list with a search header at position 0, a slideshow
 * carousel at position 1, and one room row per array element from the fifth onward. getCount and
 * getItem keep the same offset: each row from position 2 up reads element position + 2. When its
 * view is recycled, the carousel is handed the whole array through notifyLunbo. The carousel
 * created on the first inflation is kept in a field and exposed through getLunbo, so callers can
 * reach it outside getView.
 */
package com.jalsalio.pinghua.live.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.widget.CircleImageView;
import com.jalsalio.pinghua.widget.SlideShowView;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 直播房间列表的适配器
 */
public class Adapter_ActivityRoomsListLive extends BaseAdapter {

    private Context context;
    /**
     * Held by reference from the constructor and read at bind time. The carousel receives this
     * same array on recycle.
     */
    private JSONArray data;
    private int mScreenWidth;
    // 图片显示选项
    private DisplayImageOptions options;

    private ImageSize imageSize;
    private HttpUtils httpUtils = new HttpUtils();

    private String name;

    // constructor
    public Adapter_ActivityRoomsListLive(Context con, JSONArray jArr) {
        // Stores the data, reads the display width for the carousel and cover sizes, then builds
        // one shared set of image options. They use one placeholder for loading, empty URI and
        // failure, memory and disk caching, RGB_565 bitmaps, and a reset of recycled views before
        // each load.
        this.context = con;
        this.data = jArr;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        mScreenWidth = dm.widthPixels;

        // 加载中的图片
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.listitem_load_default)
                // 地址为空时的图片
                .showImageForEmptyUri(R.drawable.listitem_load_default)
                // 加载失败的图片
                .showImageOnFail(R.drawable.listitem_load_default)
                .cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(20)).displayer(new FadeInBitmapDisplayer(100)).build();
    }

    /**
     * Returns null until getView has inflated the carousel row once. After that it returns the
     * carousel from that first inflation, even if the list inflates another one later.
     */
    public SlideShowView getLunbo() {
        return lunbo;
    }

    // 轮播图
    private SlideShowView lunbo;

    // 前4条数据由轮播图显示，列表从第5条开始
    @Override
    public int getCount() {
        // An empty array gives no rows at all, not even the header. One to four rooms give only
        // the header and the carousel. From five rooms up the count is size - 2, so 10 rooms give
        // 8 rows: header, carousel, and elements 4 to 9.
        return data.size() == 0 ? 0 :(data.size() < 5 ? 2:(data.size() + 2 - 4));
    }

    @Override
    public JSONObject getItem(int position) {
        // Skips the two fixed rows and the four leading elements, so position 2 reads element 4
        // and position 7 reads element 9.
        return data.getJSONObject(position - 2 + 4) ;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is the header, 1 the carousel, 2 every room row. All three values fit the three types
        // declared below.
        int type;
        if (position == 0) {
            type = 0;
        } else if (position == 1) {
            type = 1;
        } else {
            type = 2;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // All 3 types are always declared, since the room list may grow after the adapter is set.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 如果是搜索布局则直接返回
        if (getItemViewType(position) == 0) {
            ViewSearchHolder holderSearch;
            // A recycled view here already carries a ViewSearchHolder tag, since the list passes
            // back only views of the same type.
            if (convertView == null) {
                holderSearch = new ViewSearchHolder();
                // 先为convertView设置下缓存的内容
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.icon_search, parent, false);
                convertView.setTag(holderSearch);
            } else {
                holderSearch = (ViewSearchHolder) convertView.getTag();
            }
        } else if (getItemViewType(position) == 1) {
            ViewLunboHolder holderLunbo;
            if (convertView == null) {
                holderLunbo = new ViewLunboHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.lunbo_live_rooms, parent, false);
                // Both fields point at the first inflated carousel and its root view. The holder
                // refers to the same SlideShowView.
                lunboView = convertView;
                holderLunbo.lunbo = (SlideShowView) convertView.findViewById(R.id.slideshowView);
                lunbo = (SlideShowView)convertView.findViewById(R.id.slideshowView);
                // Makes the carousel a square as wide as the screen. LinearLayout params expect
                // its parent to be a LinearLayout.
                LinearLayout.LayoutParams myLayoutParams = new LinearLayout.LayoutParams(mScreenWidth, mScreenWidth);
                holderLunbo.lunbo.setLayoutParams(myLayoutParams);

                convertView.setTag(holderLunbo);
                // A newly inflated carousel starts playing at once, with no notifyLunbo call.
                holderLunbo.lunbo.startPlay();
            } else {
                holderLunbo = (ViewLunboHolder) convertView.getTag();

                // Stops playback, swaps in the current array, and restarts, so the recycled
                // carousel plays the latest data.
                holderLunbo.lunbo.stopPlay();
                holderLunbo.lunbo.notifyLunbo(data);
                holderLunbo.lunbo.startPlay();
            }
        } else if (getItemViewType(position) == 2) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // 先为convertView设置下缓存的内容
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.baseadapter_activity_rooms_list, parent, false);
                holder.civ_head_img = (CircleImageView) convertView
                        .findViewById(R.id.civ_head_img);
                holder.tv_creator_account = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.tv_room_number = (TextView) convertView
                        .findViewById(R.id.tv_number);
                holder.iv_creator_cover = (ImageView) convertView
                        .findViewById(R.id.iv_cover);
                holder.tv_room_name = (TextView) convertView
                        .findViewById(R.id.tv_roomname);
                holder.tv_status = (TextView) convertView
                        .findViewById(R.id.tv_status);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Type 2 rows exist only from position 2 on, so getItem reads element 4 or later.
            JSONObject jobj = getItem(position);

            holder.tv_room_name.setText(jobj.getString("name"));

            // Any status other than the string "1" shows as not live.
            holder.tv_status.setText(jobj.getString("status").equals("1") ? "正在直播"
                    : "未开播");

            holder.tv_room_number.setText(jobj.getString("userCount"));
            // 头像图片
            String iconUrl;
            // 服务器上得到头像
            if (!TextUtils.isEmpty(jobj.getString("photo"))) {
                // The head image uses photo first and falls back to cover. When both are empty, no
                // request is made.
                iconUrl = HttpUtil.getInstance().getImageUrl(
                        jobj.getString("photo"));
                ImageLoader.getInstance().displayImage(iconUrl, holder.civ_head_img, options);
            } else if(!TextUtils.isEmpty(jobj.getString("cover"))){
                // 没有头像就使用封面
                iconUrl = HttpUtil.getInstance().getImageUrl(jobj.getString("cover"));
                ImageLoader.getInstance().displayImage(iconUrl, holder.civ_head_img, options);
            }

            if (!TextUtils.isEmpty(jobj.getString("creatorNickName"))) {
                // The creator label uses the nickname, then the real name, then the fixed label
                // 新人.
                holder.tv_creator_account.setText(jobj
                        .getString("creatorNickName"));
            } else if (!TextUtils.isEmpty(jobj.getString("creatorRealName"))) {
                holder.tv_creator_account.setText(jobj
                        .getString("creatorRealName"));
            } else {
                holder.tv_creator_account.setText("新人");
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.iv_creator_cover
                    .getLayoutParams();
            lp.width = mScreenWidth;
            // The cover is two thirds as tall as it is wide. Multiplying before dividing keeps
            // integer precision: 1080 wide gives 2160 / 3 = 720.
            lp.height = mScreenWidth * 2 / 3;
            holder.iv_creator_cover.setLayoutParams(lp);

            // 封面没有就加载头像
            if (!TextUtils.isEmpty(jobj.getString("cover"))) {
                // The cover uses cover first and falls back to photo, the reverse of the head
                // image order.
                iconUrl = HttpUtil.getInstance().getImageUrl(jobj.getString("cover"));
                ImageLoader.getInstance().displayImage(iconUrl,holder.iv_creator_cover, options);
            } else if(!TextUtils.isEmpty(jobj.getString("photo"))){
                iconUrl = HttpUtil.getInstance().getImageUrl(jobj.getString("photo"));
                ImageLoader.getInstance().displayImage(iconUrl, holder.iv_creator_cover, options);
            }
        }

        return convertView;
    }

    /**
     * Caches a room row's child views and is stored as that row's tag.
     */
    public class ViewHolder {
        CircleImageView civ_head_img;// 头像
        TextView tv_room_name;// 房间名
        TextView tv_creator_account;// 主播
        TextView tv_room_number;// 人数
        ImageView iv_creator_cover; // 封面
        TextView tv_status; // 状态
    }

    // 搜索布局
    public class ViewSearchHolder {
        ImageView icon_search;
    }

    // 轮播图布局
    public class ViewLunboHolder {
        /**
         * When this is the first carousel view, it is the same SlideShowView that the lunbo field
         * holds.
         */
        SlideShowView lunbo;
    }

    /**
     * Root view of the first inflated carousel row; only getView sets it.
     */
    private View lunboView;
}
