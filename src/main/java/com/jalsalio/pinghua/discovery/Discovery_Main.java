/*
 * Shows a paged list of discovery categories, each with a title and up to three thumbnails, and
 * opens News_Kind for the category the user taps. Each fetch runs in an init task: its background
 * step requests the page numbered by pageNumber and returns the "content" array from the response.
 * Its post-execute step then hides the progress bar and ends the list's refresh or load state. On
 * the first fetch, and after a refresh clears ja_data, it builds a new array and adapter;
 * otherwise it appends the page to the shared array. Any failure yields an empty page, so the
 * post-execute step never gets null.
 */
package com.jalsalio.pinghua.discovery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.news.News_Kind;
import com.jalsalio.pinghua.util.ImageDownLoader;
import com.jalsalio.pinghua.widget.AutoListView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Discovery_Main extends Activity implements AdapterView.OnItemClickListener {
	private JSONArray ja_data;
	private BaseAdapter_Discovery_Main ba;

	private AutoListView lv;

	private ProgressBar pb;
	public ImageDownLoader mImageDownLoader;

	/**
	 * The next page to request; the first fetch and each refresh ask for page 0.
	 */
	private int pageNumber = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_main);
		lv = (AutoListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		pb = (ProgressBar) findViewById(R.id.discoverProgressBar);

		TextView tv = (TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title);
		tv.setText("发现");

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
		mImageDownLoader = new ImageDownLoader(this);
		new init(true).execute();

	}

	/**
	 * The flag chooses whether the task restarts from page 0 and whether it ends the list's
	 * refresh or its load.
	 */
	private class init extends AsyncTask<Void, Void, JSONArray> {
		Boolean Refresh;

		public init(Boolean refresh) {
			Refresh = refresh;
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray ja_content;
			String re;
			try {
				// A refresh starts again from the first page
				if (Refresh) {
					pageNumber = 0;
					ja_data = null;
				}
				// The post-increment sends the current page and then advances it, so a refresh
				// asks for page 0 and leaves pageNumber at 1. The increment happens even if the
				// request throws, so a failed page is skipped by the next load.
				re = HttpUtil.getInstance().getDiscoverList(pageNumber++);
				System.out.println("OnRefresh RES:" + re);

				JSONObject jb_init = JSON.parseObject(re);
				JSONObject temp = jb_init.getJSONObject("result");
				// A response without a "result" object, or a result without "content", counts as
				// an empty page rather than an error.
				if (temp != null) {
					ja_content = temp.getJSONArray("content");
					if (ja_content == null)
						ja_content = new JSONArray();
				} else {
					System.out.println("re:" + re);
					return new JSONArray();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return new JSONArray();
			}
			return ja_content;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			pb.setVisibility(View.GONE);
			if (Refresh)
				lv.onRefreshComplete();
			else
				lv.onLoadComplete();
			lv.setResultSize(result.size());
			// ja_data is null on the first run and after a refresh, so the list gets a fresh
			// adapter. Otherwise the page is appended to the array the adapter already holds, and
			// notifying it is enough.
			if (ja_data == null) {
				ja_data = new JSONArray();
				ja_data.addAll(result);
				ba = new BaseAdapter_Discovery_Main(Discovery_Main.this, ja_data);
				lv.setAdapter(ba);
			} else {
				ja_data.addAll(result);
				ba.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// ja_data is null before the first task finishes and during a refresh; taps are ignored
		// then.
		JSONArray list = ja_data;
		if (list == null)
			return;
		Log.e("position", position + ":" + list.size());
		// Position 0 is the list header
		if (position >= 1 && position <= list.size()) {
			JSONObject obj = ba.getItem(position - 1);
			Bundle data = new Bundle();
			data.putInt("id", obj.getInteger("id"));
			data.putString("title", obj.getString("name"));
			data.putBoolean("flagdiscover", true);
			Intent intent = new Intent(Discovery_Main.this, News_Kind.class);
			intent.putExtras(data);
			startActivity(intent);
		}
	}

	public class BaseAdapter_Discovery_Main extends BaseAdapter {
		@SuppressLint("UseSparseArrays")
		private Context context;
		private JSONArray data;

		/**
		 * Keeps the caller's array itself, so items later added to ja_data show after
		 * notifyDataSetChanged.
		 */
		public BaseAdapter_Discovery_Main(Context context, JSONArray ja) {
			this.context = context;
			data = ja;
		}

		public int getCount() {
			return data == null ? 0 : data.size();
		}

		public JSONObject getItem(int position) {
			return data.getJSONObject(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
                            ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.list_discover_main, parent, false);
				holder.title = (TextView) convertView.findViewById(R.id.discoverTitle);
				holder.thumbnail[0] = (ImageView) convertView.findViewById(R.id.thumbnail1);
				holder.thumbnail[1] = (ImageView) convertView.findViewById(R.id.thumbnail2);
				holder.thumbnail[2] = (ImageView) convertView.findViewById(R.id.thumbnail3);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			JSONObject item = getItem(position);
			String threadTitle = item.getString("name");
			holder.title.setText(Html.fromHtml(threadTitle));
			// Recycled rows still show the previous item's pictures, so all three slots are reset
			// to the default image before any new image is loaded.
			holder.thumbnail[0].setImageResource(R.drawable.listitem_load_default);
			holder.thumbnail[1].setImageResource(R.drawable.listitem_load_default);
			holder.thumbnail[2].setImageResource(R.drawable.listitem_load_default);
			if (!item.getJSONArray("newsinfo").isEmpty()) {
				// Stops at whichever runs out first, entries or the three slots: five entries fill
				// all three, and one entry fills only the first, leaving the other two on the
				// default image.
				for (int i = 0; i < item.getJSONArray("newsinfo").size() && i < holder.thumbnail.length; i++) {
					String imgUri = HttpUtil.getInstance().
							getImageUrl(item.getJSONArray("newsinfo").
									getJSONObject(i).getString("toppic"));
					ImageLoader.getInstance().displayImage(imgUri, holder.thumbnail[i]);
				}
				return convertView;
			}
			return convertView;
		}

		private class ViewHolder {
			TextView title;
			ImageView thumbnail[] = new ImageView[3];
		}
	}

}
