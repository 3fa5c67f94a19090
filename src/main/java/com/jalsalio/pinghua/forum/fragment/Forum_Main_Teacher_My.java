/*
 * Shows the current user's forum topics in a paged list with pull-to-refresh and load-more. Every
 * fetch goes through the init task. A refresh clears the page counter and the stored array, then
 * one page is requested by user id. onPostExecute either builds a new adapter, when the array was
 * cleared, or appends the page and notifies the adapter. A tap opens a plain or a paid detail
 * screen, and a RESULT_OK return reloads from the first page.
 */
package com.jalsalio.pinghua.forum.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.forum.BaseAdapter_Forum_Main;
import com.jalsalio.pinghua.forum.Forum_Detail;
import com.jalsalio.pinghua.forum.Forum_Detail_Pay;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.AutoListView;

public class Forum_Main_Teacher_My extends Fragment {
	private AutoListView lv;
	private ProgressBar pb = null;
	private BaseAdapter_Forum_Main ba;

	private int pageNumber = 0;
	private JSONArray data = null;

	private String tradeNo;
	public static final String PAY_TOPIC_LIST_REFRESH = "com.jalsalio.pinghua.mytopiclist.refresh";

	// Reloads the list from the first page
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new init(true).execute();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		View view = inflater.inflate(R.layout.mytopic, container, false);
		lv = (AutoListView) view.findViewById(R.id.lv);

		lv.setOnRefreshListener(new AutoListView.OnRefreshListener() {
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
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				// List positions are one ahead of adapter items: position 1 maps to item 0, so a
				// tap at 0 or past the last item does nothing.
				if (position >= 1 && position <= ba.getCount()) {
					JSONObject obj = ba.getItem(position - 1);

					
					// An empty or absent tradeNo opens the plain detail screen, and any other
					// value opens the paid one. Both use request code 1, so onActivityResult
					// reloads after either.
					if(TextUtils.isEmpty(obj.getString("tradeNo"))){
						Intent intent = new Intent(getActivity(),Forum_Detail.class);
						intent.putExtra("topic", obj.toString());
						startActivityForResult(intent, 1);
						
					}else{
						Intent intent = new Intent(getActivity(),Forum_Detail_Pay.class);
						intent.putExtra("topic", obj.toString());
						startActivityForResult(intent, 1);
					}
					
				}
			}
		});
	
		
		new init(true).execute();

		return view;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			new init(true).execute();
		}

	}

	/**
	 * Refresh true restarts from page 0; false fetches the next page and appends it.
	 */
	private class init extends AsyncTask<Void, Void, JSONArray> {
		Boolean Refresh;

		public init(Boolean Refresh) {
			this.Refresh = Refresh;
		}

		@Override
		protected JSONArray doInBackground(Void... arg0) {
			try {
				if (Refresh) {
					pageNumber = 0;
					data = null;
				}
				HttpUtil instance = HttpUtil.getInstance();
				// The post-increment requests the current page and advances the counter. For
				// example, after a refresh page 0 is requested and the next load-more asks for
				// page 1.
				String re = instance.getMyForum(MyPreferences.getUserId(getActivity()),pageNumber++);
				JSONObject temp = JSON.parseObject(re).getJSONObject("result");
				if (temp != null && temp.getJSONArray("content") != null) {
					return temp.getJSONArray("content");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// A failed request or a missing content array yields an empty page, so onPostExecute
			// still ends the refresh or load indicator.
			return new JSONArray();
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			if (Refresh) {
				lv.onRefreshComplete();
			} else {
				lv.onLoadComplete();
			}
			lv.setResultSize(result.size());
			// data is null only before the first load or after a refresh cleared it, so every
			// refresh replaces the adapter instead of appending.
			if (data == null) {
				data = new JSONArray();
				data.addAll(result);
				ba = new BaseAdapter_Forum_Main(getActivity(), data);
				 
				lv.setAdapter(ba);
			} else {
				data.addAll(result);
				ba.notifyDataSetChanged();
			}
		}
	}
}
