/*
 * Fills a three-column grid with square images whose paths come from a fastjson JSONArray, each
 * cell being a third of the screen width less the margins. Images load through Universal Image
 * Loader with one placeholder drawable. A tap on an image works out a screen rectangle for every
 * cell from the tapped cell's window position. It then opens LookBigPicActivity with the tapped
 * position, the whole array as Gson JSON and the list of rectangles.
 */
package com.jalsalio.pinghua.forum.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.Gson;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.CommonUtils;
import com.jalsalio.pinghua.widget.photoview.LookBigPicActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseAdapter_gv extends BaseAdapter {

    private Context mContext;
    /**
     * Each element's toString() is taken as an image path and passed to HttpUtil's getImageUrl.
     */
    private JSONArray listUrl;


    /**
     * 展示大图Activity必需的ArrayList<HashMap<String, Integer>>
     */
    private ArrayList<HashMap> listOption = new ArrayList<HashMap>();

    // 加载图片
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Uses the same placeholder while loading, for an empty URI and on failure, caches in memory
     * and on disk, and honours EXIF orientation.
     */
    private DisplayImageOptions mConfig = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.listitem_load_default)
            .showImageForEmptyUri(R.drawable.listitem_load_default)
            .showImageOnFail(R.drawable.listitem_load_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();// 默认图片

    private boolean mIsLoadImage = true;

    /**
     * 动态调整图片宽高
     */
    private final int mImageWidth;// 图片宽

    public BaseAdapter_gv(Context context, JSONArray list, boolean isLoadImage) {
        this.mContext = context;
        this.listUrl = list;
        this.mIsLoadImage = isLoadImage;
        // Worked example: a 1080 px screen at density 3 gives 16 dp = 48 px, so each cell is (1080
        // - 48) / 3 = 344 px square.
        mImageWidth = (CommonUtils.getScreenWidth(context) - CommonUtils.dip2px(context, 16)) / 3;// 16是左右的边距
    }

    @Override
    public int getCount() {
        // A null array is treated as an empty grid.
        return listUrl != null ? listUrl.size() : 0;
    }

    @Override
    public String getItem(int position) {
        return listUrl.get(position).toString();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // Layout params are set only when a view is first inflated; a recycled view keeps its
        // square size and its holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.list_single_iv2, null);
            holder.iv_image = (ImageView) convertView.findViewById(R.id.img);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mImageWidth, mImageWidth);
            holder.iv_image.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置图片
        mImageLoader.displayImage(HttpUtil.getInstance().getImageUrl(getItem(position)), holder.iv_image, mConfig);

        // 展示大图
        holder.iv_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cleared first so that rectangles from an earlier tap do not pile up.
                listOption.clear();
                Intent intent = new Intent(mContext, LookBigPicActivity.class);

                //点击的图片在网格中的列和行
                int xn = position % 3 + 1;    //列
                int yn = position / 3 + 1;    //行
                // The gap h is 4 dp times (column - 1), and v copies it; e.g. position 4 is in
                // column 2 and row 2, so h = v = 4 dp.
                int h = (xn - 1) * CommonUtils.dip2px(mContext, 4);
                int v = h;

                //获取图片的宽和高
                int height = holder.iv_image.getHeight();
                int width = holder.iv_image.getWidth();

                int[] points = new int[2];
                // 点击的图片在窗口中的位置
                holder.iv_image.getLocationInWindow(points);
                //推算第一张图片的坐标
                int x0 = points[0] - (width + h) * (xn - 1);

                int y0 = points[1] - (height + v) * (yn - 1);

                for (int i = 0; i < getCount(); i++) {

                    HashMap<String, Integer> itemOption = new HashMap<String, Integer>();
                    itemOption.put("height", height);
                    itemOption.put("width", width);
                    itemOption.put("x", i % 3 * (width + h) + x0);
                    // Cells are placed by index in rows of three from the derived first-cell
                    // origin, and y is moved up by the status bar height.
                    itemOption.put("y", i / 3 * (height + v) + y0 - CommonUtils.getStatusBarHeight( holder.iv_image));
                    listOption.add(itemOption);
                }

                //传入点击的图片的位置position和存有图片位置信息的listOption
                intent.putExtra(LookBigPicActivity.CURRENTITEM, position);
                // The array goes as a JSON string and the rectangles as a serializable ArrayList
                // of HashMaps.
                intent.putExtra("JSONArray", new Gson().toJson(listUrl));
                intent.putExtra("ArrayList", listOption);

                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the image view so getView does not call findViewById for recycled rows.
     */
    static class ViewHolder {
        public ImageView iv_image;

    }

    public boolean ismIsLoadImage() {
        return mIsLoadImage;
    }

    public void setmIsLoadImage(boolean mIsLoadImage) {
        this.mIsLoadImage = mIsLoadImage;
    }
}
