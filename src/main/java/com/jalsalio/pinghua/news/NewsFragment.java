/*
 * Shows one news category as a pull-to-refresh, load-more list, with the category taken from the
 * fragment arguments; newsid 0 is the home feed. Each refresh or load runs the init task, which
 * fetches one page on a worker thread. On a home-feed refresh it first fetches the special
 * response and places it as the first element, where the inner adapter draws it as a banner. The
 * shared pageNumber is reset on refresh and advanced on every fetch. onPostExecute either replaces
 * ja_data and the adapter or appends to them, and item clicks map list positions back into ja_data
 * to open News_Detail.
 */
package com.jalsalio.pinghua.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.jalsalio.pinghua.widget.AutoListView;
import com.jalsalio.pinghua.widget.MyViewPager;
import com.jalsalio.pinghua.widget.NewsViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class NewsFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Next page to request: a refresh zeroes it, and each fetch post-increments it, so a refresh
	 * asks for page 0 and the following loads ask for 1, 2, and so on.
	 */
	private int pageNumber = 0;
	/**
	 * 0 selects the home feed and its banner; any other value is passed to HttpUtil.getNews.
	 */
	private int newsid;
	/**
	 * Data read by the current adapter; load-more appends to this same instance, while a refresh
	 * replaces it.
	 */
	private JSONArray ja_data;
	private Context context;
	private String newskindName;
	private AutoListView lv;
	private ProgressBar pb;
	private Typeface typeface;
	int mScreenWidth;
	private BaseAdapter_News_Fragment ba;
	private BaseAdapter_News_Main ba_news_main;
	  
    private DisplayImageOptions options;
    private ImageSize imageSize ;
    	
	public NewsFragment() {
		super();
	}

	/**
	 * Context may be set through this constructor; when the no-argument one is used, the host
	 * activity is taken as the context when the view is created.
	 */
	public NewsFragment(Context context) {
		super();
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		// Falls back to the host activity when the no-argument constructor was used.
		if (context == null) {
			context = getActivity();
		}
		// With no context, mScreenWidth stays 0, so imageSize below becomes 0×0.
		if (context != null) {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/Redocn.ttf");
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			mScreenWidth = dm.widthPixels;
		}
		 	options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.listitem_load_default)
			.showImageForEmptyUri(R.drawable.listitem_load_default)
			.showImageOnFail(R.drawable.listitem_load_default)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true)
			.displayer(new RoundedBitmapDisplayer(20))
			.displayer(new FadeInBitmapDisplayer(100)).build();
		View contextView = inflater.inflate(R.layout.news_list_fragment,
				container, false);

		// An arguments bundle is required; a missing "newsid" reads as 0, which selects the home
		// feed.
		Bundle mBundle = getArguments();
		newsid = mBundle.getInt("newsid");
		newskindName = mBundle.getString("newskindName");
		lv = (AutoListView) contextView.findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		pb = (ProgressBar) contextView.findViewById(R.id.discoverProgressBar);
		// A pull down starts a refresh task, and reaching the end starts a load-more task.
		lv.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			public void onRefresh() {
				new init(true).execute();
			}
		});
		lv.setOnLoadListener(new AutoListView.OnLoadListener() {
			public void onLoad() {
				new init(false).execute();
			}
		});
		
		imageSize = new ImageSize(mScreenWidth, mScreenWidth);
		// The first load runs as a refresh so that the home feed also fetches its banner.
		new init(true).execute();

		return contextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Refresh chooses between restarting from page 0 with a new adapter and appending the next
	 * page.
	 */
	private class init extends AsyncTask<Void, Void, JSONArray> {

		Boolean Refresh = false;

		public init(Boolean _Refresh) {
			Refresh = _Refresh;
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray arr = new JSONArray();
			String re = "";
			try {
				if (Refresh) {
					// Reset happens on the worker thread; onPostExecute builds a new adapter for a
					// refresh instead of appending.
					pageNumber = 0;
					if(newsid == 0 ){
						String special = HttpUtil.getInstance().getNewsSpecial();
						JSONObject obj_special = JSONObject.parseObject(special);
						// The banner is added only when the response reports success with
						// articles; otherwise the list starts with the news.
						JSONArray specials = obj_special.getJSONArray("result");
						if(obj_special.getBooleanValue("success") && specials != null && !specials.isEmpty()){
							arr.add(obj_special);
						}
					}
				}
				// Post-increment: the request uses the current page, and the counter already
				// points to the next one.
				if(newsid == 0){
					re = HttpUtil.getInstance().getHomeNews(pageNumber++);
				}else{
					re = HttpUtil.getInstance().getNews(newsid,pageNumber++);
				}
				// Expects a "result" object holding a "content" array. A missing result adds
				// nothing, and any exception is printed, so whatever was collected so far is still
				// returned, such as the banner alone.
				JSONObject newsRes = JSON.parseObject(re).getJSONObject("result");
				if (newsRes != null) {
					JSONArray newsJsonAry = newsRes.getJSONArray("content");
					arr.addAll(newsJsonAry);
				}
				System.out.println("re:" + re);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return arr;
		}

		@Override
		protected void onPostExecute(final JSONArray result) {

			// Runs on the UI thread: hides the spinner and ends whichever list animation started
			// this task.
			pb.setVisibility(View.GONE);

			if (Refresh) {
				lv.onRefreshComplete();
			} else {
				lv.onLoadComplete();
			}
			
			// Reports this batch's size, which on a home refresh includes the banner entry.
			lv.setResultSize(result.size());
			
			// The first load or a refresh builds a new array and adapter; otherwise the batch is
			// appended and the existing adapter is notified.
			if (ja_data == null || Refresh) {
				ja_data = new JSONArray();
				ja_data.addAll(result);
				ba = new BaseAdapter_News_Fragment(context, ja_data);
				lv.setAdapter(ba);
			} else {
				ja_data.addAll(result);
				ba.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Reads the outer fragment's newsid, typeface, options and imageSize, so those must be set
	 * before rows are drawn.
	 */
	public class BaseAdapter_News_Fragment extends BaseAdapter {

		int selecteditem = 0;
		@SuppressLint("UseSparseArrays")
		private Context context;
		private JSONArray data;

		public BaseAdapter_News_Fragment(Context context, JSONArray ja) {
			this.context = context;
			this.data = ja;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public JSONObject getItem(int position) {
			return data.getJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Only the home feed's first element with a "result" array becomes a banner; if the
			// banner was not fetched, the first article renders as an ordinary row.
			if (newsid == 0 && position == 0
					&& getItem(position).get("result") instanceof JSONArray) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 0) {
				return getBannerView(position, convertView, parent);
			} else {
				return getCommonNewsItemView(position, convertView, parent);
			}
		}

		/**
		 * A NewsViewPager is built only when a new view is inflated; a recycled banner view keeps
		 * the pager and the data it was created with.
		 */
		private View getBannerView(int position, View convertView,
				ViewGroup parent) {
			NewsViewPager newsViewPager = null;
			JSONObject jo = getItem(position);
			JSONArray bannerNewsData = jo.getJSONArray("result");
			Log.e("banner",
			position + "------------" + newsid + "----------" + bannerNewsData.toJSONString());
			if (convertView == null) {
				LayoutInflater lif = LayoutInflater.from(context);
				convertView = lif.inflate(R.layout.news_view_pager, parent,
						false);
				newsViewPager = new NewsViewPager(context, convertView,
						bannerNewsData);
				convertView.setTag(newsViewPager);
			} else {
				NewsViewPager tag = (NewsViewPager) convertView.getTag();
			}
			return convertView;
		}

		/**
		 * Inflates a fresh row every call; "onlinecount" fills the tv_eye text, and the picture
		 * arrives through the load callback.
		 */
		private View getCommonNewsItemView(int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder = new ViewHolder();
			LayoutInflater lif = LayoutInflater.from(context);
			View view1 = lif.inflate(R.layout.list_news_main, parent, false);
			holder.tv_eye = (TextView) view1.findViewById(R.id.tv_eye);
			holder.tv_Title = (TextView) view1.findViewById(R.id.news_item_title);
			holder.tv_keyword = (TextView) view1.findViewById(R.id.tv_keyword);
			holder.newsImg = (ImageView) view1.findViewById(R.id.news_item_img);
			view1.setTag(holder);

			JSONObject item = getItem(position);
			holder.tv_eye.setText(item.getString("onlinecount"));
			holder.tv_Title.setText(item.getString("fulltitle"));
			holder.tv_keyword.setText(item.getString("keyword"));
			holder.tv_Title.setTypeface(typeface);
			holder.tv_keyword.setTypeface(typeface);
			String path = HttpUtil.getInstance().getImageUrl(item.getString("toppic"));

			ImageLoader.getInstance().loadImage(path, imageSize, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					holder.newsImg.setImageBitmap(loadedImage);
				}
			});
		 
			return view1;
		}
		
		public class NewsBannerViewHolder{
			MyViewPager vg;
		}
		
		private class ViewHolder {
			TextView tv_eye;
			TextView tv_Title;
			TextView tv_keyword;
			ImageView newsImg;
		}


	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		Log.e("position", position+":"+ja_data.size()+"");
		// List positions are one higher than indexes in ja_data, so position 1 opens ja_data[0];
		// positions outside 1 to size are ignored.
		if(position >= 1 && position <= ja_data.size()){
			JSONObject obj = ja_data.getJSONObject(position - 1);
			Log.d("tag", "obj:"+obj);
			Bundle data = new Bundle();
			data.putInt("id", obj.getInteger("id"));
			data.putString("newskind", newskindName);
			data.putInt("newskindId", obj.getInteger("newskindId"));
			data.putString("keyword", obj.getString("keyword"));
			data.putString("shorttitle", obj.getString("shorttitle"));
			data.putString("fulltitle", obj.getString("fulltitle"));
			data.putString("imageurl", HttpUtil.getInstance().getImageUrl(obj.getString("toppic")));
			Intent intent = new Intent(context, News_Detail.class);
			intent.putExtras(data);
			startActivity(intent);
		}
	}

}
