/*
 * Shows the user's paid topics in a RecyclerView with pull-to-refresh and load-more, and tags each
 * fetch as INIT, REFRESH or LOAD. getData merges two sources: one emits a server time string,
 * empty on failure, and one emits a page of topics. Both are handled on the main thread, where the
 * time is kept for the adapter and the tag decides whether the list is rebuilt, replaced or
 * appended. A PAY_TOPIC_LIST_REFRESH broadcast and a RESULT_OK return both reload with INIT.
 */
package com.jalsalio.pinghua.forum.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.forum.Forum_Detail_Pay;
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

public class Forum_Main_Teacher_Pay extends Fragment{

	private static final String TAG = "Forum_Main_Teacher_Pay";
    private static final String INIT = "InitListView";
    private static final String REFRESH = "RefreshListView";
    private static final String LOAD = "LoadListView";
    private VerticalRefreshLoadRecyclerView rcv;
    private RecyclerViewAdapter_Unpay_Pay adapter;

    /**
     * Next page to request: reset to 0 for INIT and REFRESH, and advanced after each request.
     */
    private int pageNumber = 0;
    private JSONArray data = null;

    private ProgressBar pb;
    
    public static final String PAY_TOPIC_LIST_REFRESH = "com.jalsalio.pinghua.paytopiclist.refresh"; 

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        View view = inflater.inflate(R.layout.forum_main_teacher_lv,
                container, false);

        rcv = (VerticalRefreshLoadRecyclerView) view.findViewById(R.id.rcv);
        pb = (ProgressBar) view.findViewById(R.id.forumDisplayProgressBar);

        //进行广播注册
        IntentFilter filter =new IntentFilter();
        filter.addAction(PAY_TOPIC_LIST_REFRESH);
        getActivity().registerReceiver(receiver, filter);


        rcv.setLoadMoreListener(new VerticalRefreshLoadRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                getData(LOAD);
            }
        });
        rcv.setOnRefreshListener(new VerticalRefreshLoadRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-enables load-more, because a page with no rows turns it off in the handler.
                rcv.setPullLoadEnable(true);
                getData(REFRESH);
            }
        });

        getData(INIT);

        return view;
    }
    


/**
 * The tag decides both whether paging restarts and how the returned page is merged into the list.
 */
private void getData(final String tag) {
	
	
	 // Fetches the current time from the Date header of a remote server
	 Observable<String> sendconnectTime = Observable.create(
	            new Observable.OnSubscribe<String>() {
	                @Override
	                public void call(Subscriber<? super String> subscriber) {
	                    Log.d("tag", "send1线程：" + Thread.currentThread().getId());
	                    URL url;
						try {
							url = new URL("http://www.baidu.com");
							URLConnection uc=url.openConnection();  
			                uc.connect();
			                // getDate gives milliseconds since the epoch, or 0 when the header is
			                // absent, and the value is emitted as a decimal string. Any exception
			                // emits an empty string instead.
			                long ld=uc.getDate();
			                subscriber.onNext(""+ld);
		                   
						} catch (Exception e) {
							e.printStackTrace();
							subscriber.onNext("");
						}  
	                    
	                    
	                }
	            }
	    );
	 sendconnectTime.subscribeOn(Schedulers.newThread());
	    
	 Observable<JSONArray> sendTopicInfo = Observable.create(
	            new Observable.OnSubscribe<JSONArray>() {
	                @Override
	                public void call(Subscriber<? super JSONArray> subscriber) {
	                    Log.d("tag", "send2线程：" + Thread.currentThread().getId());
	                    
	                    // Only LOAD keeps the counter, so it continues from the page after the
	                    // last one fetched.
	                    if (tag.equals(REFRESH) || tag.equals(INIT)) {
	                        pageNumber = 0;
	                    }
	                  
	                    try {
	                        HttpUtil instance = HttpUtil.getInstance();
	                        // Requests the current page and then advances the counter. For
	                        // example, INIT asks for page 0 and the following load-more asks for
	                        // page 1.
	                        String re = instance.queryAllKindOfPayingTopic(
	                        		MyPreferences.getUserId(getActivity()),
	                                pageNumber++);
	                        JSONObject temp = JSON.parseObject(re).getJSONObject("result");
	                        if (temp != null) {
	                            JSONArray arr = temp.getJSONArray("content");
	                            subscriber.onNext(arr);
	                           
	                        }
	                    } catch (Exception ex) {
	                        ex.printStackTrace();
	                        // An exception emits an empty array, which the handler treats as no
	                        // more data.
	                        subscriber.onNext(new JSONArray());
	                    }
	                }
	            }
	    );
	 sendTopicInfo.subscribeOn(Schedulers.newThread());
    
	    
	// Values from both sources arrive in one stream on the main thread, and the handler tells them
	// apart by type.
	Observable.merge(sendconnectTime,sendTopicInfo)
	.subscribeOn(Schedulers.newThread())
	.observeOn(AndroidSchedulers.mainThread())
	.subscribe(new Subscriber<Object>() {
		JSONArray result;
		// Holds the last time string received. It stays null until one arrives and is handed to
		// the adapter whenever rows change.
		private String connectTime;
	  
		@Override
		public void onCompleted() {
	  
		}
	
		@Override
		public void onError(Throwable e) {
	}
	
	@Override
	public void onNext(Object o) {
		Log.d("tag", "接受源线程：" + Thread.currentThread().getId());
		
		// Hidden on the first value of either kind.
		pb.setVisibility(View.GONE);
		
		if(o instanceof String){
			 connectTime = (String)o;
		}else if(o instanceof JSONArray){
			 result = (JSONArray) o;
			if (result != null && result.size() > 0) {
				// A null adapter means no list has been built yet, so a REFRESH or LOAD before
				// that point also builds one.
				if (tag.equals(INIT) || adapter == null) {
					data = new JSONArray();
					data.addAll(result);
					adapter = new RecyclerViewAdapter_Unpay_Pay(
							data, getActivity());
					
					adapter.setConnectTime(connectTime);
					adapter.setOnItemClickListener(new myOnRecyclerViewItemClickListener());
					adapter.setPullLoadMoreEnable(true);
					rcv.setPullLoadEnable(true);
					rcv.setAdapter(adapter);
					rcv.scrollToPosition(2);
					if (tag.equals(REFRESH)) {
						rcv.stopRefresh();
					} else if (tag.equals(LOAD)) {
						rcv.stopLoadMore();
					}
					
				} else if (tag.equals(REFRESH)) {
					
					// REFRESH clears and refills the same array the adapter holds, rather than
					// creating a new one.
					data.clear();
					data.addAll(result);
					adapter.setConnectTime(connectTime);
					adapter.notifyDataSetChanged();
					rcv.stopRefresh();
				} else if (tag.equals(LOAD)) {
					
					data.addAll(result);
					adapter.setConnectTime(connectTime);
					// Adapter rows sit two ahead of data indices, so the first new row is the old
					// size plus two. For example, 10 old items and a 10-item page give data.size()
					// 20 and an insert of 10 rows from position 12.
					adapter.notifyItemRangeInserted(
							data.size() - result.size() + 1 + 1, result.size());
					rcv.stopLoadMore();
				}
			} else {
				// An empty page, whether from the server or an error, turns off load-more and
				// stops whichever indicator is running. On INIT the list is left as it was.
				rcv.setPullLoadEnable(false);
				rcv.stopLoadMore();
				if (tag.equals(REFRESH)) {
					rcv.stopRefresh();
				}
			}
		}
		
		
		}
	});
	}

	
	private class myOnRecyclerViewItemClickListener implements
    BaseRecyclerViewAdapter.BaseRecyclerViewOnItemClickListener {


@Override
public void onItemClick(View view, int position) {
    // Position 1 opens the search screen
    if (position == 1) {
        Intent intent = new Intent();
        intent.setClass(getActivity(),
                ActivitySearch.class);
        intent.putExtra("tag", ActivitySearch.FORUM_PAY);
        startActivity(intent);
    } else {

        JSONObject obj = adapter.getItem(position);
        // A type-3 topic opens only if no row from position 2 up to it has type 2; otherwise a
        // warning toast is shown and nothing opens. For example, tapping a type-3 row at 5 while
        // row 3 is type 2 is blocked.
        if (obj.getIntValue("type") == 3) {
            for (int i = 2; i < position; i++) {
                if (adapter.getItem(i).getIntValue("type") == 2) {
                    Toast.makeText(getActivity(),
                            "你还有“我要评”的评画未评！", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            }
        }
        Intent intent = new Intent(getActivity(),
                Forum_Detail_Pay.class);
        intent.putExtra("topic", obj.toString());
        // When the topic has at least one image, the first image path is turned into a full URL
        // and passed along.
        if (obj.getJSONArray("imagePath") != null && obj.getJSONArray("imagePath").size() > 0) {
            intent.putExtra("imageurl", HttpUtil.getInstance()
                    .getImageUrl(
                            obj.getJSONArray("imagePath").getString(
                                    0)));
        }
        // Request code 1; a RESULT_OK return reloads with INIT.
        startActivityForResult(intent, 1);

    }
}
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
super.onActivityResult(requestCode, resultCode, data);
Log.e("onActivityResult", "Forum_Main_Teacher_Pay");
if (resultCode == Activity.RESULT_OK) {
    getData(INIT);
}

}

@Override
public void onResume() {
super.onResume();
// Page analytics start here and end in onPause, so each visible period is counted once.
MobclickAgent.onPageStart("Forum_Main_Teacher_Pay"); // 统计页面
}

@Override
public void onPause() {
super.onPause();
MobclickAgent.onPageEnd("Forum_Main_Teacher_Pay");
}


@Override
public void onDestroy() {
	super.onDestroy();
	// Pairs with the registration in onCreateView.
	getActivity().unregisterReceiver(receiver);
}

/**
 * Initialized with the fragment, so it exists before onCreateView registers it.
 */
private BroadcastReceiver receiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
		getData(INIT);
	}
};
	
	
}
