/*
 * Shows one horizontal, paged list of forum topics for the logged-in user, with the tab title
 * choosing between the unreplied and replied queries. newInstance stores the title in the
 * fragment's arguments, and onCreate reads it back. onCreateView either sends the user to the
 * login page or wires refresh and load-more and starts the first load. The initRooms task moves
 * pageNumber on off the main thread and merges each page into the shared data array the adapter
 * shows, and tapping an item opens the topic detail screen.
 */
package com.jalsalio.pinghua.newpersonal.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.forum.Forum_Detail_Pay;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.newpersonal.MyPersonal;
import com.jalsalio.pinghua.newpersonal.adapter.AdapterHorizontalPageItem;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.recyclerview.BaseRecyclerViewAdapter;
import com.jalsalio.pinghua.widget.recyclerview.HorizontalRefreshLoadRecyclerView;

public class TabFragmentHorizontal extends Fragment {

	private static final String INIT = "InitListView";
	private static final String REFRESH = "RefreshListView";
	private static final String LOAD = "LoadListView";
	/**
	 * Argument key under which newInstance stores the tab title.
	 */
	public static final String TITLE = "title";

	/**
	 * Kept as is when no arguments were set; a title matching neither query constant makes every
	 * load come back empty.
	 */
	private String mTitle = "Defaut Value";

	private int pageNumber = 0;

	private HorizontalRefreshLoadRecyclerView rcv;

	private AdapterHorizontalPageItem adapter;

	private JSONArray data;

	public static TabFragmentHorizontal newInstance(String title) {
		TabFragmentHorizontal tabFragment = new TabFragmentHorizontal();
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		tabFragment.setArguments(bundle);
		return tabFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mTitle = getArguments().getString(TITLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = mInflater.inflate(R.layout.fragment_tab_expert, container,
				false);

		rcv = (HorizontalRefreshLoadRecyclerView) view
				.findViewById(R.id.id_stickynavlayout_innerscrollview);
		// Without a login the login page opens, and the list gets no adapter, no listeners and no
		// load.
		if (!HttpUtil.getInstance().isLogin()) {
			startActivity(new Intent(getActivity(), LoginPage.class));
		} else {
			rcv.setLoadMoreListener(new HorizontalRefreshLoadRecyclerView.LoadMoreListener() {
				@Override
				public void onLoadMore() {
					new initRooms(LOAD).execute();
				}
			});
			rcv.setOnRefreshListener(new HorizontalRefreshLoadRecyclerView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					rcv.setPullLoadEnable(true);
					new initRooms(REFRESH).execute();
				}
			});
			rcv.setItemAnimator(new DefaultItemAnimator());

			new initRooms(INIT).execute();
		}

		return view;
	}

	private class initRooms extends AsyncTask<Void, Void, JSONArray> {

		private String state;

		public initRooms(String state) {
			this.state = state;
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			// INIT and REFRESH restart at page 0, while LOAD keeps the counter the previous
			// request advanced, so the first load-more asks for page 1.
			if (state.equals(REFRESH) || state.equals(INIT)) {
				pageNumber = 0;
			}
			try {
				// If the title matches neither constant, re stays empty, no request is sent, and
				// parsing ends in the catch, giving an empty page.
				String re = "";
				if (mTitle.equals(MyPersonal.UNREPLAYFORUM)) {
					// The user id is read from preferences on every request, and the page counter
					// is post-incremented as an argument, so it advances even if the call fails.
					re = HttpUtil.getInstance().getExpertUnreplayForum(
							MyPreferences.getUserId(getActivity()),
							pageNumber++);
				} else if (mTitle.equals(MyPersonal.REPLAYFORUM)) {
					re = HttpUtil.getInstance().getExpertReplayedForum(
							MyPreferences.getUserId(getActivity()),
							pageNumber++);
				}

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
					data = new JSONArray();
					data.addAll(result);
					adapter = new AdapterHorizontalPageItem(data, getActivity(),
							mTitle);
					rcv.setAdapter(adapter);

					// INIT turns load-more on explicitly, so paging works before any refresh has
					// happened.
					rcv.setPullLoadEnable(true);

					adapter.setOnItemClickListener(new myOnRecyclerViewItemClickListener());
				} else if (state.equals(REFRESH)) {
					data.clear();
					data.addAll(result);
					adapter.notifyDataSetChanged();
					rcv.stopRefresh();

				} else if (state.equals(LOAD)) {
					// An empty page stops further load-more until a refresh re-enables it.
					if (result.size() == 0) {
						rcv.setPullLoadEnable(false);
						rcv.stopLoadMore();
					} else {
						data.addAll(result);
						// The offset of one matches the header row ahead of the data; with 8 items
						// after adding 4 new, 4 rows from index 5 are notified.
						adapter.notifyItemRangeInserted(data.size()
								- result.size() + 1, result.size());
						rcv.stopLoadMore();
					}

				}

			}

		}
	}

	private class myOnRecyclerViewItemClickListener implements
			BaseRecyclerViewAdapter.BaseRecyclerViewOnItemClickListener {
		@Override
		public void onItemClick(View view, int position) {
			// The position goes straight to adapter.getItem, and type 1 is added to the item's
			// JSON before it is sent as the topic extra to Forum_Detail_Pay.
			JSONObject obj = adapter.getItem(position);

			Intent intent = new Intent(getActivity(), Forum_Detail_Pay.class);
			obj.put("type", 1);
			intent.putExtra("topic", obj.toJSONString());
			startActivity(intent);
		}
	}

}
