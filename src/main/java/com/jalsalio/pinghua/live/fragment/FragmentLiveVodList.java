/*
 * Shows a list of live rooms and recorded (vod) rooms, fetched over the network or, when offline,
 * read back from an ACache. onCreateView binds the views, loads the first data and then wires
 * pull-to-refresh and load-more, and all three paths call getData with a tag. The tag decides
 * whether getData builds the adapter, replaces its data or only ends the load-more gesture.
 * Online, two requests are merged onto a background thread, and their results are delivered on the
 * main thread, cached and applied once both have arrived.
 */
package com.jalsalio.pinghua.live.fragment;

import android.app.Fragment;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.live.adapter.RecyclerViewAdapter_LiveVodRoomsList;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.ACache;
import com.jalsalio.pinghua.widget.recyclerview.VerticalRefreshLoadRecyclerView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentLiveVodList extends Fragment{
    /**
     * Tags passed to getData: INIT builds the adapter, REFRESH replaces the list contents, and
     * LOAD only ends the load-more state.
     */
    private static final String INIT = "InitListView";
    private static final String REFRESH = "RefreshListView";
    private static final String LOAD = "LoadListView";
    private ACache mCache;
    /**
     * Arrays the adapter is built with; they stay null until a fetch or cache read yields both
     * lists, and afterwards a refresh refills these same objects.
     */
    private JSONArray dataLive;
    private JSONArray dataVod;
    private RecyclerViewAdapter_LiveVodRoomsList adapter;
    private ProgressBar pb;

    private VerticalRefreshLoadRecyclerView alxRecyclerView;   //带加载的刷新列表控件

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_vod_roomslist,container,false);   //填充视图
        // initView must run before initData because getData, started from initData, uses pb and
        // alxRecyclerView; listeners are attached last, so mCache is already set when a refresh or
        // load callback fires.
        initView(view);
        initData();

        initEvent();
        return view;
    }


    private void initView(View view) {

        //布局初始化
        alxRecyclerView = (VerticalRefreshLoadRecyclerView)view.findViewById(R.id.alx_recyclerView);
        pb = (ProgressBar)view.findViewById(R.id.forumDisplayProgressBar);

    }

    private void initData() {
        //初始化数据
        mCache = ACache.get(getActivity());    //初始化缓存
        getData(INIT);
    }

    private void initEvent() {
        //列表刷新加载事件的响应
        alxRecyclerView.setOnRefreshListener(new VerticalRefreshLoadRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //执行下列操作
                getData(REFRESH);
            }
        });

        alxRecyclerView.setLoadMoreListener(new VerticalRefreshLoadRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                //执行下列操作
                getData(LOAD);
            }
        });
    }

    private void getData(final String tag){
        boolean isNetwork = false;
        // Counts as online only when an active network reports both isConnected and state
        // CONNECTED; a null ConnectivityManager or no active network falls back to the cache.
        ConnectivityManager connectivity = (ConnectivityManager)getActivity().getSystemService("connectivity");
        if(connectivity != null){
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if(info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED){
                isNetwork = true;
            }
        }
        if(isNetwork){
            //获取直播间数据，创建Observable对象
            Observable<JSONArray> sendLiveRoomsList = Observable.create(
                    new Observable.OnSubscribe<JSONArray>() {
                        @Override
                        public void call(Subscriber<? super JSONArray> subscriber) {
                            try{
                                // Requests live rooms with arguments 0 and 7 and emits the
                                // "result" array; any exception from the request or the parsing
                                // emits an empty array instead, so this source still sends one
                                // value.
                                String res = HttpUtil.getInstance().getLiveRooms(0,7);
                                JSONObject json = JSONObject.parseObject(res);
                                JSONArray arr = json.getJSONArray("result");
                                subscriber.onNext(arr);  //传递数据


                            }catch (Exception e){ //解析异常
                                e.printStackTrace();
                                subscriber.onNext(new JSONArray()); //传递空数据

                            }
                        }
                    }
            );
            sendLiveRoomsList.subscribeOn(Schedulers.newThread());

            //获取录播室数据，创建Observable对象
            Observable<JSONArray> sendVodRoomsList = Observable.create(
                    new Observable.OnSubscribe<JSONArray>() {
                        @Override
                        public void call(Subscriber<? super JSONArray> subscriber) {
                            try{
                                // Works like the live source but calls getVodRooms(0,4); the
                                // empty-array fallback keeps the emission count at two even when a
                                // request fails.
                                String res = HttpUtil.getInstance().getVodRooms(0,4);
                                JSONObject json = JSONObject.parseObject(res);
                                JSONArray arr = json.getJSONArray("result");
                                subscriber.onNext(arr);  //传递数据


                            }catch (Exception e){ //解析异常
                                e.printStackTrace();
                                subscriber.onNext(new JSONArray()); //传递空数据

                            }
                        }
                    }
            );
            sendVodRoomsList.subscribeOn(Schedulers.newThread());
            // Subscribed on a new thread and observed on the main thread, so both requests run off
            // the UI thread while onNext runs where the views can be changed.
            Observable.merge(sendLiveRoomsList,sendVodRoomsList)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<JSONArray>() {
                        private JSONArray resultLive;
                        private JSONArray resultVod;
                        // The subscriber tells the two arrays apart only by arrival order, so it
                        // depends on the live source emitting before the vod source; each getData
                        // call creates a new Subscriber, so the count restarts at 0.
                        private int item = 0;    //已收到的结果序号：0为直播，1为录播

                        @Override
                        public void onCompleted() {

                        }
                        @Override
                        public void onError(Throwable e) {

                        }
                        @Override
                        public void onNext(JSONArray arr) {
                            pb.setVisibility(View.GONE);  //隐藏进度条
                            if (item == 0) {
                                resultLive = arr;
                                // Each array is cached as soon as it arrives, so the offline
                                // branch can rebuild the list from the last online fetch.
                                mCache.put("resultLive", resultLive);
                            }
                            else if (item == 1) {
                                resultVod = arr;
                                mCache.put("resultVod", resultVod);

                                // Only the second emission updates the list, and only when neither
                                // array is null; a response whose JSON lacks "result" gives null
                                // here and leaves the list unchanged.
                                if (resultLive != null && resultVod != null) {
                                    // A null dataLive means no adapter exists yet, for example
                                    // when the first load was offline with nothing cached, so a
                                    // later refresh or load builds the adapter here instead of
                                    // updating one that is absent.
                                    if (tag.equals(INIT) || dataLive == null){
                                        dataLive = new JSONArray(); //全局对象，供上下拉刷新用
                                        dataVod = new JSONArray(); //全局对象，供上下拉刷新用
                                        dataLive.addAll(resultLive);
                                        dataVod.addAll(resultVod);
                                        //创建Recyclerviewadapter,封装数据
                                        adapter = new RecyclerViewAdapter_LiveVodRoomsList(dataLive,dataVod,getActivity());
                                        //绑定适配器
                                        alxRecyclerView.setAdapter(adapter);
                                        alxRecyclerView.scrollToPosition(2);
                                        // A refresh that had to build the adapter must still end
                                        // its pull-to-refresh indicator.
                                        if (tag.equals(REFRESH)) alxRecyclerView.stopRefresh();
                                    }else if (tag.equals(REFRESH)){
                                        // The arrays are cleared and refilled in place and
                                        // notifyDataSetChanged follows, so the adapter redraws
                                        // without being recreated.
                                        dataLive.clear();
                                        dataVod.clear();
                                        dataLive.addAll(resultLive);
                                        dataVod.addAll(resultVod);
                                        adapter.notifyDataSetChanged();
                                        alxRecyclerView.stopRefresh();
                                    }else if (tag.equals(LOAD)){ //首页只取固定条数，不再追加
                                        alxRecyclerView.stopLoadMore();
                                    }
                                }
                            }

                            // Counts every emission; any value after the second matches neither
                            // branch.
                            item++;
                        }
                    });
        }else{  //无网络
            //使用缓存数据
            JSONArray resultLive = mCache.getAsJSONArray("resultLive");
            JSONArray resultVod = mCache.getAsJSONArray("resultVod");
            pb.setVisibility(View.GONE);  //隐藏进度条
            if (resultLive != null && resultVod != null) {
                // Handles the same three tags as the online branch, but here only INIT creates the
                // adapter.
                if (tag.equals(INIT)){
                    dataLive = new JSONArray(); //全局对象，供上下拉刷新用
                    dataVod = new JSONArray(); //全局对象，供上下拉刷新用
                    dataLive.addAll(resultLive);
                    dataVod.addAll(resultVod);
                    //创建Recyclerviewadapter,封装数据
                    adapter = new RecyclerViewAdapter_LiveVodRoomsList(dataLive,dataVod,getActivity());
                    //绑定适配器
                    alxRecyclerView.setAdapter(adapter);
                    alxRecyclerView.scrollToPosition(2);
                }else if (tag.equals(REFRESH)){
                    dataLive.clear();
                    dataVod.clear();
                    dataLive.addAll(resultLive);
                    dataVod.addAll(resultVod);
                    adapter.notifyDataSetChanged();
                    alxRecyclerView.stopRefresh();
                }else if (tag.equals(LOAD)){
                    alxRecyclerView.stopLoadMore();
                }
            }
        }
    }
}
