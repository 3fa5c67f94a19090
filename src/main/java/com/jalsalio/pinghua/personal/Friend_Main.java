/*
 * Shows a paged list of users, either the ones the current user follows (the default) or the
 * user's fans, chosen by the boolean "friend" extra. Pull-to-refresh and load-more on the
 * AutoListView both start the init task. That task fetches page pageNumber for the stored userId
 * and advances the counter. A refresh restarts the paging and rebuilds the adapter, while a load
 * appends to ja_data, the array the adapter shares. Tapping a row opens Forum_Main for that row's
 * user, and in follow mode the query label opens the Friend_New search screen.
 */
package com.jalsalio.pinghua.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.forum.Forum_Main;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.ImageDownLoader;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;

public class Friend_Main extends Activity{

	private AutoListView lv;
	/**
	 * Index of the next page to request; it is post-incremented on every fetch, so after the first
	 * request (page 0) a load asks for page 1.
	 */
	public int pageNumber;
	public Boolean friend;
	/**
	 * The same array instance backs the adapter, so appending to it and calling
	 * notifyDataSetChanged shows new rows without a new adapter.
	 */
	public JSONArray ja_data;
	private ProgressBar pb;
	private int userId;
	private ImageDownLoader downLoader;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.friend_main);
        
        // A missing extra means follow mode, which also makes the query label visible.
        friend=getIntent().getBooleanExtra("friend", true);
        
        TextView tv_title=(TextView)findViewById(R.id.rl_title).findViewById(R.id.tv_title);
        TextView tv_query=(TextView)findViewById(R.id.tv_query);
        if(friend){
        	tv_title.setText("我的关注");
        	tv_query.setVisibility(View.VISIBLE);
        }else{
        	tv_title.setText("我的粉丝");
        	tv_query.setVisibility(View.GONE);
        }
        // The listener is attached in both modes, but in fans mode the label is GONE and cannot be
        // tapped.
        tv_query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Friend_Main.this,Friend_New.class),1);
			}
		});
        
    	ImageButton ib_back=(ImageButton)findViewById(R.id.rl_title).findViewById(R.id.ib_back);
    	ib_back.setVisibility(View.VISIBLE);
    	ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	pb=(ProgressBar) findViewById(R.id.newsProgressBar);
        lv=(AutoListView)findViewById(R.id.lv);
        
        // The user id is read once here and reused by every later page request.
        userId=MyPreferences.getUserId(Friend_Main.this);
        lv.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new init(true).execute();
			}
		});
        lv.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				new init(false).execute();
			}
		});
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.e("onItemClick", position+"");
				// position 0 is the list header
				if(position>=1 && position<=ja_data.size()){
					// Each row's user data sits under its "baseUser" object, which supplies the
					// nickname for the title and the id passed on.
					JSONObject obj=ba.getItem(position-1).getJSONObject("baseUser");
					Intent intent=new Intent(Friend_Main.this,Forum_Main.class);
					intent.putExtra("From", 1);
					intent.putExtra("title",obj.getString("nickName")+"的评画");
					intent.putExtra("userId", obj.getIntValue("userId"));
					startActivity(intent);
				}
			}
		});	
        
        // The first load runs as a refresh, so it starts at page 0 and creates the adapter.
        new init(true).execute();
    }
	
	private BaseAdapter_Friend_Main ba;
	private class init extends AsyncTask<Void, Void, JSONArray> {
		/**
		 * Refresh decides whether paging restarts, whether old rows are dropped and which list
		 * completion callback is called.
		 */
		Boolean Refresh;
		public init(Boolean _Refresh){
			Refresh=_Refresh;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		
		@Override
		protected JSONArray doInBackground(Void... params) {
			try {
				// A refresh restarts at page 0; onPostExecute then resets ja_data so a fresh adapter
				// is created instead of appending to the old rows.
				if(Refresh){
					pageNumber=0;
				}
				String re;
				// The current page is sent and then incremented, so consecutive loads walk 0, 1, 2
				// and so on.
				if(friend)
					re=HttpUtil.getInstance().getMyFriend(userId,pageNumber++);
				else
					re=HttpUtil.getInstance().getMyFans(userId,pageNumber++);
				Log.e("Friend_Main init", re);
				JSONObject obj = JSON.parseObject(re);
				// A reply without success, or any exception, falls through to an empty array, so
				// onPostExecute can always call size() on the result.
				if (obj.getBooleanValue("success"))
					return obj.getJSONObject("result").getJSONArray("content");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new JSONArray();
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			// The completion call matches the gesture that started the task, which ends that
			// indicator on the list.
			if(Refresh)
				lv.onRefreshComplete();
			else
				lv.onLoadComplete();
			// The progress bar is hidden after the first response, whether it succeeded or not,
			// and nothing shown here makes it visible again.
			pb.setVisibility(View.GONE);
			
			
			// The list is given the size of this page only, not the running total.
			lv.setResultSize(result.size());
			if(Refresh)
				ja_data=null;
			if(ja_data==null){
				ja_data=new JSONArray();
				ja_data.addAll(result);
				ba=new BaseAdapter_Friend_Main(Friend_Main.this, ja_data);
				lv.setAdapter(ba);
			}else{
				ja_data.addAll(result);
				ba.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
