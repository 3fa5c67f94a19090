package com.jalsalio.pinghua.base;

import android.content.Intent;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONArray;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.widget.recyclerview.BaseRecyclerViewAdapter;
import com.jalsalio.pinghua.widget.recyclerview.VerticalRefreshLoadRecyclerView;

/**
 * 基本列表Activity：提供下拉刷新、上拉加载的列表和进度条，
 * 数据由子类请求后交给Adapter显示
 */
public abstract class BaseActivity_List extends BaseActivity {

	protected VerticalRefreshLoadRecyclerView rcv;
	protected ProgressBar pb;

	protected BaseRecyclerViewAdapter adapter;

	protected int pageNumber = 0;
	private JSONArray data;

	protected String STATE;

	protected static final String INIT = "InitListView";
	protected static final String REFRESH = "RefreshListView";
	protected static final String LOAD = "LoadListView";

	@Override
	protected int getLayoutId() {
		return R.layout.baseactivity_list;
	}

	@Override
	protected void handleIntent(Intent intent) {
	}

	@Override
	protected void initView() {
		rcv = (VerticalRefreshLoadRecyclerView) findViewById(R.id.alx_recyclerView);
		pb = (ProgressBar) findViewById(R.id.forumDisplayProgressBar);
		// An adapter set before the views exist is kept; otherwise the subclass supplies one.
		if (adapter != null) {
			rcv.setAdapter(adapter);
		} else {
			adapter = getListAdapter();
			rcv.setAdapter(adapter);
		}
	}

	protected abstract BaseRecyclerViewAdapter getListAdapter();

	@Override
	protected void initData() {
		sendRequestData(INIT);
	}

	@Override
	protected void initEvent() {
		rcv.setLoadMoreListener(new VerticalRefreshLoadRecyclerView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				sendRequestData(LOAD);

			}
		});
		rcv.setOnRefreshListener(new VerticalRefreshLoadRecyclerView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting the page first makes the request ask for the first page again;
				// pull-to-load is turned back on because an earlier empty page may have turned it
				// off.
				pageNumber = 0;
				sendRequestData(REFRESH);
				rcv.setPullLoadEnable(true);
			}
		});
	}

	protected void handleRequestData(JSONArray arr,String state){
		// A null array changes nothing, and it does not stop the refresh or load-more indicator
		// either.
		if(arr != null){
			switch(state){
			case INIT:
				data = new JSONArray();
				data.addAll(arr);
				// INIT makes a new array and hands it to the adapter; REFRESH and LOAD then change
				// that same array in place, and REFRESH makes it first if INIT never did.
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				break;
			case REFRESH:
				if(data == null){
					data = new JSONArray();
					adapter.setData(data);
				}
				data.clear();
				data.addAll(arr);
				adapter.notifyDataSetChanged();
				rcv.stopRefresh();
				break;
			case LOAD:
				// An empty page means there is nothing more to load
				if(arr.size()==0){
					rcv.setPullLoadEnable(false);
				}else {

					// Taken before the new items are added, this marks the insert point as the
					// row just after the last item, where the footer stands.
					int positionStart = adapter.getItemCount() - 1;
					data.addAll(arr);
					adapter.notifyItemRangeInserted(positionStart, arr.size());
				}
				rcv.stopLoadMore();
				break;
			}

		}
	}

	protected abstract void sendRequestData(String state);
}
