/*
 * Shows the detail page of one sellable artwork. onCreate reads the topic id and click count from
 * the launching Intent, binds the views and makes the image square. It then starts the init task,
 * which fetches the work's info off the main thread and fills the views in onPostExecute. The buy
 * button sends logged-out users to LoginPage; otherwise it opens Buy_Detail with the same id.
 * Lifecycle callbacks forward pause and resume to the analytics agent and MediaManager, and
 * release media on destroy.
 */
package com.jalsalio.pinghua.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.util.ClickUtil;
import com.jalsalio.pinghua.util.CommonUtils;
import com.jalsalio.pinghua.util.MediaManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 畅销商品
 */

public class Goods_Detail extends Activity {
	private ImageView iv;
	private TextView tv_workName,tv_author,tv_work_info,tv_price,tv_author_info,tv_clickCount;
	private int id;
	private int clickCount;
	public BaseAdapter_Forum_Detail ba;
	public int pageNumber;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail);
		
		// Defaults to 0 when the Intent has no "topicId"; this id is used both for the info
		// request and for the Buy_Detail Intent.
		id = getIntent().getIntExtra("topicId", 0);
		clickCount = getIntent().getIntExtra("clickCount", 0);
		
		tv_clickCount = (TextView) findViewById(R.id.tv_clickCount);
		tv_clickCount.setText(clickCount + " 浏览");
		
		
		tv_workName = (TextView) findViewById(R.id.tv_workName);
		tv_author = (TextView) findViewById(R.id.tv_author);
		tv_work_info = (TextView) findViewById(R.id.tv_work_info);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_author_info = (TextView) findViewById(R.id.tv_author_info);
		
		iv = (ImageView) findViewById(R.id.iv_single);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		// Width and height both take the screen width, so the image area is a square spanning the
		// screen, e.g. 1080x1080 on a 1080-pixel-wide screen.
		lp.width = CommonUtils.getScreenWidth(this);
		lp.height = CommonUtils.getScreenWidth(this);
		iv.setLayoutParams(lp);
		
		ImageButton ib_back=(ImageButton)findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps for which ClickUtil.isFastClick returns true are ignored.
				if (!ClickUtil.isFastClick()) {
					finish();
				}
			}
		});
		
		ImageButton ib_buy=(ImageButton)findViewById(R.id.ib_buy);
		ib_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ClickUtil.isFastClick()) {
					// A logged-out user gets the login page and this page stays open. A logged-in
					// user gets Buy_Detail, and this page is finished, so going back skips it.
					if (!HttpUtil.getInstance().isLogin()) {
						startActivity(new Intent(Goods_Detail.this, LoginPage.class));
					}else {
						Intent intent = new Intent(Goods_Detail.this, Buy_Detail.class);
						intent.putExtra("topicId", id);
						startActivity(intent);
						finish();
					}
				}
			}
		});
		
		// The request runs in the background, so the text views stay empty until onPostExecute
		// fills them.
		new init().execute();

	}
	
	
	private class init extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... voids) {
			try {
				String json = HttpUtil.getInstance().sellWorkInfo(id);
				// Network errors, unparsable JSON or a missing "result" object all land in the
				// catch below.
				return JSONObject.parseObject(json).getJSONObject("result");
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure this returns null, so the null check in onPostExecute skips
				// filling the views.
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject data) {
			if (data != null) {
				// imagePathField holds comma-separated paths and only the first is shown, e.g.
				// "a.jpg,b.jpg" displays a.jpg.
				String[] array = data
						.getString("imagePathField").split(",");
				ImageLoader.getInstance().displayImage(HttpUtil.getInstance().getImageUrl(array[0]), iv);
				tv_workName.setText(data.getString("workName"));
				tv_author.setText("画家： " + data.getString("author"));
				tv_work_info.setText(data.getString("workType") + "/" + data.getString("material") + "/" +
						data.getString("specifications") + "cm" + "/" + "2016");
				tv_price.setText("价格: ¥" + data.getString("price"));
				tv_author_info.setText("画家简介: " + data.getString("artistIntroduction") );
			} 
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MediaManager.pause();
	};

	@Override
	protected void onResume() {
		super.onResume();
		MediaManager.resume();
		MobclickAgent.onResume(this);
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MediaManager.release();
	};
}
