/*
 * Shows the home feed in an AutoListView with pull-to-refresh and load-more. Each load runs an
 * init task that resets the page on refresh, adds a special item on the first page, appends the
 * next page of home news, and then replaces or extends ja_data in onPostExecute. The page counter
 * is reset and advanced inside doInBackground. The search view is hidden, and the stored query is
 * never read by the loader. Tapping a row with an id opens News_Detail with its fields as extras.
 */
package com.jalsalio.pinghua.news;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.widget.AutoListView;

public class News_Main extends Activity implements AdapterView.OnItemClickListener {

	private SearchView sv;
	private AutoListView lv;
	private ProgressBar pb;

	/**
	 * Next home page to request; set to 0 on refresh and advanced after each request in the
	 * background step.
	 */
	private int pageNumber = 0;

	private JSONArray ja_data = null;
	private BaseAdapter_News_Main ba;

	private String query;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_main);
		lv = (AutoListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);

		sv = (SearchView) findViewById(R.id.sv);
		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String arg0) {
				(new init(true)).execute();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String arg0) {
				query = arg0;
				return true;
			}
		});
		pb = (ProgressBar) findViewById(R.id.newsProgressBar);

		TextView tv = (TextView) findViewById(R.id.rl_title).findViewById(
				R.id.tv_title);

		tv.setText("首页");
		// Hidden, but the listener attached above still stores the text and a submit would start a
		// refresh.
		sv.setVisibility(View.GONE);
		lv.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				(new init(true)).execute();
			}
		});
		lv.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				(new init(false)).execute();
			}
		});

		(new init(true)).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		Log.e("position", position + ":" + ja_data.size());

		if (position >= 1 && position <= ja_data.size()) {
			JSONObject obj = ja_data.getJSONObject(position - 1);
			Log.e("obj", obj.toJSONString());
			// A row with no top-level id opens nothing; this covers the special item, which is the
			// whole special response rather than a news record.
			if (obj.getInteger("id") == null)
				return;

			Bundle data = new Bundle();
			data.putInt("id", obj.getInteger("id"));
			// The kind label comes from each row's nested "newskind" object, since the home feed
			// mixes kinds.
			data.putString("newskind",
					obj.getJSONObject("newskind").getString("name"));
			data.putString("shorttitle", obj.getString("shorttitle"));
			data.putString("fulltitle", obj.getString("fulltitle"));
			data.putInt("newskindId", obj.getInteger("newskindId"));
			data.putString("imageurl", HttpUtil.getInstance().getImageUrl(
					obj.getString("toppic")));

			Intent intent = new Intent(this, News_Detail.class);
			intent.putExtras(data);

			startActivity(intent);

		}
	}

	private class init extends AsyncTask<Void, Void, JSONArray> {
		Boolean Refresh;

		public init(Boolean _Refresh) {
			Refresh = _Refresh;
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray array;
			try {

				if (Refresh) {
					pageNumber = 0;
				}
				array = new JSONArray();

				// The special response is added only on page 0, so it appears at most once, at the
				// top, after each refresh, and only when its "success" flag is true.
				if (pageNumber == 0) {
					JSONObject obj_special = JSONObject.parseObject(HttpUtil
							.getInstance().getNewsSpecial());
					if (obj_special.getBooleanValue("success"))
						array.add(obj_special);
				}
				// Post-increment asks for the current page and then advances, so the counter has
				// already moved on if parsing below fails.
				String re = HttpUtil.getInstance().getHomeNews(pageNumber++);
				Log.e("News_Main init", re);
				array.addAll(JSONObject.parseObject(re)
						.getJSONObject("result").getJSONArray("content"));
			} catch (Exception e) {
				e.printStackTrace();
				// A failure yields an empty array, so onPostExecute appends nothing and reports a
				// size of 0.
				array = new JSONArray();
			}

			return array;
		}

		protected void onPostExecute(JSONArray result) {
			if (Refresh) {
				lv.onRefreshComplete();
				pb.setVisibility(View.GONE);
			} else {
				lv.onLoadComplete();
			}
			// The size is reported for every load, failed ones included.
			lv.setResultSize(result.size());
			// A refresh, or the first load, gets a fresh array and a new adapter; later pages are
			// appended in place.
			if (ja_data == null || Refresh) {
				ja_data = new JSONArray();
				ja_data.addAll(result);
				ba = new BaseAdapter_News_Main(News_Main.this, ja_data);
				lv.setAdapter(ba);
			} else {
				ja_data.addAll(result);
				ba.notifyDataSetChanged();
			}
		}
	}

}
