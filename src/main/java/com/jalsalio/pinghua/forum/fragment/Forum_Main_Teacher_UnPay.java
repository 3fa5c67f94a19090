/*
 * Shows a paged, pull-to-refresh list of unpaid forum topics for the current user, and reloads it
 * when a broadcast arrives. Every load goes through getData with a flag: INIT and REFRESH restart
 * at page 0, LOAD fetches the next page, and the pageNumber field carries the page between calls.
 * Each call merges two background requests, one for a server time read from an HTTP Date header
 * and one for the topic page. The main-thread subscriber stores the time, then builds or updates
 * the shared data array and adapter and stops the matching list indicator. Clicking a row opens
 * either search or a topic's detail screen.
 */
package com.jalsalio.pinghua.forum.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.forum.Forum_Detail;
import com.jalsalio.pinghua.forum.adapter.RecyclerViewAdapter_Unpay_Pay;
import com.jalsalio.pinghua.live.activity.ActivitySearch;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.recyclerview.BaseRecyclerViewAdapter;
import com.jalsalio.pinghua.widget.recyclerview.VerticalRefreshLoadRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.net.URL;
import java.net.URLConnection;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Forum_Main_Teacher_UnPay extends Fragment {
    private static final String TAG = "Forum_Main_Teacher_UnPay";

    // 刷新标识
    private static final String INIT = "InitListView";
    private static final String LOAD = "LoadListView";
    private static final String REFRESH = "RefreshListView";

    /**
     * Topics on screen, in the same array instance that is passed to the adapter. REFRESH and LOAD
     * change it in place before notifying the adapter, so replacing it elsewhere would detach it
     * from the adapter.
     */
    private JSONArray data;
    /**
     * Next page to request. It is set to 0 for INIT and REFRESH and advanced as each request is
     * made, so INIT asks for page 0 and leaves 1 for the first LOAD.
     */
    private int pageNumber = 0;

    private VerticalRefreshLoadRecyclerView rcv;
    private RecyclerViewAdapter_Unpay_Pay adapter;

    private ProgressBar pb;

    /**
     * Broadcasting this action makes the receiver below reload the list as INIT, which rebuilds
     * the adapter from page 0.
     */
    public static final String UNPAY_TOPIC_LIST_REFRESH = "com.jalsalio.pinghua.unpaytopiclist.refresh";
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getData(INIT);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_main_teacher_lv, container, false);
        rcv = (VerticalRefreshLoadRecyclerView) view.findViewById(R.id.rcv);
        pb = (ProgressBar) view.findViewById(R.id.forumDisplayProgressBar);

        IntentFilter filter = new IntentFilter();
        filter.addAction(UNPAY_TOPIC_LIST_REFRESH);
        // Unregistered in onDestroy; while registered, each UNPAY_TOPIC_LIST_REFRESH broadcast
        // triggers getData(INIT).
        getActivity().registerReceiver(receiver, filter);

        // 上拉加载
        rcv.setLoadMoreListener(new VerticalRefreshLoadRecyclerView.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                getData(LOAD);
            }
        });
        // 下拉刷新
        rcv.setOnRefreshListener(new VerticalRefreshLoadRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An empty page turns pull-to-load off in the subscriber, so a refresh turns it
                // back on before reloading from page 0.
                rcv.setPullLoadEnable(true);
                getData(REFRESH);
            }
        });

        getData(INIT);
        return view;
    }

    private void getData(final String flag) {
        Observable<String> sendconnectTime = Observable
                .create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        try {
                            // The connection is opened only to read the response Date header.
                            // getDate gives milliseconds since the epoch, or 0 when the header is
                            // absent, and the value is sent on as a decimal string; any failure
                            // sends an empty string instead.
                            URL url = new URL("http://www.baidu.com");
                            URLConnection uc = url.openConnection();
                            uc.connect();
                            long ld = uc.getDate();
                            subscriber.onNext(ld + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            subscriber.onNext("");
                        }
                    }
                });
        sendconnectTime.subscribeOn(Schedulers.newThread());

        Observable<JSONArray> sendTopicInfo = Observable
                .create(new Observable.OnSubscribe<JSONArray>() {
                    @Override
                    public void call(Subscriber<? super JSONArray> subscriber) {
                        if (flag.equals(REFRESH) || flag.equals(INIT))
                            pageNumber = 0;
                        try {
                            // pageNumber++ passes the current page and advances the counter before
                            // the response is read, so the counter moves on even when the request
                            // then throws.
                            String response = HttpUtil.getInstance().getNoPayForum(
                                    pageNumber++, MyPreferences.getUserId(getActivity()));

                            JSONObject temp = JSON.parseObject(response).getJSONObject("result");
                            JSONArray arr;
                            // With no result object nothing is emitted from this source. A missing
                            // content list emits null, which onNext ignores because null is not a
                            // JSONArray.
                            if (temp != null) {
                                arr = temp.getJSONArray("content");
                                subscriber.onNext(arr);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Any failure, including unparsable JSON, emits an empty array, which
                            // the subscriber handles as the end of the list.
                            subscriber.onNext(new JSONArray());
                        }
                    }
                });
        sendTopicInfo.subscribeOn(Schedulers.newThread());

        // Both sources run off the main thread and their items are delivered on it. onNext tells
        // them apart by type: a String is the time and a JSONArray is the page.
        Observable.merge(sendconnectTime, sendTopicInfo).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    // Keeps the time string so it can be handed to the adapter when the page
                    // arrives; it is still null if the page is delivered first.
                    private String connectTime;
                    private JSONArray result;

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        // Any item, whether time or page, ends the initial loading state.
                        pb.setVisibility(View.GONE);
                        if (o instanceof String) {
                            connectTime = (String) o;
                        } else if (o instanceof JSONArray) {
                            result = (JSONArray) o;
                            if (result != null && result.size() > 0) {
                                // INIT creates the adapter; REFRESH and LOAD create it too while
                                // no earlier non-empty INIT has done so.
                                if (flag.equals(INIT) || adapter == null) {
                                    data = new JSONArray();
                                    data.addAll(result);
                                    adapter = new RecyclerViewAdapter_Unpay_Pay(data, getActivity());
                                    adapter.setConnectTime(connectTime);
                                    adapter.setOnItemClickListener(new myOnRecyclerViewItemClickListener());
                                    adapter.setPullLoadMoreEnable(true);
                                    rcv.setPullLoadEnable(true);
                                    rcv.setAdapter(adapter);
                                    rcv.scrollToPosition(2);
                                    // When the adapter is created during a REFRESH or LOAD, the
                                    // branches below are skipped, so that action's indicator is
                                    // stopped here.
                                    if (flag.equals(REFRESH))
                                        rcv.stopRefresh();
                                    else if (flag.equals(LOAD))
                                        rcv.stopLoadMore();
                                } else if (flag.equals(REFRESH)) {
                                    // Replaces the contents in place and keeps the existing
                                    // adapter.
                                    data.clear();
                                    data.addAll(result);
                                    adapter.setConnectTime(connectTime);
                                    adapter.notifyDataSetChanged();
                                    rcv.stopRefresh();
                                } else if (flag.equals(LOAD)) {
                                    data.addAll(result);
                                    adapter.setConnectTime(connectTime);
                                    // Example: with 10 topics already present and 10 more added,
                                    // data.size() is 20 and the insert position is 20 - 10 + 2 =
                                    // 12, the first new topic counted after the two leading rows;
                                    // the whole page is notified as one inserted range.
                                    adapter.notifyItemRangeInserted(data.size() - result.size() + 1
                                            + 1, result.size());
                                    rcv.stopLoadMore();
                                }
                            } else {
                                // An empty page also ends the pull-to-refresh case, stopping
                                // its indicator.
                                rcv.setPullLoadEnable(false);
                                rcv.stopLoadMore();
                                if (flag.equals(REFRESH))
                                    rcv.stopRefresh();
                            }

                        }
                    }
                });
    }

    private class myOnRecyclerViewItemClickListener implements
            BaseRecyclerViewAdapter.BaseRecyclerViewOnItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            // Position 1 opens the search screen with the unpaid-forum tag. Any other position is
            // looked up through adapter.getItem, and its topic JSON is sent to the detail screen
            // as a string.
            if (position == 1) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActivitySearch.class);
                intent.putExtra("tag", ActivitySearch.FORUM_UNPAY);
                startActivity(intent);
            } else {
                // 跳转到帖子界面
                JSONObject obj = adapter.getItem(position);
                Intent intent = new Intent(getActivity(),
                        Forum_Detail.class);
                intent.putExtra("topic", obj.toString());
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics time recorded under TAG covers only
        // the period the fragment is resumed.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }
}
