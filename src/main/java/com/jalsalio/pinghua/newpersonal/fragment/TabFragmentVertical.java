/*
 * Shows one paged, pull-to-refresh list on a personal page, with the title argument choosing which
 * HttpUtil query feeds it: own free forums, own paid forums, own followed or follow lists (user id
 * from MyPreferences), or another user's follow lists or forums (user id from the arguments). Each
 * fetch runs in an initRooms AsyncTask whose state decides what happens to the result: INIT builds
 * the data list and adapter, REFRESH replaces the list, and LOAD appends to it. REFRESH and LOAD
 * rely on the data and adapter that the INIT branch creates. Taps on forum rows open a detail
 * screen, and taps on follow rows do nothing.
 */
package com.jalsalio.pinghua.newpersonal.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.forum.Forum_Detail;
import com.jalsalio.pinghua.forum.Forum_Detail_Pay;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.newpersonal.MyPersonal;
import com.jalsalio.pinghua.newpersonal.OtherPersonal;
import com.jalsalio.pinghua.newpersonal.adapter.AdapterVerticalPageItem;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.recyclerview.BaseRecyclerViewAdapter;
import com.jalsalio.pinghua.widget.recyclerview.VerticalRefreshLoadRecyclerView;

public class TabFragmentVertical extends Fragment {
    /**
     * Replaced by the TITLE argument in onCreate and compared with equals against the MyPersonal
     * and OtherPersonal constants, both to pick the request and to pick what a tap does; if no
     * constant matches, no request branch runs and the response string stays empty.
     */
    private String mTitle = "Defaut Value";
    public static final String TITLE = "title";

    private VerticalRefreshLoadRecyclerView rcv;
    private AdapterVerticalPageItem adapter;//每一页recyclerview的适配器
    private ProgressBar pb;//load图标
    /**
     * The adapter gets this same instance, so the REFRESH and LOAD branches change it in place and
     * then notify the adapter instead of building a new one.
     */
    private JSONArray data;
    /**
     * Holds the next page to request, and each request post-increments it: INIT requests page 0
     * and leaves 1, a LOAD then requests 1 and leaves 2, and a REFRESH resets it and requests 0
     * again; it is changed on the AsyncTask background thread.
     */
    private int pageNumber=0;//每一页recyclerview的页码
    /**
     * The three state tags are matched with equals inside initRooms, both before and after the
     * request.
     */
    private static final String REFRESH = "RefreshListView";
    private static final String INIT = "InitListView";
    private static final String LOAD = "LoadListView";

    public static final String ID = "userId";


    /**
     * Read only by the OtherPersonal tabs; the MyPersonal tabs take the id from MyPreferences
     * instead.
     */
    private int userId;


    /**
     * Keeps both values in the arguments Bundle, which the framework restores when it recreates
     * the fragment, rather than in fields.
     */
    public static TabFragmentVertical newInstance(String title,int userId) {
        TabFragmentVertical tabFragment = new TabFragmentVertical();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putInt(ID,userId);
        tabFragment.setArguments(bundle);
        return tabFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mTitle keeps its default and userId stays 0.
        if (getArguments() != null) {
            mTitle = getArguments().getString(TITLE);
            userId = getArguments().getInt(ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
          rcv = (VerticalRefreshLoadRecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
            pb = (ProgressBar) view.findViewById(R.id.forumDisplayProgressBar);
            // When not logged in, it opens LoginPage and sets no listeners and starts no load, so
            // the list stays empty.
            if (!HttpUtil.getInstance().isLogin()) {
                startActivity(new Intent(getActivity(), LoginPage.class));
            } else {
                    rcv.setLoadMoreListener(new VerticalRefreshLoadRecyclerView.LoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            new initRooms(LOAD).execute();
                        }
                    });
                    rcv.setOnRefreshListener(new VerticalRefreshLoadRecyclerView.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // Turns load-more back on, because a LOAD that returned an empty page
                            // turned it off; the refresh starts again from page 0.
                            rcv.setPullLoadEnable(true);
                            new initRooms(REFRESH).execute();
                        }
                    });
                    rcv.setItemAnimator(new DefaultItemAnimator());//设置item增加/移除时候的动画
                    new initRooms(INIT).execute();
            }


        return view;
    }

    /**
     * 下拉刷新上拉加载类型 REFRESH下拉刷新，LOAD上拉加载
     */

    private class initRooms extends AsyncTask<Void, Void, JSONArray> {
        /**
         * One of REFRESH, INIT or LOAD, fixed for this task's whole run.
         */
        private String state;
        public initRooms(String type) {
            state = type;
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            // INIT and REFRESH always fetch page 0, while LOAD goes on from wherever the last
            // request left pageNumber.
            if (state.equals(REFRESH) || state.equals(INIT))
                pageNumber = 0;
            try {
                String re = "";
                if(mTitle.equals(MyPersonal.FREEFORUM)) {
                    re = HttpUtil.getInstance().getMyFreeForum(MyPreferences.getUserId(getActivity()), (pageNumber++));
                }
                else
                if(mTitle.equals(MyPersonal.PAYFORUM)) {
                    re = HttpUtil.getInstance().getMyPayForum(MyPreferences.getUserId(getActivity()), (pageNumber++));
                } else
                if(mTitle.equals(MyPersonal.GUANZHU)){
                    re = HttpUtil.getInstance().getMyFollowed(MyPreferences.getUserId(getActivity()), (pageNumber++));
                } else
                if(mTitle.equals(MyPersonal.FENSI)){
                    re = HttpUtil.getInstance().getMyFollow(MyPreferences.getUserId(getActivity()), (pageNumber++));
                } else if(mTitle.equals(OtherPersonal.FENSI)){
                    re = HttpUtil.getInstance().getMyFollow(userId, (pageNumber++));
                }else if(mTitle.equals(OtherPersonal.GUANZHU)){
                    re = HttpUtil.getInstance().getMyFollowed(userId, (pageNumber++));
                } else if(mTitle.equals(OtherPersonal.FORUM)){
                    re = HttpUtil.getInstance().getHerForum(userId, (pageNumber++));

                }
                // The response is expected as {"result":{"content":[...]}}; a missing level or any
                // exception ends in an empty array, which the LOAD branch treats as the end of the
                // list.
                JSONObject obj = JSON.parseObject(re);
                if (obj != null) {
                    JSONObject temp = obj.getJSONObject("result");
                    if (temp != null)
                        return temp.getJSONArray("content");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return new JSONArray();
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            // Hides the spinner after every fetch, whatever its state or outcome.
            pb.setVisibility(View.GONE);
            if (result != null) {
                if (state.equals(INIT)) {//是第一次加载  那么设置默认参数
                    data = new JSONArray();
                    data.addAll(result);
                    // The adapter also gets mTitle, the same key that chose the request.
                    adapter = new AdapterVerticalPageItem(data, getActivity(),mTitle);//获取适配器
                    adapter.setOnItemClickListener(new myOnRecyclerViewItemClickListener());
                    rcv.setPullLoadEnable(true);
                    rcv.setAdapter(adapter);//设置适配器
                } else if (state.equals(REFRESH)) {//刷新操作
                    // Clears and refills the existing list so that the adapter's reference stays
                    // valid.
                    data.clear();
                    data.addAll(result);
                    adapter.notifyDataSetChanged();
                    rcv.stopRefresh();
                } else if (state.equals(LOAD)) {//加载更多数据 显示
                    // An empty page turns load-more off until the next refresh turns it back on.
                    if (result.size() == 0) {
                        rcv.setPullLoadEnable(false);
                        rcv.stopLoadMore();
                    } else {
                        data.addAll(result);
                        // Example: 10 items plus 5 loaded gives data.size() 15 and notifies
                        // 5 insertions starting at position 11, the first new item's row after the
                        // header.
                        adapter.notifyItemRangeInserted(data.size() - result.size() + 1, result.size());
                        rcv.stopLoadMore();
                    }
                }
            }
        }

    }
    /**
     * Works out what a tap does from mTitle and the tapped item's JSON, which it passes on to the
     * detail screen as the "topic" extra string.
     */
    private class myOnRecyclerViewItemClickListener implements BaseRecyclerViewAdapter.BaseRecyclerViewOnItemClickListener {        //实现自定义的点击接口
        @Override
        public void onItemClick(View view, int position) {
            // Rows in follow and fan lists ignore taps.
            if(mTitle.equals(MyPersonal.GUANZHU) || mTitle.equals(MyPersonal.FENSI)||mTitle.equals(OtherPersonal.GUANZHU) || mTitle.equals(OtherPersonal.FENSI)) {

            } else

            if(mTitle.equals(MyPersonal.FREEFORUM)){
                JSONObject obj = adapter.getItem(position);
                Intent intent = new Intent(getActivity(), Forum_Detail.class);
                intent.putExtra("topic",obj.toString());
                startActivity(intent);
            } else if(mTitle.equals(MyPersonal.PAYFORUM)){
                JSONObject obj = adapter.getItem(position);
                Intent intent = new Intent(getActivity(), Forum_Detail_Pay.class);
                intent.putExtra("topic",obj.toString());
                // "imageurl" is added only when imagePath has at least one entry, and
                // HttpUtil.getImageUrl turns the first entry into the full URL.
                if(obj.getJSONArray("imagePath")!=null&&obj.getJSONArray("imagePath").size()>0) {
                    intent.putExtra("imageurl", HttpUtil.getInstance().getImageUrl(obj.getJSONArray("imagePath").getString(0)));
                }
                startActivity(intent);

            } else if(mTitle.equals(OtherPersonal.FORUM))
            {
                JSONObject obj = adapter.getItem(position);
                // TextUtils.isEmpty is true for a missing or empty tradeNo, and such posts open
                // the free detail screen; any other value opens the paid screen.
                if(TextUtils.isEmpty(obj.getString("tradeNo"))){
                    Intent intent = new Intent(getActivity(), Forum_Detail.class);
                    intent.putExtra("topic", obj.toString());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), Forum_Detail_Pay.class);
                    intent.putExtra("topic",obj.toString());
                    if(obj.getJSONArray("imagePath")!=null&&obj.getJSONArray("imagePath").size()>0) {
                        intent.putExtra("imageurl", HttpUtil.getInstance().getImageUrl(obj.getJSONArray("imagePath").getString(0)));
                    }
                    startActivity(intent);
                }
            }
        }

    }

}
