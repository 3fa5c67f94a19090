/*
 * Shows the signed-in user's own forum posts in a paged list that supports pull-to-refresh and
 * load-more. Both gestures, the first load and a RESULT_OK return from a detail screen all run the
 * init task, which fetches one page for the stored user id and adds it to the list. The task and
 * the activity share pageNumber, data and the adapter ba. A refresh resets the page counter and
 * the rows, so a new adapter is built. A load-more appends to the existing rows and tells the
 * adapter.
 */
package com.jalsalio.pinghua.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.AutoListView;

public class MyTopic extends Activity {

	private ProgressBar pb = null;
	private AutoListView lv;
	private String tradeNo;
	/**
	 * Index of the next page to request. It is reset to 0 on refresh and post-incremented after
	 * each request, so the first request fetches page 0 and the next load-more fetches page 1.
	 */
	private int pageNumber = 0;
	/**
	 * Rows shown by the adapter, kept across pages. null means the next result must build a new
	 * adapter instead of appending.
	 */
	private JSONArray data = null;
	private BaseAdapter_Forum_Main ba;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytopic);
		((TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title))
		.setText("我的发布");
		ImageButton im = (ImageButton)findViewById(R.id.rl_title).findViewById(R.id.ib_back);
		im.setVisibility(View.VISIBLE);
		im.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv = (AutoListView) findViewById(R.id.lv);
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
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// List positions are offset by one from adapter items, so position 1 maps to item
				// 0. Position 0 and any position past the adapter count are ignored.
				if(position>=1&&position<=ba.getCount()){
					JSONObject obj = ba.getItem(position - 1);
					Log.d("tag", "tradeNo:"+obj.getString("tradeNo"));
					// A post with an empty tradeNo opens Forum_Detail, and any other post opens
					// Forum_Detail_Pay. Both use request code 1, and a RESULT_OK from either one
					// triggers the reload in onActivityResult.
					if(TextUtils.isEmpty(obj.getString("tradeNo"))){
						Intent intent = new Intent(MyTopic.this,
								Forum_Detail.class);
						intent.putExtra("topic", obj.toString());
						startActivityForResult(intent, 1);
					}else{
						Intent intent = new Intent(MyTopic.this,
								Forum_Detail_Pay.class);
						intent.putExtra("topic", obj.toString());
						startActivityForResult(intent, 1);
					}
				}
			}
		});
		new init(true).execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("onActivityResult", "Forum_Main_Teacher_Pay");
		// Reloads from the first page whenever a detail screen reports RESULT_OK, whatever the
		// request code.
		if (resultCode == RESULT_OK) {
			new init(true).execute();
		}
	}

	/**
	 * Refresh true restarts at page 0 and replaces the rows. false fetches the next page and
	 * appends it.
	 */
	private class init extends AsyncTask<Void, Void, JSONArray> {

		Boolean Refresh;

		public init(Boolean Refresh) {
			this.Refresh = Refresh;
		}

		protected JSONArray doInBackground(Void... params) {
			try {
				if (Refresh) {
					pageNumber = 0;
					data = null;
				}
				HttpUtil instance = HttpUtil.getInstance();
				String re = instance.getMyForum(
						MyPreferences.getUserId(getApplicationContext()), pageNumber++);
				 Log.d("tag", "re:"+re);
				// If the response has no result object, or parsing or the request throws, the task
				// returns an empty array.
				JSONObject temp = JSON.parseObject(re).getJSONObject("result");
				if(temp!=null)
					return temp.getJSONArray("content");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new JSONArray();
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			if (Refresh)
				lv.onRefreshComplete();
			else
				lv.onLoadComplete();
			// Passes the number of rows in just this page to the list, not the running total.
			lv.setResultSize(result.size());
			// For example, a refresh returning 10 rows builds a new adapter holding 10 rows, and a
			// following load-more returning 5 rows grows the same array to 15 and notifies the
			// adapter.
			if (data == null) {
				data = new JSONArray();
				data.addAll(result);
				ba = new BaseAdapter_Forum_Main(MyTopic.this, data);
				lv.setAdapter(ba);
			} else {
				data.addAll(result);
				ba.notifyDataSetChanged();
			}
		}
	}
}
