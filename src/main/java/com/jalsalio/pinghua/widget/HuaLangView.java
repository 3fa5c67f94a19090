/*
 * Builds a horizontal carousel of three cards. The constructor converts the insets to pixels, and
 * init wraps each of three ImageViews in a CardView, a RelativeLayout and a padded FrameLayout,
 * then hands those frames to CoverFlowAdapter. notifyHuaLang stores a JSON array and refreshes the
 * adapter, whose instantiateItem loads each page's picture from the matching array entry. While
 * the user drags, the adapter acts as the page listener: it widens the inset of the page being
 * left, narrows it on the page coming in, and passes position and offset to the indicator.
 * Selections go to an optional OnPageSelectListener.
 */
package com.jalsalio.pinghua.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HuaLangView extends RelativeLayout {
    private Context context;
    private ViewPager mViewPager;
    private CoverFlowAdapter mAdapter;
    private ViewPagerIndicator mIndicator;
    private List<View> mViewList;
    private List<ImageView> mImgList;
    /**
     * Full inset, in pixels, of a page that is not centred (from 15dp and 12dp); onPageScrolled
     * scales these by the scroll offset.
     */
    public int sWidthPadding = 0;
    public int sHeightPadding = 0;
    private OnPageSelectListener listener;
    /**
     * Last array given to notifyHuaLang; while it is null, pages get no image.
     */
    private JSONArray Data;

    public HuaLangView(Context context,AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // These must be set before init runs, because init uses them as the starting padding of
        // every page frame.
        sWidthPadding = CommonUtils.dip2px(getContext(), 15);
        sHeightPadding = CommonUtils.dip2px(getContext(), 12);

        mViewList = new ArrayList<>();
        mImgList = new ArrayList<>();

        init();
    }

    private void init() {
        inflate(context, R.layout.widget_hualang, this);

        mViewPager = (ViewPager) findViewById(R.id.vp_conver_flow);

        // Exactly three pages are built, so at most the first three data entries are ever shown.
        for (int i = 0;i < 3;i++){
            ImageView img = new ImageView(context);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImgList.add(img);

            CardView cardView = new CardView(context);
            cardView.setRadius(CommonUtils.dip2px(context,6));
            cardView.setCardElevation(CommonUtils.dip2px(context,3));
            cardView.addView(img);

            RelativeLayout rl = new RelativeLayout(context);
            rl.addView(cardView);

            // The cast relies on rl.addView just above having given the card RelativeLayout
            // params, so this must stay after that call.
            RelativeLayout.LayoutParams cLayoutParams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
            cLayoutParams.bottomMargin = CommonUtils.dip2px(context,3);
            cLayoutParams.topMargin = CommonUtils.dip2px(context,3);
            cLayoutParams.leftMargin = CommonUtils.dip2px(context,3);
            cLayoutParams.rightMargin = CommonUtils.dip2px(context,3);
            cardView.setLayoutParams(cLayoutParams);

            FrameLayout layout = new FrameLayout(getContext());
            // Every frame starts fully inset; onPageScrolled later changes the padding of the page
            // in view and of its right neighbour.
            layout.setPadding(sWidthPadding, sHeightPadding, sWidthPadding, sHeightPadding);
            layout.addView(rl);

            mViewList.add(layout);
        }

        mIndicator = (ViewPagerIndicator) findViewById(R.id.mIndicator);

        mAdapter = new CoverFlowAdapter(mViewList, getContext());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(mAdapter);
        // The limit of 3 covers all three pages, so none are destroyed while scrolling. Images
        // load when each page is instantiated.
        mViewPager.setOffscreenPageLimit(3);
        // forward touches on the whole view to the pager
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The pager's return value reports whether it consumed the event, so swipes that
                // land around the pager still move it.
                return mViewPager.dispatchTouchEvent(event);
            }
        });
    }

    /**
     * This triggers an adapter refresh. POSITION_NONE is always returned, so pages that
     * already exist are re-instantiated and load the new images.
     */
    public void notifyHuaLang(JSONArray data){
        this.Data = data;
        mAdapter.notifyDataSetChanged();
    }

    public class CoverFlowAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * Same list object as the outer mViewList, so padding set here lands on the frames that
         * init built.
         */
        private List<View> mViewList;

        public CoverFlowAdapter(List<View> mImageViewList, Context context) {
            super();
            mViewList = mImageViewList;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages map one-to-one onto list entries, so this removes the same frame that
            // instantiateItem added for this position.
            container.removeView(mViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViewList.get(position);

            ImageView img = mImgList.get(position);
            // A null or empty Data, or a position past its end, leaves the image untouched, so the
            // page keeps whatever it last showed.
            if (Data != null && Data.size() > 0 && position < Data.size()){
                JSONObject item = Data.getJSONObject(position);
                String path = "";
                // "cover" wins over "photo"; if both are empty, no load starts. The chosen value
                // is turned into a full URL by HttpUtil before loading.
                if (!TextUtils.isEmpty(item.getString("cover"))){
                    path = HttpUtil.getInstance().getImageUrl(item.getString("cover"));
                    ImageLoader.getInstance().displayImage(path, img);
                }else if (!TextUtils.isEmpty(item.getString("photo"))){
                    path = HttpUtil.getInstance().getImageUrl(item.getString("photo"));
                    ImageLoader.getInstance().displayImage(path, img);
                }

            }
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // Always 3 once init has run, however many data entries exist.
            return mViewList == null ? 0 : mViewList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mViewList.size() > 0 && position < mViewList.size()) {
                Log.i("info", "重新设置padding");
                // Worked example: with sHeightPadding 24 px and positionOffset 0.25, the page
                // being left gets 6 px and the next page 18 px. At offset 0 the current page has
                // no padding and looks largest. The int cast drops fractions.
                int outHeightPadding = (int) (sHeightPadding * positionOffset);
                int outWidthPadding = (int) (sWidthPadding * positionOffset);
                mViewList.get(position).setPadding(outWidthPadding, outHeightPadding, outWidthPadding, outHeightPadding);

                // The last page has no right neighbour, so only its own padding is set.
                if (position < mViewList.size() - 1) {
                    int inWidthPadding = (int) (sWidthPadding * (1 - positionOffset));
                    int inHeightPadding = (int) (sHeightPadding * (1 - positionOffset));
                    mViewList.get(position + 1).setPadding(inWidthPadding, inHeightPadding, inWidthPadding, inHeightPadding);
                }
            }

            // Runs even when the padding branch is skipped, so the indicator follows every scroll
            // callback.
            mIndicator.setPositionAndOffset(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // With no listener set, selections are ignored.
            if (listener != null){
                listener.select(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public interface OnPageSelectListener{
        void select(int position);
    }

    public void setOnPageSelectListener(final OnPageSelectListener listener){
        this.listener = listener;
    }
}
