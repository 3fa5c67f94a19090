/*
 * Lists the news of one kind, chosen by the "id" extra, with pull-to-refresh, load-more paging and
 * a title search. Every load runs an init task: onPreExecute reserves a page number,
 * doInBackground fetches that page by kind or by search, and onPostExecute replaces or extends
 * ja_data and its adapter. A refresh resets paging and raises a generation counter, which lets
 * results from tasks started before that refresh be dropped. Typed search text is only stored, and
 * it is used by whichever load runs next. Tapping a row opens News_Detail with that item's fields
 * as extras.
 */
package com.jalsalio.pinghua.news;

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
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.widget.AutoListView;

public class News_Kind extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Kind id from the "id" extra, default 0; sent with every non-search page request.
	 */
	private int m_id = 0;

	private SearchView sv;
	private AutoListView lv;
	private ProgressBar pb;

	/**
	 * Next page to request. Tasks read and advance it in onPreExecute on the UI thread, so two
	 * loads never take the same number.
	 */
	private int pageNumber = 0;
	/**
	 * Counts refreshes; a task whose gen differs from it was started before the latest refresh.
	 */
	private int generation = 0;

	private JSONArray ja_data = null;
	private BaseAdapter_News_Kind ba;

	private String query, title;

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
				// Only stores the text. Clearing it makes the next load fetch by kind again, and
				// submitting starts a refresh that uses it.
				query = arg0;
				return true;
			}
		});
		pb = (ProgressBar) findViewById(R.id.newsProgressBar);

		TextView tv = (TextView) findViewById(R.id.rl_title).findViewById(
				R.id.tv_title);
		m_id = getIntent().getIntExtra("id", 0);
		title = getIntent().getStringExtra("title");
		tv.setText(title);

		sv.setVisibility(View.VISIBLE);

		ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title)
				.findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
		// ja_data is null until the first load finishes, so a click before then is ignored.
		if (ja_data == null) {
			return;
		}
		Log.e("position", position + ":" + ja_data.size());

		// Data rows start at list position 1, so position p maps to element p - 1, e.g. position 1
		// opens element 0; any other position is ignored.
		if (position >= 1 && position <= ja_data.size()) {
			JSONObject obj = ja_data.getJSONObject(position - 1);
			Log.e("obj", obj.toJSONString());

			Bundle data = new Bundle();
			data.putInt("id", obj.getInteger("id"));
			data.putString("newskind", title);
			data.putString("shorttitle", obj.getString("shorttitle"));
			data.putString("fulltitle", obj.getString("fulltitle"));
			data.putInt("newskindId", obj.getInteger("newskindId"));
			// toppic is turned into a full image URL here; News_Detail downloads it for the share
			// image.
			data.putString("imageurl", HttpUtil.getInstance().getImageUrl(
					obj.getString("toppic")));

			Intent intent = new Intent(this, News_Detail.class);
			intent.putExtras(data);

			startActivity(intent);

		}
	}

	private class init extends AsyncTask<Void, Void, JSONArray> {
		Boolean Refresh;
		int page, gen;

		public init(Boolean _Refresh) {
			Refresh = _Refresh;
		}

		@Override
		protected void onPreExecute() {
			// A refresh resets paging and starts a new generation. onPostExecute drops results
			// of older tasks and builds a new adapter for the refresh.
			if (Refresh) {
				pageNumber = 0;
				generation++;
			}
			gen = generation;
			// The page is taken before the increment, e.g. a refresh takes page 0 and leaves 1 for
			// the next load-more.
			page = pageNumber++;
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray array;
			try {
				String re;
				array = new JSONArray();

				// A null or empty query lists by kind. Otherwise a JSON body {"fulltitle": query}
				// is sent to the search call with the same page number.
				if (TextUtils.isEmpty(query)) {

					re = HttpUtil.getInstance()
							.getNews(m_id, page);
				} else {
					JSONObject obj_query = new JSONObject();
					obj_query.put("fulltitle", query);
					re = HttpUtil.getInstance().getNewsBySearch(
							obj_query.toJSONString(), page);
				}

				Log.e("News_Main init", re);
				// Expects result.content to be an array; a failed call or a missing key throws,
				// and the null result marks the page as failed.
				array.addAll(JSONObject.parseObject(re)
						.getJSONObject("result").getJSONArray("content"));
			} catch (Exception e) {
				e.printStackTrace();
				array = null;
			}

			return array;
		}

		protected void onPostExecute(JSONArray result) {
			// List completion runs even for stale tasks, so the list's refreshing or loading state
			// always ends.
			if (Refresh) {
				lv.onRefreshComplete();
				pb.setVisibility(View.GONE);
			} else {
				lv.onLoadComplete();
			}
			if (gen != generation) {
				return;
			}
			// This reports the page size so the list can tell when nothing more remains. A failed
			// page is not one: the next load asks for it again.
			if (result == null) {
				// Rewinds the counter to the failed page, e.g. if page 2 fails, pageNumber drops
				// from 3 back to 2.
				pageNumber = page;
				result = new JSONArray();
			} else {
				lv.setResultSize(result.size());
			}
			// A refresh, or the first result ever, gets a fresh array and a new adapter; later
			// pages are appended to the same array in place.
			if (Refresh || ja_data == null) {
				ja_data = new JSONArray();
				ja_data.addAll(result);
				ba = new BaseAdapter_News_Kind(News_Kind.this, ja_data);
				lv.setAdapter(ba);
			} else {
				ja_data.addAll(result);
				ba.notifyDataSetChanged();
			}
		}
	}

}
