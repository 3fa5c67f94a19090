/*
 * Shows a paged praise-ranking list with pull-to-refresh: the first page loads when the view is
 * created, a pull-down reloads from page zero, and reaching the end fetches the next page. Each
 * load runs an init task that fetches and parses one page off the main thread. Back on the main
 * thread, it appends that page to the shared ja_data array. The first batch after a reset creates
 * the adapter, and later batches only notify it. pageNumber and ja_data are shared by every task,
 * and a refresh resets both.
 */
package com.jalsalio.pinghua.news;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.widget.AutoListView;

public class Aoyun_Praise_Ranking_Fragment extends Fragment {

	private AutoListView lv;
	private BaseAdapter_Activity_Main_Aoyun ba;
	/**
	 * Index of the next page to request. It is post-incremented on each fetch, so successive loads
	 * ask for pages 0, 1, 2 and so on until a refresh sets it back to 0.
	 */
	private int pageNumber=0;
	/**
	 * Null means no adapter is bound to the current data yet, and onPostExecute builds a new
	 * adapter when it sees null.
	 */
	private JSONArray ja_data=null;
	private ProgressBar pb;
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.aoyun_praise_ranking, container, false);
		
		
		lv=(AutoListView) view.findViewById(R.id.lv);
		
		pb=(ProgressBar) view.findViewById(R.id.forumDisplayProgressBar);
		
		lv.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new init(true,"praise").execute();
			}
		});
		lv.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				new init(false,"praise").execute();
			}
		});
		
		// The initial load counts as a refresh, so it starts at page 0 and finishes through
		// onRefreshComplete.
		new init(true,"praise").execute();
		return view;
	}
	
	/**
	 * Refresh chooses between reset-and-reload and append-next-page, and type is handed to the
	 * adapter as its mode.
	 */
	private class init extends AsyncTask<Void, Void, JSONArray>{

		Boolean Refresh;
		String type;
		public init(Boolean _Refresh,String type) {
			super();
			this.Refresh=_Refresh;
			this.type=type;
		}
		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray arr;
			try {
				// Clearing ja_data here makes the following onPostExecute rebuild the adapter
				// instead of appending to the old rows.
				if(Refresh){
					pageNumber=0;
					ja_data=null;
				}
				// A null parse result and any exception both yield an empty array, so a failed
				// fetch adds no rows.
				JSONObject obj_list=JSON.parseObject(HttpUtil.getInstance().getAoyunForumPraise(pageNumber++));
				if(obj_list!=null){
					arr=obj_list.getJSONArray("result");
					Log.d("tag", "arr:"+arr);
				}else{
					arr=new JSONArray();
				}
				
				return arr;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return new JSONArray();
		}
		
		@Override
		protected void onPostExecute(JSONArray result) {
			if(Refresh){
				lv.onRefreshComplete();
			}else{
				lv.onLoadComplete();
			}
			
			if(result==null)result=new JSONArray();
			
			// The list is told how many rows arrived, which is 0 after a failed or empty fetch.
			lv.setResultSize(result.size());
			
			pb.setVisibility(View.GONE);
			
			if(ja_data==null){
				ja_data=new JSONArray();
				ja_data.addAll(result);
				// Any type other than "praise" is passed as "consume".
				ba=new BaseAdapter_Activity_Main_Aoyun(getActivity(), ja_data, type.equals("praise")?"praise":"consume");
				lv.setAdapter(ba);

			}else{
				ja_data.addAll(result);
				ba.notifyDataSetChanged();
			}
		}
	}
}
