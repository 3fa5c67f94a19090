/*
 * Shows a paged list of on-demand items and opens a user's videos when a row is tapped. Each
 * initRooms task fetches one page with getVodRooms in the background and merges it into the shared
 * data array behind MyRefreshLoadRecyclerViewAdapter. Pull-to-refresh and load-more start new
 * tasks. A tap on position 1 opens search; any other tap first needs a login, then opens
 * ActivityVODS for the user_id of the row two positions earlier in data.
 */
package com.jalsalio.pinghua.live.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.live.activity.ActivitySearch;
import com.jalsalio.pinghua.live.activity.ActivityVODS;
import com.jalsalio.pinghua.live.adapter.MyRefreshLoadRecyclerViewAdapter;
import com.jalsalio.pinghua.live.fragment.base.BaseViewPageFragment;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.widget.recyclerview.VerticalRefreshLoadRecyclerView;

/**
 * 点播列表
 */
public class FragmentRoomListVOD extends BaseViewPageFragment {
    private VerticalRefreshLoadRecyclerView alxRecyclerView;
    private MyRefreshLoadRecyclerViewAdapter adapter;
    private ProgressBar pb;

    /**
     * Next page to request: INIT and REFRESH reset it to 0, and each task advances it by one
     * whether or not the request succeeds.
     */
    private int pageNumber;

    private Context context;
    private static final String INIT = "InitListView";
    private static final String LOAD = "LoadListView";
    private static final String REFRESH = "RefreshListView";

    /**
     * The array the adapter was built with; REFRESH refills it in place and LOAD appends to it.
     */
    private JSONArray data;


    public FragmentRoomListVOD() {
    }

    /**
     * The no-argument constructor leaves context null, and initView then takes it from the
     * inflater.
     */
    public FragmentRoomListVOD(Context context) {
        this.context = context;
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {
            context = inflater.getContext();
        }
        this.view = inflater.inflate(R.layout.fragment_roomlist_vod, container, false);
        alxRecyclerView = (VerticalRefreshLoadRecyclerView) view.findViewById(R.id.alx_recyclerView);
        pb = (ProgressBar) view.findViewById(R.id.forumDisplayProgressBar);
    }


    @Override
    public void initData() {
        // 后台线程初始化及全部刷新RecyclerView
        new initRooms(INIT).execute();
    }


    /**
     * Refresh and load-more each start their own task.
     */
    @Override
    protected void initEvent() {
        /**到底自动加载*/
        alxRecyclerView.setLoadMoreListener(new VerticalRefreshLoadRecyclerView.LoadMoreListener() {
            /**加载对应page的项目处理*/
            public void onLoadMore() {
                new initRooms(LOAD).execute();

            }
        });
        /**手动下拉刷新*/
        alxRecyclerView.setOnRefreshListener(new VerticalRefreshLoadRecyclerView.OnRefreshListener() {
            public void onRefresh() {
                // Load-more is re-enabled here because an empty page turns it off.
                alxRecyclerView.setPullLoadEnable(true);
                new initRooms(REFRESH).execute();
            }
        });
    }


    private class initRooms extends AsyncTask<Void, Void, JSONArray> {
        private String state;

        public initRooms(String state) {
            this.state = state;
        }


        @Override
        protected JSONArray doInBackground(Void... arg0) {
            // INIT and REFRESH start again from page 0, while LOAD continues from the current
            // counter.
            if (state.equals(REFRESH) || state.equals(INIT)) {
                pageNumber = 0;
            }
            JSONArray jsonArray;
            try {
                // The post-increment advances the page counter before the request can fail.
                String res = HttpUtil.getInstance().getVodRooms(pageNumber++, HttpUtil.PAGESIZE);
                JSONObject jsonObject = JSONObject.parseObject(res);
                jsonArray = jsonObject.getJSONArray("result");
            } catch (Exception ex) {
                ex.printStackTrace();
                jsonArray = new JSONArray();
            }
            return jsonArray;
        }

        @Override
        protected void onPostExecute(JSONArray result) {

            pb.setVisibility(View.GONE);
            // An empty page on INIT leaves the adapter null, so the next result with rows builds
            // it as INIT does.
            if (result != null && result.size() > 0) {
                // An empty first page leaves the adapter null, so the next page with rows builds
                // it as INIT does, whatever its state.
                if (state.equals(INIT) || adapter == null) {
                    data = new JSONArray();
                    data.addAll(result);
                    adapter = new MyRefreshLoadRecyclerViewAdapter(data, true, context);
                    adapter.setOnItemClickListener(new myOnRecyclerViewItemClickListener());
                    adapter.setPullLoadMoreEnable(true);
                    alxRecyclerView.setPullLoadEnable(true);
                    alxRecyclerView.setAdapter(adapter);
                    alxRecyclerView.scrollToPosition(2);
                    if (state.equals(REFRESH)) {
                        alxRecyclerView.stopRefresh();
                    }
                } else if (state.equals(REFRESH)) {
                    // Refilled in place so the adapter keeps reading the same array.
                    data.clear();
                    data.addAll(result);
                    adapter.notifyDataSetChanged();
                    alxRecyclerView.stopRefresh();
                } else if (state.equals(LOAD)) {
                    data.addAll(result);
                    // The appended rows start after the two leading positions.
                    adapter.notifyItemRangeInserted(data.size() - result.size() + 1 + 1, result.size());
                    alxRecyclerView.stopLoadMore();
                }
            } else {
                // An empty or failed page turns off load-more until the next pull-to-refresh. A
                // refresh still has to end its refresh state.
                alxRecyclerView.setPullLoadEnable(false);
                alxRecyclerView.stopLoadMore();
                if (state.equals(REFRESH)) {
                    alxRecyclerView.stopRefresh();
                }
            }
        }
    }

    /**
     * 点击监听
     */
    private class myOnRecyclerViewItemClickListener implements MyRefreshLoadRecyclerViewAdapter.RecyclerViewOnItemClickListener {

        @Override
        public void onItemClick(View view, int position) {

            // Position 1 opens search with the VOD tag; every other position takes the else
            // branch.
            if (position == 1) {
                Intent intent = new Intent();
                intent.setClass(context, ActivitySearch.class);
                intent.putExtra("tag", ActivitySearch.VOD);
                startActivity(intent);
            } else {

                // A user who is not logged in is sent to the login page instead.
                if (!HttpUtil.getInstance().isLogin()) {
                    context.startActivity(new Intent(context, LoginPage.class));
                } else {
                    // Adapter positions run two ahead of data indexes, so position 3 reads
                    // data[1].
                    String userId = data.getJSONObject(position - 1 - 1).getString("user_id");
                    Intent intent = new Intent(context, ActivityVODS.class);
                    intent.putExtra("userId", userId);
                    context.startActivity(intent);
                }
            }


        }
    }

}
