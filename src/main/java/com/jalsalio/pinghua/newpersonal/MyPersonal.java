/*
 * Shows the user's personal centre. It has a header card (nickname and photo, plus points and
 * weekly rank for students), a four-tab pager whose tabs depend on the user type stored in
 * MyPreferences, and a Kjava box fragment that two buttons swap in place of the card and pager.
 * onCreate binds views, wires clicks and registers a broadcast receiver, then loads the box and,
 * only when logged in, builds the tabs and requests the header. Later refresh broadcasts either
 * rebuild the tabs or reload only the header, and the receiver is unregistered in onDestroy.
 */
package com.jalsalio.pinghua.newpersonal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.newpersonal.fragment.TabFragmentHorizontal;
import com.jalsalio.pinghua.newpersonal.fragment.TabFragmentVertical;
import com.jalsalio.pinghua.personal.Setting_Main;
import com.jalsalio.pinghua.personal.activity.PersonalMessage;
import com.jalsalio.pinghua.personal.fragment.Personal_Main_Kjava;
import com.jalsalio.pinghua.util.CommonUtils;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabPageIndicator;

public class MyPersonal extends FragmentActivity implements View.OnClickListener {

	private CircleImageView headImg;
	private ImageButton ib_Kjava, ib_note, ib_box_close;
	private FrameLayout fragment_kjava;
	private Context context = this;
	/**
	 * Broadcast actions handled by receiver: the first rebuilds tabs and header, the second
	 * reloads only the header.
	 */
	public static final String PERSONAL_CENTER_REFRESH = "com.jalsalio.pinghua.personalrefresh";
	public static final String PERSONAL_CENTER_REFRESH_HEAD = "com.jalsalio.pinghua.personalrefresh.head";
	private TextView tv_name, tv_point, tv_ranking;
	private CardView card_view;
	private MyViewPage mViewPager;
	private MyFragmentPagerAdapter mAdapter;
	private TabPageIndicator mIndicator;
	private TextView tv_expert;
	private LinearLayout ll_student;
	/**
	 * Four tab fragments, null until the first build; the adapter reports no pages while this
	 * array or its first slot is null.
	 */
	private Fragment[] fragments;
	// 关注
	public static String GUANZHU = "关注";
	// 粉丝
	public static String FENSI = "粉丝";
	// 免费点评
	public static String FREEFORUM = "免费点评";
	// 付费点评
	public static String PAYFORUM = "付费点评";
	// 未点评
	public static String UNREPLAYFORUM = "待点评";
	// 已点评
	public static String REPLAYFORUM = "已点评";
	private HttpUtils httpUtils = new HttpUtils();
	// 定义title
	public String[] mTitles = new String[4];
	// 存放页面状态是否更新
	private boolean[] fragmentsUpdateFlag = new boolean[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_mypersonal);
		initViews();
		initEvents();
		initData();
	}

	private void initViews() {
		tv_expert = (TextView) findViewById(R.id.tv_expert);
		ll_student = (LinearLayout) findViewById(R.id.ll_student);
		headImg = (CircleImageView) findViewById(R.id.headImg);
		ib_Kjava = (ImageButton) findViewById(R.id.ib_Kjava);
		ib_box_close = (ImageButton) findViewById(R.id.ib_box_close);
		ib_note = (ImageButton) findViewById(R.id.ib_note);
		fragment_kjava = (FrameLayout) findViewById(R.id.fragment_kjava);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_point = (TextView) findViewById(R.id.tv_point);
		tv_ranking = (TextView) findViewById(R.id.tv_ranking);
		card_view = (CardView) findViewById(R.id.card_view);
		mIndicator = (TabPageIndicator) findViewById(R.id.id_stickynavlayout_indicator);
		mViewPager = (MyViewPage) findViewById(R.id.id_stickynavlayout_viewpager);
		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);
		// A limit of 4 with only four pages keeps every tab instantiated while the user switches
		// between them.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setCurrentItem(0);
	}

	private void initEvents() {
		headImg.setOnClickListener(this);
		ib_note.setOnClickListener(this);
		ib_Kjava.setOnClickListener(this);
		ib_box_close.setOnClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(PERSONAL_CENTER_REFRESH);
		filter.addAction(PERSONAL_CENTER_REFRESH_HEAD);
		registerReceiver(receiver, filter);
	}

	private void initData() {
		// The box fragment loads regardless of login, but the tabs and header need a stored user
		// type and id, so they wait for login or a refresh broadcast.
		getKjava();
		if (HttpUtil.getInstance().isLogin()) {
			getFragmentAndTitleAndHead();// 添加fragment并显示头部内容
		}

	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// If the tabs were never built (not logged in at creation), a full build is needed;
			// otherwise only pages 2 and 3 differ between user types, so just those are swapped.
			if (intent.getAction().equals(PERSONAL_CENTER_REFRESH)) {
				if (fragments == null) {
					getFragmentAndTitleAndHead();
				} else {
					changeFragmentAndTitleAndHead();
				}
			} else if (intent
					.getAction()
					.equals(com.jalsalio.pinghua.newpersonal.MyPersonal.PERSONAL_CENTER_REFRESH_HEAD)) {
				// Header-only refresh that leaves the tabs untouched; a type other than STUDENT or
				// EXPERT does nothing.
				String type = MyPreferences.getUserType(MyPersonal.this);
				if (!TextUtils.isEmpty(type) && type.equals("STUDENT")) {
					getStudentHeadInfo();
				} else if (!TextUtils.isEmpty(type) && type.equals("EXPERT")) {
					getExpertHeadInfo();
				}
			}
		};
	};

	/**
	 * 获取title，fragment，头部内容
	 */
	private void getFragmentAndTitleAndHead() {
		// Always a fresh array; for any stored type other than STUDENT or EXPERT the slots stay
		// null, so getCount stays 0 and no tab is shown.
		fragments = new Fragment[4];
		String type = MyPreferences.getUserType(this);
		// The type strings share the spelling of the UserType constants. Students get four
		// TabFragmentVertical tabs for their user id; experts get the same two follow tabs plus
		// two TabFragmentHorizontal comment lists.
		if (!TextUtils.isEmpty(type) && type.equals("STUDENT")) {
			getStudentHeadInfo();
			mTitles[0] = GUANZHU;
			mTitles[1] = FENSI;
			mTitles[2] = FREEFORUM;
			mTitles[3] = PAYFORUM;
			fragments[0] = TabFragmentVertical.newInstance(GUANZHU, MyPreferences.getUserId(context));
			fragments[1] = TabFragmentVertical.newInstance(FENSI, MyPreferences.getUserId(context));
			fragments[2] = TabFragmentVertical.newInstance(FREEFORUM, MyPreferences.getUserId(context));
			fragments[3] = TabFragmentVertical.newInstance(PAYFORUM, MyPreferences.getUserId(context));
			mViewPager.setCanScroll(true);
		} else if (!TextUtils.isEmpty(type) && type.equals("EXPERT")) {
			getExpertHeadInfo();
			mTitles[0] = GUANZHU;
			mTitles[1] = FENSI;
			mTitles[2] = UNREPLAYFORUM;
			mTitles[3] = REPLAYFORUM;
			fragments[0] = TabFragmentVertical.newInstance(GUANZHU, MyPreferences.getUserId(context));
			fragments[1] = TabFragmentVertical.newInstance(FENSI, MyPreferences.getUserId(context));
			fragments[2] = TabFragmentHorizontal.newInstance(UNREPLAYFORUM);
			fragments[3] = TabFragmentHorizontal.newInstance(REPLAYFORUM);
			mViewPager.setCanScroll(false);
		} else if (!TextUtils.isEmpty(type) && type.equals("ALL")) {// 未登录的情况 现在不考虑
		}
		// Both calls are needed: the adapter's POSITION_NONE makes the pager re-create its pages,
		// and the indicator redraws its tab titles from getPageTitle.
		mAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();

	}

	/**
	 * 更改fragment,title和头部内容
	 */
	private void changeFragmentAndTitleAndHead() {
		// 标记第3、4页需要重新创建fragment
		fragmentsUpdateFlag[2] = true;
		fragmentsUpdateFlag[3] = true;

		// Tabs 0 and 1 (follow and fans) are the same for both types and keep their fragments;
		// only slots 2 and 3 get new instances.
		String type = MyPreferences.getUserType(this);
		if (!TextUtils.isEmpty(type) && type.equals("STUDENT")) {
			getStudentHeadInfo();
			mTitles[2] = FREEFORUM;
			mTitles[3] = PAYFORUM;
			fragments[2] = TabFragmentVertical.newInstance(FREEFORUM, MyPreferences.getUserId(context));
			fragments[3] = TabFragmentVertical.newInstance(PAYFORUM, MyPreferences.getUserId(context));
			mViewPager.setCanScroll(true);
		} else if (!TextUtils.isEmpty(type) && type.equals("EXPERT")) {
			getExpertHeadInfo();
			mTitles[2] = UNREPLAYFORUM;
			mTitles[3] = REPLAYFORUM;
			fragments[2] = TabFragmentHorizontal.newInstance(UNREPLAYFORUM);
			fragments[3] = TabFragmentHorizontal.newInstance(REPLAYFORUM);
			mViewPager.setCanScroll(false);
		} else if (!TextUtils.isEmpty(type) && type.equals("ALL")) {// 未登录的情况 现在不考虑
		}
		mAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();
	}

	/**
	 * The base FragmentPagerAdapter finds an already added fragment by its tag and reuses it
	 * without calling getItem, so new entries in fragments would not appear without the
	 * replacement done in instantiateItem.
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		FragmentManager fm;

		MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public int getCount() {
			// Zero until the first build fills slot 0, then 4, the length of mTitles.
			return fragments == null || fragments[0] == null ? 0 : mTitles.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes notifyDataSetChanged tear down and re-instantiate
			// all current pages, which is what lets instantiateItem apply the update flags.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}

		@Override
		public Fragment getItem(int position) {
			// Positions run 0 to 3, so the modulo leaves the index unchanged; position 2 returns
			// fragments[2].
			Fragment fragment = fragments[position % fragments.length]; // 0-3
			return fragments[position % fragments.length];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);

			if (fragment != null) {
				// 存在时更新
				String fragmentTag = fragment.getTag();
				// Example: after a switch from STUDENT to EXPERT, flags 2 and 3 are true. The
				// reused free-comment fragment on page 2 is removed, and the new unreplied
				// fragment is added under the same tag, so later lookups by tag find the new one
				// and the cleared flag stops further swaps.
				if (fragmentsUpdateFlag[position
						% fragmentsUpdateFlag.length]) {
					// 用新的Fragment替换旧的
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(fragment);
					fragment = fragments[position % fragments.length]; // 0-3
					ft.add(container.getId(), fragment, fragmentTag);
					ft.attach(fragment);
					ft.commit();
					// 复位更新标志
					fragmentsUpdateFlag[position % fragmentsUpdateFlag.length] = false;
				}
			}

			return fragment;
		}
	}

	/*
	 * 获取专家类型角色个人中心相应的信息
	 */
	private void getExpertHeadInfo() {
		// The user id travels in the query string even though the request is a POST; the reply is
		// read as result.user.baseUser.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", MyPreferences.getUserId(this)
				+ "");

		httpUtils
				.send(HttpRequest.HttpMethod.POST,
						HttpUtil.getInstance().getServiceFullUrl("userService/expert_personal_center_new"),
						params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Log.d("tag", "新版个人中心专家用户onSuccess");
								// Each level is null-checked. Name, photo and the switch to the
								// expert layout are applied only when baseUser is present, so a
								// partial reply leaves the header as it was.
								if (!TextUtils.isEmpty(responseInfo.result)) {
									JSONObject obj = JSON
											.parseObject(responseInfo.result);
									if (obj != null) {

										JSONObject temp = obj
												.getJSONObject("result");
										if (temp != null) {
											if (temp.getJSONObject("user") != null) {
												if (temp.getJSONObject("user")
														.getJSONObject(
																"baseUser") != null) {
													tv_name.setText(temp
															.getJSONObject(
																	"user")
															.getJSONObject(
																	"baseUser")
															.getString(
																	"nickName"));
													String path = temp
															.getJSONObject(
																	"user")
															.getJSONObject(
																	"baseUser")
															.getString("photo");
													ImageLoader.getInstance()
															.displayImage(
																	HttpUtil.getInstance()
																			.getImageUrl(
																					path),
																	headImg);
													tv_expert
															.setVisibility(View.VISIBLE);
													ll_student
															.setVisibility(View.GONE);
												}
											}

										}

									}
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Failures are only logged, and the header keeps its previous
								// content.
								Log.d("tag", "新版个人中心专家用户onFailure");
							}
						});
	}

	/*
	 * 获取普通角色个人中心相应的信息
	 */
	private void getStudentHeadInfo() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", MyPreferences.getUserId(this)
				+ "");

		httpUtils
				.send(HttpRequest.HttpMethod.POST,
						HttpUtil.getInstance().getServiceFullUrl("userService/user_personal_center_new"),
						params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Log.d("tag", "新版个人中心普通用户onSuccess");
								if (!TextUtils.isEmpty(responseInfo.result)) {
									JSONObject obj = JSON
											.parseObject(responseInfo.result);
									Log.d("tag", "obj:" + obj);
									if (obj != null) {
										JSONObject temp = obj
												.getJSONObject("result");
										if (temp != null) {
											tv_point.setText(temp
													.getString("replyCount"));
											tv_ranking.setText(temp
													.getString("weekRank"));
											String followCount = temp
													.getString("beFollowedCount");// 多少粉丝
											String followUs = temp
													.getString("followCount");// 多少关注
											String freeFourm = temp
													.getString("nonPayingTopicCount");// 免费点评
											String payFourm = temp
													.getString("payingTopicCount");// 付费点评

											JSONObject user = temp
													.getJSONObject("user");
											if (user != null) {

												JSONObject baseUser = user
														.getJSONObject("baseUser");
												if (baseUser != null) {
													// An empty nickname shows the fallback "新人", and an
													// empty photo path leaves the current image in
													// place.
													if (!TextUtils
															.isEmpty(baseUser
																	.getString("nickName")))
														tv_name.setText(baseUser
																.getString("nickName"));
													else
														tv_name.setText("新人");
													String path = baseUser
															.getString("photo");
													if (!TextUtils
															.isEmpty(path))
														ImageLoader
																.getInstance()
																.displayImage(
																		HttpUtil.getInstance()
																				.getImageUrl(
																						path),
																		headImg);
												}
											}
											// Unlike the expert path, the switch to the student
											// layout happens whenever result is present, even
											// without user data.
											tv_expert.setVisibility(View.GONE);
											ll_student.setVisibility(View.VISIBLE);
										}
									}
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Log.d("tag", "新版个人中心普通用户onFailure");
							}
						});

	}

	/**
	 * 载入看java盒子fragment
	 * */
	private void getKjava() {
		// After the activity is recreated, the fragment manager restores the box fragment itself,
		// so adding again would put a second copy in the same container.
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_kjava) != null) {
			return;
		}
		// commitAllowingStateLoss lets the add go through even after state has been saved; the add
		// may then be missing if that saved state is restored.
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.fragment_kjava, new Personal_Main_Kjava(this))
				.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_note:
			startActivity(new Intent(this, PersonalMessage.class));
			break;
		case R.id.headImg:
			startActivity(new Intent(this, Setting_Main.class));
			break;
		// Opening the box hides the card and pager and shows ib_box_close instead of ib_Kjava; the
		// close case reverses exactly these visibilities.
		case R.id.ib_Kjava:
			fragment_kjava.setVisibility(View.VISIBLE);
			card_view.setVisibility(View.GONE);
			mViewPager.setVisibility(View.GONE);
			ib_Kjava.setVisibility(View.GONE);
			ib_box_close.setVisibility(View.VISIBLE);
			break;
		case R.id.ib_box_close:
			fragment_kjava.setVisibility(View.GONE);
			card_view.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.VISIBLE);
			ib_Kjava.setVisibility(View.VISIBLE);
			ib_box_close.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver); // 取消广播注册
	}

	/**
	 * Keyed by the action string "box_open" or "box_close". On start it swaps which box button is
	 * visible. On end it places fragment_kjava as a square one screen width wide at the top left
	 * for "box_open", or one screen width off to the left for any other action.
	 */
	private class MyAnimationListener implements Animation.AnimationListener {

		private String actionType;

		public MyAnimationListener(String type) {
			actionType = type;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			if (!TextUtils.isEmpty(actionType)
					&& actionType.equals("box_open")) {
				ib_box_close.setVisibility(View.VISIBLE);
				ib_Kjava.setVisibility(View.INVISIBLE);
			} else if (!TextUtils.isEmpty(actionType)
					&& actionType.equals("box_close")) {
				ib_box_close.setVisibility(View.INVISIBLE);
				ib_Kjava.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragment_kjava
					.getLayoutParams();
			if (!TextUtils.isEmpty(actionType)
					&& actionType.equals("box_open")) {
				fragment_kjava.clearAnimation();
				fragment_kjava.layout(0, 0, CommonUtils
						.getScreenWidth(context), CommonUtils
						.getScreenWidth(context));
			} else {
				fragment_kjava.layout(-CommonUtils.getScreenWidth(context), 0,
						0, layoutParams.height);
			}
		}

	}
}
