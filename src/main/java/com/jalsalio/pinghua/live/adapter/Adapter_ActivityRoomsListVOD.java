/*
 * Adapts a fastjson array of channel-record entries to a list whose first row is a search header
 * holding a MySearchView. Every other row shows one entry: its nickname, head image and square
 * cover. getCount adds one row for the header and getItem subtracts one. searchLiveRoom sends the
 * name field as a JSON query to the service. When the response holds a result array, it replaces
 * data and calls notifyDataSetChanged, so getView redraws from the new array.
 */
package com.jalsalio.pinghua.live.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.live.myview.MySearchView;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.widget.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class Adapter_ActivityRoomsListVOD extends BaseAdapter {

    private Context context;
    /**
     * Held by reference from the constructor, but searchLiveRoom swaps in a new array when results
     * arrive.
     */
    private JSONArray data;
    private int mScreenWidth;
    // 图片显示选项
    private DisplayImageOptions options;

    private ImageSize imageSize;
    private HttpUtils httpUtils = new HttpUtils();



    // constructor
    public Adapter_ActivityRoomsListVOD(Context con, JSONArray jArr) {
        // Stores the data, reads the display width for the square cover, then builds one shared
        // set of image options. They use one placeholder for loading, empty URI and failure,
        // memory and disk caching, RGB_565 bitmaps, and a reset of recycled views before each
        // load.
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
        // One extra row for the search header. An empty array gives 1 row; after a search
        // returning 5 entries the count is 6.
        return data.size() + 1;
    }

    @Override
    public JSONObject getItem(int position) {
        // Removes the header offset, so position 1 reads element 0.
        return data.getJSONObject(position - 1) ;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the search header (type 0) and every other position is an entry (type 1),
        // matching the two types counted above.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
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
            // Only the search header is inflated once and then reused. Its MySearchView is looked
            // up once and kept in the holder tag.
            if (myConvertView == null) {
                holderSearch = new ViewSearchHolder();
                // 先为convertView设置下缓存的内容
                myConvertView = LayoutInflater.from(context).inflate(
                        R.layout.layout_search_function, parent, false);

                holderSearch.mySearchView = (MySearchView) myConvertView.findViewById(R.id.mySearchView);
                myConvertView.setTag(holderSearch);
            } else {
                holderSearch = (ViewSearchHolder) myConvertView.getTag();
            }
        } else if (getItemViewType(position) == 1) {
            // Every call inflates a new entry row whatever convertView holds, and sets no tag, so
            // entry rows are never recycled.
            ViewHolder holder = new ViewHolder();
            myConvertView = LayoutInflater.from(context).inflate(R.layout.vod_roomlist_item, parent, false);
            holder.tv_name = ((TextView)myConvertView.findViewById(R.id.tv_name));
            holder.civ_head_img = (CircleImageView)myConvertView.findViewById(R.id.civ_head_img);
            holder.iv_cover = (ImageView)myConvertView.findViewById(R.id.iv_cover);

            JSONObject jobj = getItem(position);
            // The label comes from the nick_name field, not the creator name fields that the live
            // and follow lists use.
            holder.tv_name.setText(jobj.getString("nick_name"));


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

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.iv_cover
                    .getLayoutParams();
            // The cover is a square as wide as the screen, for example 1080 by 1080. The cast
            // expects a RelativeLayout parent.
            lp.width = mScreenWidth;
            lp.height = mScreenWidth;
            holder.iv_cover.setLayoutParams(lp);

            // 封面没有就加载头像
            if (!TextUtils.isEmpty(jobj.getString("cover"))) {
                // The cover uses cover first and falls back to photo.
                iconUrl = HttpUtil.getInstance().getImageUrl(jobj.getString("cover"));
                ImageLoader.getInstance().displayImage(iconUrl,holder.iv_cover,options);
            } else if(!TextUtils.isEmpty(jobj.getString("photo"))){
                iconUrl = HttpUtil.getInstance().getImageUrl(jobj.getString("photo"));
                ImageLoader.getInstance().displayImage(iconUrl, holder.iv_cover, options);
            }
        }

        return myConvertView;
    }

    /**
     * Holds an entry row's child views for a single bind.
     */
    public class ViewHolder{
        CircleImageView civ_head_img;
        TextView tv_name;
        ImageView iv_cover;
    }

    // 搜索布局
    public class ViewSearchHolder {
        /**
         * getView assigns only mySearchView; the other three fields stay null.
         */
        ImageButton mBtnClearSearchText;
        EditText mEtSearch;
        LinearLayout mLayoutClearSearchText;
        MySearchView mySearchView;
    }

    /**
     * 查询点播列表的方法
     */
    public void searchLiveRoom() {

        // Wraps the name field in a JSON object, which is sent as the neteaseChannelRecordSearch
        // query-string parameter.
        JSONObject obj = new JSONObject();
        obj.put("name", name);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("neteaseChannelRecordSearch", obj.toJSONString());
        // The request runs asynchronously: the method returns before any response, and the list
        // changes only when onSuccess runs.
        httpUtils.send(HttpRequest.HttpMethod.POST,
                HttpUtil.getInstance().getServiceFullUrl("neteaseVCloudServices/queryGroupedChannelRecordPage")
                        , params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("tag", "搜索点播房间onSuccess");
                        // An empty body or a missing result array leaves data and the list as they
                        // were.
                        if (!TextUtils.isEmpty(responseInfo.result)) {
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            if (obj != null && obj.getJSONArray("result") != null) {
                                // Replaces the whole array rather than appending, then redraws, so
                                // getCount becomes the result size + 1.
                                data = obj.getJSONArray("result");
                                notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Failure is only logged; data and the list stay unchanged.
                        Log.d("tag", "搜索点播房间onFailure");
                    }
                });
    }

    /**
     * Search text that searchLiveRoom reads when it builds the request.
     */
    private String name;
}
