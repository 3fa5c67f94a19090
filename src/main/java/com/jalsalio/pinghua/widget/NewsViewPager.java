/*
 * Drives an endlessly looping news banner inside an existing view tree. The constructor finds the
 * pager, the dot bar and the title view, and init adds one title and one dot per news entry. The
 * adapter reports Integer.MAX_VALUE pages and maps each page index onto an entry with a modulo.
 * The pager starts near the middle of that range, on an index that maps to entry 0, so it can be
 * swiped either way. onPageSelected maps the index the same way to move the enabled dot and change
 * the title, and tapping a picture opens News_Detail with that entry's fields.
 */
package com.jalsalio.pinghua.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.jalsalio.pinghua.news.News_Detail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class NewsViewPager implements ViewPager.OnPageChangeListener {
    private MyViewPager viewPager;
    private List<ImageView> imageViewList;

    //图片标题
    private List<String> imageDescList;
    private TextView imageDescView;

    //点点导航栏
    private LinearLayout point_ll;
    /**
     * Index of the dot that is currently enabled; starts at 0 to match the dot enabled at the end
     * of the constructor.
     */
    private int lastSelectNum = 0;
    private ImageSize imageSize;
    //自动轮播用的Handler
    private Handler handler;
    private Typeface typeface;
    private JSONArray newsData;
    private DisplayImageOptions options;
    /**
     * Read by the timer handler; while it is true, each tick schedules the next one.
     */
    boolean isRunning = true;
    private Context context;
    int mScreenWidth;

    /**
     * newsData must be non-null with at least one entry: the constructor divides by its size and
     * reads title 0, so an empty array throws.
     */
    public NewsViewPager(Context context, View view, JSONArray newsData) {
        this.context = context;
        this.newsData = newsData;
        if (context != null)
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Redocn.ttf");
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        imageSize = new ImageSize(mScreenWidth, mScreenWidth / 2);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.listitem_load_default)
                .showImageForEmptyUri(R.drawable.listitem_load_default)
                .showImageOnFail(R.drawable.listitem_load_default)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .displayer(new FadeInBitmapDisplayer(100))
                .build();

        viewPager = (MyViewPager) view.findViewById(R.id.viewPager);
        point_ll = (LinearLayout) view.findViewById(R.id.pointLayout);
        imageDescView = (TextView) view.findViewById(R.id.imageDescView);
        imageDescView.setTypeface(typeface);

        imageViewList = new ArrayList<>();
        imageDescList = new ArrayList<>();

        init();

        viewPager.setAdapter(new MyPageAdapter());
        viewPager.setOnPageChangeListener(this);
        // The pager is forced to a square whose side is the screen width in pixels.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth);

        viewPager.setLayoutParams(layout);

        //设置当前的位置是中间值，这样的话就能实现完美轮播
        int currentItemNum = Integer.MAX_VALUE / 2;
        // Worked example: Integer.MAX_VALUE / 2 is 1073741823. With 4 entries the remainder is 3,
        // giving 1073741820, which maps back to entry 0, so the first title and dot set below
        // match the page shown.
        currentItemNum -= (currentItemNum % newsData.size());
        viewPager.setCurrentItem(currentItemNum);

        //设置界面
        imageDescView.setText(imageDescList.get(0));
        // init creates every dot disabled; the enabled state is what marks the current one.
        point_ll.getChildAt(0).setEnabled(true);
    }

    private void initImageTimeTask() {
        // A Handler built without a Looper binds to the calling thread's Looper, so this must run
        // on a thread that has one, such as the main thread.
        handler = new Handler() {
            // Each message, whatever its content, advances one page. While isRunning holds, it
            // posts the next message 2000 ms later, so one message keeps the cycle going.
            @Override
            public void handleMessage(Message msg) {
                //该处下一值
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                //"true" == "isRunning" 的情况下循环播放
                if (isRunning)
                    handler.sendEmptyMessageDelayed(0, 2000);
            }
        };
    }

    private void init() {
        // Titles and dots are added in array order, so a dot's index equals the index of its entry
        // and of its title.
        if (newsData != null && newsData.size() > 0) {
            for (int i = 0; i < newsData.size(); ++i) {
                //设置标题
                imageDescList.add(newsData.getJSONObject(i).getString("fulltitle"));
                View pointView = new View(context);
                LinearLayout.LayoutParams layoutParam =
                        new LinearLayout.LayoutParams(15, 15);
                layoutParam.leftMargin = 10;
                pointView.setLayoutParams(layoutParam);
                pointView.setBackgroundResource(R.drawable.point_select);
                pointView.setEnabled(false);
                point_ll.addView(pointView);
            }
        }
    }

    private class MyPageAdapter extends PagerAdapter {
        private ImageView mView;
        @Override

        public int getCount() {
            // The huge count makes the pager seem endless; the real entry is picked with position
            // % newsData.size().
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Worked example: with 3 entries, page 1073741822 gives 1073741822 % 3 = 2, so the
            // third entry's "toppic" is loaded.
            int newPosition = position % newsData.size();
            String path = HttpUtil.getInstance().getImageUrl(newsData.getJSONObject(newPosition).getString("toppic"));
            // The placeholder bitmap shows at once; options also show the same drawable while
            // loading and on failure.
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.listitem_load_default);
            ImageView imageViewTemp = new ImageView(context);
            imageViewTemp.setImageBitmap(bm);
            ImageLoader.getInstance().displayImage(path, imageViewTemp, options);

            ViewGroup parent = (ViewGroup) imageViewTemp.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }

            imageViewTemp.setScaleType(ImageView.ScaleType.CENTER_CROP);

            imageViewTemp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //一次正常的跳转
                    JSONObject obj = newsData.getJSONObject(newPosition);
                    Log.e("instantiateItem", obj.toJSONString());

                    Bundle bundle = new Bundle();
                    // getInteger returns an Integer that is unboxed here, so an entry without id
                    // or newskindId throws when tapped; "newskind" must also be an object.
                    bundle.putInt("id", obj.getInteger("id"));
                    bundle.putString("newskind", obj.getJSONObject("newskind").getString("name"));
                    bundle.putString("shorttitle", obj.getString("shorttitle"));
                    bundle.putString("fulltitle", obj.getString("fulltitle"));
                    bundle.putString("imageurl", HttpUtil.getInstance().getImageUrl(obj.getString("toppic")));
                    bundle.putInt("newskindId", obj.getInteger("newskindId"));

                    Intent intent = new Intent();
                    intent.setClass(context, News_Detail.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            viewPager.addView(imageViewTemp);
            imageViewList.add(imageViewTemp);
            return imageViewTemp;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page is a fresh ImageView, so removing it is enough; a later visit builds a new
            // one and loads the image again.
            View view = (View) object;
            container.removeView(view);
        }

        //记录当前的组件
        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            // Keeps the page the pager currently treats as primary.
            mView = (ImageView) object;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pos) {
        //实际的pos位置
        int newPosition = pos % newsData.size();
        // The old dot is turned off before the new one is turned on, so reselecting the same index
        // leaves it enabled.
        point_ll.getChildAt(lastSelectNum).setEnabled(false);
        imageDescView.setText(imageDescList.get(newPosition));
        point_ll.getChildAt(newPosition).setEnabled(true);
        lastSelectNum = newPosition;
    }
}
