/*
 * Shows one news item and lets the user share it or open a follow-up screen. onCreate reads the
 * item's id, titles, keyword and image URL from the launching intent and builds a default share
 * link from the id. It then starts the init task, which first prepares the cover image and a saved
 * file for sharing and then fetches the item's content by id. On success the web view loads the
 * item's source URL if the server returns one, and otherwise the returned HTML. The share button
 * reads the fields the task fills, so a share made before the task ends gets whatever those fields
 * hold at that moment. An intent "from" value of 1 makes leaving the screen open MainActivity
 * first.
 */
package com.jalsalio.pinghua.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.MainActivity;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.forum.Goods_List;
import com.jalsalio.pinghua.huodong.JoinHuoDong_One;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.ImageDownLoader;
import com.jalsalio.pinghua.util.ImageUtils;
import com.jalsalio.pinghua.util.ShareUtil;
import com.jalsalio.pinghua.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;

public class News_Detail extends Activity {
	ProgressBar pb;
	private WebView webView;
	private Button bt;
	private ImageButton ib_share, ib_back;
	private Bitmap originalimage, compressimage;
	private String fulltitle, shorttitle, targeurl, keyword, imageurl,
			imagefilename;
	private int id;
	/**
	 * Taken from the "from" extra, default 0; only 1 changes what the back button and back key do.
	 */
	int from;
	/**
	 * Filled by the loader from the result's "sourceurl"; when non-empty it also replaces
	 * targeurl, so shares point at the source page.
	 */
	public String sourceurl;

	private SearchView sv;
	private AutoListView lv;
	private LinearLayout ll_aoyun;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		webView = (WebView) findViewById(R.id.webView);
		bt = (Button) findViewById(R.id.bt);
		pb = (ProgressBar) findViewById(R.id.pb);
		TextView tv = (TextView) findViewById(R.id.rl_title).findViewById(
				R.id.tv_title);
		tv.setText(getIntent().getStringExtra("newskind"));

		ib_share = (ImageButton) findViewById(R.id.rl_title).findViewById(
				R.id.ib_share);
		ib_share.setVisibility(View.VISIBLE);
		ib_back = (ImageButton) findViewById(R.id.rl_title).findViewById(
				R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);

		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a launch with from == 1 opens the main screen before finishing; any other
				// value just finishes.
				if(from==1){
					Intent intent = new Intent(News_Detail.this,
							MainActivity.class);
					startActivity(intent);
				}
				finish();
				
			}
		});

		ib_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Built anew on each click so it picks up the current fulltitle, targeurl, bitmaps
				// and file name left by the loader.
				ShareUtil shareUtil = new ShareUtil(News_Detail.this,
						fulltitle, "欢迎各界人士投稿，免费为大家在微信和APP及网站发表作品！", targeurl,
						originalimage, compressimage, imagefilename);
				shareUtil.ShareWindow(v);
			}
		});
		from = getIntent().getIntExtra("from", 0);
		id = getIntent().getIntExtra("id", 0);
		keyword = getIntent().getStringExtra("keyword");
		shorttitle = getIntent().getStringExtra("shorttitle");
		fulltitle = getIntent().getStringExtra("fulltitle");
		imageurl = getIntent().getStringExtra("imageurl");
		// Default share link, e.g. id 57 gives ".../news/detail/57"; the loader swaps in sourceurl
		// when the server sends one.
		targeurl = "http://news-site.example/website/news/detail/" + id;

		// The button is shown only for kind 9 with a keyword containing "正赛", and hidden for every
		// other kind; kind 9 without that keyword keeps the layout's own visibility.
		if (getIntent().getIntExtra("newskindId", 0) == 9) {
			if (!TextUtils.isEmpty(keyword) && keyword.indexOf("正赛") != -1)
				bt.setVisibility(View.VISIBLE);
		} else
			bt.setVisibility(View.GONE);

		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The target is chosen by title first, then keyword: the fixed title opens
				// Activity_Main_Aoyun, the keyword "我买我卖" opens Goods_List, and anything else
				// opens JoinHuoDong_One. Each target gets the title and the item id as "eventId".
				if (fulltitle.equals("奥运点赞活动")) {
					Intent intent = new Intent();
					intent.setClass(News_Detail.this, Activity_Main_Aoyun.class);
					intent.putExtra("title", fulltitle);
					intent.putExtra("eventId", id);
					startActivity(intent);
				} else if (keyword.equals("我买我卖")) {
					Intent intent = new Intent();
					intent.setClass(News_Detail.this, Goods_List.class);
					intent.putExtra("title", fulltitle);
					intent.putExtra("eventId", id);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(News_Detail.this, JoinHuoDong_One.class);
					intent.putExtra("title", fulltitle);
					intent.putExtra("eventId", id);
					startActivity(intent);
				}
			}
		});

		(new init()).execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the analytics library sees when this
		// screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same rule as the back button. The key still goes to the default handler after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(from==1){
				Intent intent = new Intent(News_Detail.this,
						MainActivity.class);
				startActivity(intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Background loader. A false result covers a failure of the HTTP call or the JSON parse; an
	 * image failure is logged and the content is still requested.
	 */
	public class init extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * The parsed response, kept so onPostExecute can read "result" once doInBackground has
		 * reported success.
		 */
		JSONObject obj;

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean b;
			try {
				// Every image step runs before the content request. An exception here is logged
				// and the content is still requested.
				try {
				String path = ImageDownLoader.DownLoadImage(imageurl);
				originalimage = BitmapFactory.decodeFile(path);
				compressimage = ImageUtils.getScareImage(path);
				// Falls back to the app's pinghua drawable when scaling the downloaded file gives
				// no bitmap.
				if (compressimage == null)
					compressimage = BitmapFactory.decodeResource(
							getResources(), R.drawable.pinghua);
				// Takes the URL tail from the last slash, slash included, e.g. ".../img/a.jpg"
				// gives "/a.jpg"; the next line replaces it with the value savaBitmap returns.
				imagefilename = imageurl.substring(imageurl.lastIndexOf("/"),
						imageurl.length());
				imagefilename = ImageUtils.savaBitmap(imagefilename,
						compressimage);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String res = HttpUtil.getInstance().getNewsContent(
						getIntent().getIntExtra("id", 0));
				obj = JSON.parseObject(res);
				// The task result is the server's "success" flag, so a reply that parses but
				// reports failure loads nothing.
				b = obj.getBoolean("success");
			} catch (Exception e) {
				e.printStackTrace();
				b = false;
			}

			return b;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// On a false result the web view stays empty and only the progress bar is hidden.
				if (result) {
					sourceurl = obj.getJSONObject("result").getString(
							"sourceurl");
					if (!TextUtils.isEmpty(sourceurl)) {

						targeurl = sourceurl;
						webView.loadUrl(sourceurl);
					} else {
						String content = obj.getJSONObject("result").getString(
								"content");
						// A null base URL renders the HTML inline with no page for relative links
						// to resolve against.
						webView.loadDataWithBaseURL(null, content, "text/html",
								"UTF-8", null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs whether the content loads, is skipped or throws, so the spinner always goes
				// away.
				pb.setVisibility(View.GONE);
			}
		}
	}

}
