/*
 * Adapts a fastjson array of followed rooms to a list whose first row is a search header and whose
 * other rows each show one room. The list is always one row longer than the array, and getItem
 * subtracts one, so position 1 shows element 0. getItemViewType separates the two row kinds.
 * getView uses it to pick a layout, reuse a recycled view through its tag holder, fill in the room
 * text, and load images through the shared ImageLoader with options built once in the constructor.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.widget.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 关注房间列表的适配器
 */
public class Adapter_ActivityRoomsListFollow extends BaseAdapter {

    private Context context;
    /**
     * Held by reference from the constructor, so each row shows the caller's array as it stands
     * when that row is bound.
     */
    private JSONArray data;
    /**
     * Screen width in pixels, read once in the constructor, so cover sizes stay fixed for this
     * adapter's life.
     */
    private int mScreenWidth;
    // 图片显示选项
    private DisplayImageOptions options;

    private ImageSize imageSize;
    private HttpUtils httpUtils = new HttpUtils();

    private String name;

    // constructor
    public Adapter_ActivityRoomsListFollow(Context con, JSONArray jArr) {
        // Stores the data, reads the display width, then builds one shared set of image options:
        // the same placeholder for loading, empty URI and failure, memory and disk caching, and
        // RGB_565 bitmaps at 2 bytes per pixel instead of 4. Recycled views are reset before each
        // load so an old picture is not shown while the new one loads, and
        // FadeInBitmapDisplayer(100) fades each image in over 100 ms.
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

    @Override
    public int getCount() {
        // One extra row for the search header at position 0. An empty array still gives 1 row, and
        // 3 rooms give 4 rows.
        return data.size() + 1;
    }

    @Override
    public JSONObject getItem(int position) {
        // Removes the header offset, so position 1 reads element 0. getView calls it only for type
        // 1 rows, which start at position 1.
        return data.getJSONObject(position - 1) ;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so an id matches the same room only while the data order is
        // unchanged.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the search header and type 1 is every room row. Values must stay below
        // getViewTypeCount's 2 because the list recycles views by type index.
        int type = 1;
        if (position == 0) {
            type = 0;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Scratch slot that getView fills and returns. Its value only means something during a single
     * getView call.
     */
    private View myConvertView;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        myConvertView = convertView;

        // 如果是搜索布局则直接返回
        if (getItemViewType(position) == 0) {
            ViewSearchHolder holderSearch;
            // The list passes back only views of the same type, so a non-null view here already
            // carries a ViewSearchHolder tag.
            if (myConvertView == null) {
                holderSearch = new ViewSearchHolder();
                // 先为convertView设置下缓存的内容
                myConvertView = LayoutInflater.from(context).inflate(
                        R.layout.icon_search, parent, false);
                // The holder is stored only as a tag; no child views are looked up and no data is
                // bound to the header.
                myConvertView.setTag(holderSearch);
            } else {
                holderSearch = (ViewSearchHolder) myConvertView.getTag();
            }
        } else if (getItemViewType(position) == 1) {
            ViewHolder holder = null;
            // Child views are found once per inflation and kept in the holder tag, so recycled
            // rows skip findViewById.
            if (myConvertView == null) {
                holder = new ViewHolder();
                // 先为convertView设置下缓存的内容
                myConvertView = LayoutInflater.from(context).inflate(
                        R.layout.baseadapter_activity_rooms_list, parent, false);
                holder.civ_head_img = (CircleImageView) myConvertView
                        .findViewById(R.id.civ_head_img);
                holder.tv_creator_account = (TextView) myConvertView
                        .findViewById(R.id.tv_name);
                holder.tv_room_number = (TextView) myConvertView
                        .findViewById(R.id.tv_number);
                holder.iv_creator_cover = (ImageView) myConvertView
                        .findViewById(R.id.iv_cover);
                holder.tv_room_name = (TextView) myConvertView
                        .findViewById(R.id.tv_roomname);
                holder.tv_status = (TextView) myConvertView
                        .findViewById(R.id.tv_status);

                myConvertView.setTag(holder);
            } else {
                holder = (ViewHolder) myConvertView.getTag();
            }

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
                // image request is made.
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
            }else{
                holder.tv_creator_account.setText("新人");
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.iv_creator_cover
                    .getLayoutParams();
            // The cover is a square as wide as the screen, for example 1080 by 1080 on a
            // 1080-pixel display. The cast expects the cover to sit in a RelativeLayout.
            lp.width = mScreenWidth;
            lp.height = mScreenWidth;
            holder.iv_creator_cover.setLayoutParams(lp);

            // 封面没有就加载头像
            if (!TextUtils.isEmpty(jobj.getString("cover"))) {
                // The cover uses the reverse order of the head image: cover first, then photo.
                iconUrl = HttpUtil.getInstance().getImageUrl(jobj.getString("cover"));
                ImageLoader.getInstance().displayImage(iconUrl,holder.iv_creator_cover,options);
            } else if(!TextUtils.isEmpty(jobj.getString("photo"))){
                iconUrl = HttpUtil.getInstance().getImageUrl(jobj.getString("photo"));
                ImageLoader.getInstance().displayImage(iconUrl, holder.iv_creator_cover, options);
            }
        }

        return myConvertView;
    }

    /**
     * Caches a room row's child views and is stored as that row's tag.
     */
    public class ViewHolder {
        CircleImageView civ_head_img;// 头像
        TextView tv_room_name;// 房间名
        TextView tv_creator_account;// 主播
        TextView tv_room_number;// 人数
        TextView tv_status;// 状态
        ImageView iv_creator_cover; // 封面
    }

    // 搜索布局
    public class ViewSearchHolder {
        /**
         * getView never sets this; the holder only marks a view as a search header.
         */
        ImageView icon_search;
    }
}
