/*
 * Searches for users by the text typed into the EditText and pages through the matches in an
 * AutoListView. Pressing the keyboard's search action stores the text in query and starts a
 * refreshing init task. Later pull-to-refresh and load-more gestures reuse that stored query and
 * the shared page counter. Results are kept in ja_data, which the adapter reads, and the button
 * closes the screen. Nothing is loaded until the first search.
 */
package com.jalsalio.pinghua.personal;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;

public class Friend_New extends Activity{

	private SearchView sv;
	private AutoListView lv;
	public int pageNumber;
	public Boolean friend;
	public JSONArray ja_data;
	private int userId;
	private EditText et;
	private Button bt;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.friend_new);
        
        bt=(Button)findViewById(R.id.bt);
        et=(EditText)findViewById(R.id.et);
        // Only the search action starts a query, and returning false leaves the key event
        // unconsumed for default handling.
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {	
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					// Keeping the text in a field lets refresh and load-more repeat the same
					// search; the text is sent as typed, without trimming.
					query=et.getText().toString();
					new init(true).execute();
				}
				return false;
			}
		});
    	bt.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
        userId=MyPreferences.getUserId(Friend_New.this);
        lv=(AutoListView)findViewById(R.id.lv);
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
    }
	
	/**
	 * Holds the last searched text and stays null until the first search action.
	 */
	String query;
	private BaseAdapter_Friend_New ba;
	private class init extends AsyncTask<Void, Void, JSONArray> {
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
				// A refresh restarts at page 0 and drops the old rows, so onPostExecute builds a
				// new adapter instead of appending.
				if(Refresh){
					pageNumber=0;
					ja_data=null;
				}
				// As in Friend_Main, the page is sent and then incremented for the next load.
				String re=HttpUtil.getInstance().findFriend(query,pageNumber++);
				Log.e("Friend_New", re);
				JSONObject obj = JSON.parseObject(re);
				if (obj.getBooleanValue("success"))
					return obj.getJSONObject("result").getJSONArray("content");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Failures and unsuccessful replies produce an empty array, which leaves existing rows
			// as they are.
			return new JSONArray();
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			if(Refresh)
				lv.onRefreshComplete();
			else
				lv.onLoadComplete();
			
			lv.setResultSize(result.size());
			// ja_data is null only before the first result or after a refresh, and that is when a
			// fresh adapter is attached.
			if(ja_data==null){
				ja_data=new JSONArray();
				ja_data.addAll(result);
				ba=new BaseAdapter_Friend_New(Friend_New.this, ja_data);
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
