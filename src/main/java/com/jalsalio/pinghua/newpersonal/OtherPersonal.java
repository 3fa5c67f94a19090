/*
 * Shows another user's profile page. The user id comes from the launching Intent. A POST request
 * fills in the name, the avatar and the follow button, a fragment added to fl_content shows that
 * user's content, and a ViewPager holds three tab fragments for follows, fans and comments.
 * onCreate must find the views before loading data, because the network callbacks write into those
 * views. The follow button works through follow(), which picks the add or remove endpoint from the
 * shared followed flag that the head request sets. Selecting a pager page hides fl_content and
 * shows the pager in its place.
 */
package com.jalsalio.pinghua.newpersonal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.newpersonal.fragment.OtherContentFragment;
import com.jalsalio.pinghua.newpersonal.fragment.TabFragmentVertical;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.util.ClickUtil;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OtherPersonal extends FragmentActivity implements View.OnClickListener {
    public static final String PERSONAL_CENTER_REFRESH = "com.jalsalio.pinghua.personalrefresh";
    /**
     * These three labels are used both as the tab titles in mTitles and as the type argument
     * passed to TabFragmentVertical.newInstance, so each fragment learns from its title which list
     * to load.
     */
    public static String GUANZHU = "Ta关注";
    public static String FENSI = "Ta粉丝";
    public static String FORUM = "Ta评论";
    private MyFragmentPagerAdapter mAdapter;
    private HttpUtils httpUtils = new HttpUtils();
    private MyViewPage mViewPager;
    private FrameLayout fl_content;
    private SimpleViewPagerIndicator mIndicator;
    private Context context = this;
    /**
     * The order here sets the tab order: index 0 is follows, 1 is fans and 2 is comments, matching
     * fragments[0..2] built in getPageInfo.
     */
    public String[] mTitles = new String[]{GUANZHU, FENSI, FORUM};
    private Fragment[] fragments = new Fragment[3];
    private int otherId;
    private CircleImageView headImg;
    private TextView tv_name, tv_follow;
    private ImageButton ib_back;
    /**
     * Stays null until getHeadInfo succeeds; onClick treats a null value as not followed.
     */
    private Boolean followed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otherpersonal);
        // A missing extra gives 0, and that 0 is then sent as the user id in every request.
        otherId = getIntent().getIntExtra("otherId", 0);
        // The views must be found first, because initData starts requests whose callbacks write
        // into tv_name, headImg and tv_follow, and getPageInfo uses mIndicator and mViewPager
        // right away.
        initViews();
        initData();
        initEvents();

    }

    private void initViews() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_follow = (TextView) findViewById(R.id.tv_follow);
        headImg = (CircleImageView) findViewById(R.id.headImg);
        tv_name = (TextView) findViewById(R.id.tv_name);
        mIndicator = (SimpleViewPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
        mViewPager = (MyViewPage) findViewById(R.id.id_stickynavlayout_viewpager);
        fl_content = (FrameLayout) findViewById(R.id.fl_content);
    }

    private void initData() {
        getHeadInfo();
        getFrameLayoutContent();
        getPageInfo();
    }

    private void initEvents() {
        ib_back.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
        // The indicator follows swipes through scroll(position, offset), so its marker moves
        // between tabs while the pager moves.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                mIndicator.scroll(i, v);
            }

            @Override
            public void onPageSelected(int i) {
                //滑动到ViewPager时，ViewPager可见，listcontent不可见
                fl_content.setVisibility(View.GONE);
                mViewPager.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    private void getPageInfo() {
        //初始化三个fragment
        fragments[0] = TabFragmentVertical.newInstance(GUANZHU, otherId);
        fragments[1] = TabFragmentVertical.newInstance(FENSI, otherId);
        fragments[2] = TabFragmentVertical.newInstance(FORUM, otherId);

        mIndicator.setTitles(mTitles);
        //设置ViewPager
        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // The indicator is linked after setAdapter, so it sees a pager that already has its three
        // pages.
        mIndicator.setViewPage(mViewPager);
        //关闭ViewPager滚动
        mViewPager.setCanScroll(false);
        // The page opens on the follows tab.
        mViewPager.setCurrentItem(0);
    }

    /**
     * Serves the three fragments created in getPageInfo. The page count comes from mTitles, so
     * mTitles and fragments must keep the same length, which is 3.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        FragmentManager fm;

        MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in advance rather than building a new one, so this only
            // works after getPageInfo has filled the array.
            return fragments[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and re-add every page on notifyDataSetChanged
            // instead of keeping the current ones.
            return POSITION_NONE;
        }
    }

    /**
     * Sends userId (the viewed user) and curUserId (the signed-in user, read from MyPreferences),
     * so the reply can say whether the current user follows this one. The reply is read as
     * result.user.baseUser for the name and photo, and result.followed for the button. Each level
     * is null-checked, so a missing part just leaves those views unchanged.
     */
    private void getHeadInfo() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", otherId + "");
        params.addQueryStringParameter("curUserId", MyPreferences.getUserId(this) + "");
        httpUtils.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl("userService/other_user_personal_center"), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("tag", "新版个人中心其他用户onSuccess");
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    if (obj != null) {
                        JSONObject temp = obj.getJSONObject("result");
                        if (temp != null) {
                            String beFollowedCount = temp.getString("beFollowedCount");
                            String followCount = temp.getString("followCount");
                            String nonPayingTopicCount = temp.getString("nonPayingTopicCount");
                            String payingTopicCount = temp.getString("payingTopicCount");
                            JSONObject user = temp.getJSONObject("user");
                            if (user != null) {
                                JSONObject baseUser = user.getJSONObject("baseUser");
                                if (baseUser != null) {
                                    if (!TextUtils.isEmpty(baseUser.getString("nickName"))) {
                                        tv_name.setText(baseUser.getString("nickName"));
                                    } else {
                                        // An empty or missing nickName shows the placeholder name
                                        // 新人 instead.
                                        tv_name.setText("新人");
                                    }
                                    String path = baseUser.getString("photo");
                                    // When there is no photo path, the avatar view keeps what the
                                    // layout gave it.
                                    if (!TextUtils.isEmpty(path)) {
                                        ImageLoader.getInstance().displayImage(HttpUtil.getInstance().getImageUrl(path), headImg);
                                    }
                                }
                            }
                            // getBooleanValue returns false when the key is missing, so an absent
                            // flag shows the follow label.
                            if (temp.getBooleanValue("followed")) {
                                followed = true;
                                tv_follow.setText("取消关注");
                            } else {
                                followed = false;
                                tv_follow.setText("+ 关注");
                            }
                        }

                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request only writes a log line; followed stays null and both labels
                // keep their layout values.
                Log.d("tag", "新版个人中心其他用户onFailure");
            }
        });
    }

    /**
     * The fragment manager restores added fragments when the activity is recreated, so this check
     * stops a second OtherContentFragment from being stacked on top of the restored one.
     */
    private void getFrameLayoutContent() {
        if (getSupportFragmentManager().findFragmentById(R.id.fl_content) == null) {
            // commitAllowingStateLoss lets the add go through even after the state has been saved;
            // the cost is that this add can be lost on a later restore.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, new OtherContentFragment(otherId)).commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_follow:
                // A tap that ClickUtil.isFastClick reports as fast is ignored, so a quick double
                // tap does not send two requests.
                if (!ClickUtil.isFastClick()) {
                    if (HttpUtil.getInstance().isLogin()) {
                        // Inverts the current state: when followed is true it sends an unfollow,
                        // and when it is false or still null it sends a follow. Example: before
                        // the head info arrives, followed is null, so a tap calls follow(true).
                        follow(!Boolean.TRUE.equals(followed));
                    } else {
                        // When no user is signed in, this opens the login page and leaves the
                        // follow state unchanged.
                        context.startActivity(new Intent(context, LoginPage.class));
                    }
                }
                break;
        }
    }

    /** 关注（follow 为 true）或取消关注这位用户，成功后改按钮 */
    private void follow(final boolean follow) {
        // "from" is the signed-in user and "to" is the viewed user, so the request acts on the
        // current user's follow list.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("from", MyPreferences.getUserId(this) + "");
        params.addQueryStringParameter("to", otherId + "");
        httpUtils.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl(follow ? "followServices/add_follow" : "followServices/remove_follow"), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // followed and the label change only when the body is non-empty and its success
                // field is true. Any other reply leaves both unchanged, so the next tap sends the
                // same request again.
                if (!TextUtils.isEmpty(responseInfo.result) && JSON.parseObject(responseInfo.result).getBooleanValue("success")) {
                    followed = follow;
                    tv_follow.setText(follow ? "取消关注" : "+ 关注");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.d("tag", "关注onFailure");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
