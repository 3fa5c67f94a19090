/*
 * Shows another user's profile content in three collapsible sections, each holding a list that a
 * server endpoint fills page by page for otherId. onCreateView restores the id and binds the
 * views. It then starts one INIT load per list and wires pull-to-refresh, load-more and the
 * section bars. Each list has its own AsyncTask class, page counter, JSONArray and adapter; the
 * task moves the counter on off the main thread and merges the results into the array on the main
 * thread. Tapping a bar animates its FoldingLayout between 0 and 1, and fold callbacks shift the
 * top margin of the section below so it follows the fold.
 */
package com.jalsalio.pinghua.newpersonal.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.newpersonal.adapter.AdapterFoldItem;
import com.jalsalio.pinghua.newpersonal.animation.fold.FoldingLayout;
import com.jalsalio.pinghua.newpersonal.animation.fold.OnFoldListener;
import com.jalsalio.pinghua.widget.recyclerview.VerticalRefreshLoadRecyclerView;

public class OtherContentFragment extends Fragment {

	/**
	 * The state string passed to each task picks how results merge: INIT builds a new array and
	 * adapter, REFRESH restarts at page 0 and replaces the items, and LOAD appends the next page.
	 */
	private static final String INIT = "InitListView";
	private static final String REFRESH = "RefreshListView";
	private static final String LOAD = "LoadListView";

	private LinearLayout mTrafficLayout, mLifeLayout, mMedicalLayout;

	private View mBottomView;

	private CardView mTrafficBarLayout, mLifeBarLayout, mMedicalBarLayout;

	/**
	 * Views are found by tag inside each section layout, one arrow image and one FoldingLayout per
	 * section.
	 */
	private String TAG_ARROW = "service_arrow";
	private String TAG_ITEM = "service_item";
	/**
	 * Fold animation length in milliseconds, the unit ObjectAnimator.setDuration takes.
	 */
	private final int FOLD_ANIMATION_DURATION = 1000;
	/**
	 * Fold count applied to all three FoldingLayouts at the end of initEvents.
	 */
	private int mNumberOfFolds = 3;

	private FoldingLayout mTrafficFoldingLayout, mLifeFoldingLayout,
			mMedicalFoldingLayout;

	/**
	 * Index of the next page to request for this list; the request post-increments it, so INIT
	 * asks for page 0 and the first LOAD asks for page 1.
	 */
	private int pagenumber_praise = 0;

	private int pagenumber_release = 0;

	private int pagenumber_forum = 0;

	/**
	 * Backing arrays handed to the adapters; REFRESH and LOAD change them in place, so after INIT
	 * sets them they must stay the same instances the adapters hold.
	 */
	private JSONArray data_praise, data_release, data_forum;

	/**
	 * Profile id sent with every list request.
	 */
	private int otherId;

	public OtherContentFragment() {
	}

	/**
	 * The id is kept in a field and in the saved state, so a fragment rebuilt by the system
	 * through the no-argument constructor gets it back.
	 */
	public OtherContentFragment(int otherId) {
		this.otherId = otherId;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("otherId", otherId);
	}

	private VerticalRefreshLoadRecyclerView rcv_praise, rcv_release, rcv_forum;

	private AdapterFoldItem adapter_praise, adapter_release, adapter_forum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this restore, a recreated fragment would request its lists with the default id
		// 0.
		if (savedInstanceState != null) {
			otherId = savedInstanceState.getInt("otherId");
		}
		View contentView = inflater.inflate(R.layout.fragment_other_content,
				null);
		// initView must run first, because initData and initEvents use the fields it fills.
		this.initView(contentView);
		this.initData();
		this.initEvents();
		return contentView;
	}

	private void initView(View contentView) {
		mTrafficLayout = (LinearLayout) contentView
				.findViewById(R.id.traffic_layout);

		mLifeLayout = (LinearLayout) contentView.findViewById(R.id.life_layout);

		mMedicalLayout = (LinearLayout) contentView
				.findViewById(R.id.medical_layout);

		mTrafficBarLayout = (CardView) contentView
				.findViewById(R.id.traffic_bar_layout);

		mLifeBarLayout = (CardView) contentView
				.findViewById(R.id.life_bar_layout);

		mMedicalBarLayout = (CardView) contentView
				.findViewById(R.id.medical_bar_layout);

		mTrafficFoldingLayout = (FoldingLayout) mTrafficLayout
				.findViewWithTag(TAG_ITEM);

		mLifeFoldingLayout = (FoldingLayout) mLifeLayout
				.findViewWithTag(TAG_ITEM);

		mMedicalFoldingLayout = (FoldingLayout) mMedicalLayout
				.findViewWithTag(TAG_ITEM);
		mBottomView = contentView.findViewById(R.id.bottom_view);

		rcv_praise = (VerticalRefreshLoadRecyclerView) contentView
				.findViewById(R.id.rcv_praise);
		rcv_release = (VerticalRefreshLoadRecyclerView) contentView
				.findViewById(R.id.rcv_release);
		rcv_forum = (VerticalRefreshLoadRecyclerView) contentView
				.findViewById(R.id.rcv_forum);

	}

	/**
	 * Starts the three lists independently; they can finish in any order, and each sets only its
	 * own adapter.
	 */
	private void initData() {
		new initPraise(INIT).execute();
		new initRelease(INIT).execute();
		new initForum(INIT).execute();
	}

	/**
	 * REFRESH and LOAD use the array and adapter that the INIT task for the same list creates, so
	 * these listeners rely on that task having finished.
	 */
	private void initEvents() {

		rcv_praise.setLoadMoreListener(new VerticalRefreshLoadRecyclerView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				new initPraise(LOAD).execute();
			}
		});
		rcv_praise.setOnRefreshListener(new VerticalRefreshLoadRecyclerView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Re-enables load-more, which a LOAD returning an empty page turns off.
				rcv_praise.setPullLoadEnable(true);
				new initPraise(REFRESH).execute();
			}
		});

		rcv_release.setLoadMoreListener(new VerticalRefreshLoadRecyclerView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				new initRelease(LOAD).execute();
			}
		});
		rcv_release.setOnRefreshListener(new VerticalRefreshLoadRecyclerView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				rcv_release.setPullLoadEnable(true);
				new initRelease(REFRESH).execute();
			}
		});

		rcv_forum.setLoadMoreListener(new VerticalRefreshLoadRecyclerView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				new initForum(LOAD).execute();
			}
		});
		rcv_forum.setOnRefreshListener(new VerticalRefreshLoadRecyclerView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				rcv_forum.setPullLoadEnable(true);
				new initForum(REFRESH).execute();
			}
		});

		// Each bar folds its own section and moves the section below it; the medical bar moves the
		// bottom view.
		mTrafficBarLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				handleAnimation(v, mTrafficFoldingLayout, mTrafficLayout,
						mLifeLayout);

			}
		});

		mLifeBarLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				handleAnimation(v, mLifeFoldingLayout, mLifeLayout,
						mMedicalLayout);

			}
		});

		mMedicalBarLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				handleAnimation(v, mMedicalFoldingLayout, mMedicalLayout,
						mBottomView);
			}
		});

		{

			mTrafficFoldingLayout.setNumberOfFolds(mNumberOfFolds);
			mLifeFoldingLayout.setNumberOfFolds(mNumberOfFolds);
			mMedicalFoldingLayout.setNumberOfFolds(mNumberOfFolds);

		}

	}

	/**
	 * The arrow is found in the parent section by tag. A fold listener is set on every tap before
	 * the animation starts, and each callback recomputes the margin of nextParent from the current
	 * fold factor.
	 */
	private void handleAnimation(View bar, final FoldingLayout foldingLayout,
			final View parent, final View nextParent) {

		final ImageView arrow = (ImageView) parent.findViewWithTag(TAG_ARROW);

		foldingLayout.setFoldListener(new OnFoldListener() {

			@Override
			public void onStartFold(float foldFactor) {
				// The arrow shows up while a fold runs and down when it ends, whichever direction
				// the fold goes.
				arrow.setBackgroundResource(R.drawable.arrow_up);
				resetMarginToTop(foldingLayout, foldFactor, nextParent);

			}

			@Override
			public void onFoldingState(float foldFactor, float foldDrawHeight) {
				resetMarginToTop(foldingLayout, foldFactor, nextParent);
			}

			@Override
			public void onEndFold(float foldFactor) {
				arrow.setBackgroundResource(R.drawable.arrow_down);
				resetMarginToTop(foldingLayout, foldFactor, nextParent);

			}
		});

		animateFold(foldingLayout, FOLD_ANIMATION_DURATION);

	}

	/**
	 * Pulls nextParent up by the folded share of the view's measured height and keeps a 10dp gap.
	 * With a height of 300px, a factor of 0.5 and density 2, the margin is -150 + 20 = -130px; at
	 * factor 0 it is just the 20px gap.
	 */
	private void resetMarginToTop(View view, float foldFactor, View nextParent) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) nextParent.getLayoutParams();

		lp.topMargin = (int) (-view.getMeasuredHeight() * foldFactor)
				+ dp2px(getActivity(), 10);

		nextParent.setLayoutParams(lp);
	}

	private void setMarginToTop(float foldFactor, View nextParent) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) nextParent.getLayoutParams();
		lp.topMargin = (int) (-dp2px(getActivity(), 200) * foldFactor)
				+ dp2px(getActivity(), 10);
		nextParent.setLayoutParams(lp);

	}

	/** Animates the fold factor of the layout towards folded or unfolded */
	@SuppressLint("NewApi")
	public void animateFold(FoldingLayout foldLayout, int duration) {

		// Any factor above 0 counts as folded and animates back to 0, and only 0 animates to 1, so
		// tapping a half-folded layout opens it.
		float foldFactor = foldLayout.getFoldFactor();

		Log.d("tag", "foldFactor" + ":" + foldFactor);

		String propertyName = "foldFactor";

		// ObjectAnimator drives the foldFactor property through the layout's setFoldFactor setter,
		// going from the current factor to the target.
		ObjectAnimator animator = ObjectAnimator.ofFloat(foldLayout,
				propertyName, foldFactor, foldFactor > 0 ? 0 : 1);
		animator.setRepeatMode(ObjectAnimator.REVERSE);
		animator.setRepeatCount(0);
		animator.setDuration(duration);
		animator.setInterpolator(new AccelerateInterpolator());
		animator.start();

	}

	/**
	 * Loads one page of the praise list; initRelease and initForum repeat the same flow with their
	 * own endpoint, counter, array, adapter and view.
	 */
	private class initPraise extends AsyncTask<Void, Void, JSONArray> {

		private String state;

		public initPraise(String state) {
			this.state = state;
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			// The reset runs in the background, so the page restarts at 0 just before the request
			// that uses it.
			if (state.equals(REFRESH) || state.equals(INIT)) {
				pagenumber_praise = 0;
			}
			try {
				// The counter goes up while the argument is evaluated, before the call returns, so
				// a failed request still moves it on.
				String re = HttpUtil.getInstance().getOtherPersonalPraise(
						otherId,
						pagenumber_praise++);

				// A failed request or parse ends in the catch and returns an empty array instead
				// of propagating.
				JSONObject temp = JSON.parseObject(re).getJSONObject("result");
				if (temp != null) {
					return temp.getJSONArray("content");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return new JSONArray();
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			// A null result skips every branch and leaves the list untouched.
			if (result != null) {
				if (state.equals(INIT)) {
					data_praise = new JSONArray();
					data_praise.addAll(result);
					adapter_praise = new AdapterFoldItem(data_praise,
							getActivity());

					rcv_praise.setAdapter(adapter_praise);
				} else if (state.equals(REFRESH)) {
					data_praise.clear();
					data_praise.addAll(result);
					adapter_praise.notifyDataSetChanged();
					rcv_praise.stopRefresh();

				} else if (state.equals(LOAD)) {
					// An empty page marks the end of the list; load-more stays off until the next
					// refresh turns it back on.
					if (result.size() == 0) {
						rcv_praise.setPullLoadEnable(false);
						rcv_praise.stopLoadMore();
					} else {
						data_praise.addAll(result);
						// Positions shift by the header row ahead of the data; with 10 items and 5
						// new, this notifies 5 rows from index 11.
						adapter_praise.notifyItemRangeInserted(data_praise.size()
								- result.size() + 1, result.size());
						rcv_praise.stopLoadMore();
					}

				}

			}

		}
	}

	private class initRelease extends AsyncTask<Void, Void, JSONArray> {

		private String state;

		public initRelease(String state) {
			this.state = state;
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			if (state.equals(REFRESH) || state.equals(INIT)) {
				pagenumber_release = 0;
			}
			try {
				// Same flow as initPraise, using the getMyForum endpoint and pagenumber_release.
				String re = HttpUtil.getInstance().getMyForum(otherId,
						pagenumber_release++);

				JSONObject temp = JSON.parseObject(re).getJSONObject("result");
				if (temp != null) {
					return temp.getJSONArray("content");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return new JSONArray();
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			if (result != null) {
				if (state.equals(INIT)) {
					data_release = new JSONArray();
					data_release.addAll(result);
					adapter_release = new AdapterFoldItem(data_release,
							getActivity());

					rcv_release.setAdapter(adapter_release);
				} else if (state.equals(REFRESH)) {
					data_release.clear();
					data_release.addAll(result);
					adapter_release.notifyDataSetChanged();
					rcv_release.stopRefresh();

				} else if (state.equals(LOAD)) {
					if (result.size() == 0) {
						rcv_release.setPullLoadEnable(false);
						rcv_release.stopLoadMore();
					} else {
						data_release.addAll(result);
						adapter_release.notifyItemRangeInserted(data_release.size()
								- result.size() + 1, result.size());
						rcv_release.stopLoadMore();
					}

				}

			}

		}
	}

	private class initForum extends AsyncTask<Void, Void, JSONArray> {

		private String state;

		public initForum(String state) {
			this.state = state;
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			if (state.equals(REFRESH) || state.equals(INIT)) {
				pagenumber_forum = 0;
			}
			try {
				// Same flow as initPraise, using the getMyPayForum endpoint and pagenumber_forum.
				String re = HttpUtil.getInstance().getMyPayForum(otherId,
						pagenumber_forum++);

				JSONObject temp = JSON.parseObject(re).getJSONObject("result");
				if (temp != null) {
					return temp.getJSONArray("content");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return new JSONArray();
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			if (result != null) {
				if (state.equals(INIT)) {
					data_forum = new JSONArray();
					data_forum.addAll(result);
					adapter_forum = new AdapterFoldItem(data_forum,
							getActivity());

					rcv_forum.setAdapter(adapter_forum);
				} else if (state.equals(REFRESH)) {
					data_forum.clear();
					data_forum.addAll(result);
					adapter_forum.notifyDataSetChanged();
					rcv_forum.stopRefresh();

				} else if (state.equals(LOAD)) {
					if (result.size() == 0) {
						rcv_forum.setPullLoadEnable(false);
						rcv_forum.stopLoadMore();
					} else {
						data_forum.addAll(result);
						adapter_forum.notifyItemRangeInserted(data_forum.size()
								- result.size() + 1, result.size());
						rcv_forum.stopLoadMore();
					}

				}

			}

		}
	}

	/**
	 * Converts a dp value to pixels using the display density.
	 */
	public static final int dp2px(Context context, float dpValue) {
		// Rounds to the nearest pixel for positive values: 10dp at density 1.5 gives 15 + 0.5 =
		// 15.5, truncated to 15, and at density 2 gives 20.5, truncated to 20.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
