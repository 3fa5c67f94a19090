/*
 * Shows a paged consume ranking in an AutoListView, fetching each page off the main thread with
 * the init task. The first display and pull-to-refresh start at page zero and rebuild the list,
 * while load-more appends the next page. The fields pageNumber, ja_data and ba are shared by every
 * task run.
 */
package com.jalsalio.pinghua.news;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.jalsalio.pinghua.widget.AutoListView.OnLoadListener;
import com.jalsalio.pinghua.widget.AutoListView.OnRefreshListener;

public class Aoyun_Consume_Ranking_Fragment  extends Fragment {
	private int pageNumber=0;
	private JSONArray ja_data=null;
	private BaseAdapter_Activity_Main_Aoyun ba;
	private AutoListView lv;
	private ProgressBar pb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.aoyun_consume_ranking,container,false);
		lv=(AutoListView)view.findViewById(R.id.lv);
		pb=(ProgressBar)view.findViewById(R.id.forumDisplayProgressBar);
		lv.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				new init(true,"consume").execute();
			}
		});
		lv.setOnLoadListener(new OnLoadListener() {
			@Override
			public void onLoad() {
					new init(false,"consume").execute();
			}
		});
		new init(true,"consume").execute();
		return view;
	}
	
	private class init extends AsyncTask<Void, Void, JSONArray>{
		
		Boolean Refresh;
		String type;
		public init(Boolean _Refresh,String type) {
			Refresh=_Refresh;
			this.type=type;
		}
		
		@Override
		protected JSONArray doInBackground(Void... params) {
			try {
				// A refresh clears the shared data so onPostExecute builds a new array and
				// adapter.
				if(Refresh){
					pageNumber = 0;
					ja_data = null;
				}
				// The counter advances before the request is sent: after a refresh page 0 is
				// fetched, and the next load asks for page 1.
				JSONObject obj_list = JSON.parseObject(HttpUtil.getInstance().getAoyunForumConsume(pageNumber++));
				if (obj_list!=null)
					return obj_list.getJSONArray("result");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An empty array stands in for a failed request or a missing response, so the list
			// indicators still finish.
			return new JSONArray();
		}
		@Override		
		protected void onPostExecute(JSONArray result) {
			// Ends whichever indicator, refresh or load-more, started this task.
			if(Refresh==true)
				lv.onRefreshComplete();
			else
				lv.onLoadComplete();
			if(result==null)
				result=new JSONArray();
			lv.setResultSize(result.size());
			pb.setVisibility(View.GONE);
			if(ja_data == null){
				ja_data = new JSONArray();
				ja_data.addAll(result);
				// Any type other than "praise" is passed to the adapter as "consume".
				ba=new BaseAdapter_Activity_Main_Aoyun(getActivity(), ja_data,type.equals("praise")?"praise":"consume");
				lv.setAdapter(ba);
			}else{
				ja_data.addAll(result);
				ba.notifyDataSetChanged();
			}
		}
	}

}
