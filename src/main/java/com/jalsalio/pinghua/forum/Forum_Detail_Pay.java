/*
 * Detail screen for a paid critique topic. It parses the topic from the intent and starts an
 * AsyncTask that downloads the share image and reloads the topic with its replies, which are then
 * bound to a new list adapter. Two broadcast actions, caught by LockReceiver, either toggle the
 * expert reply button or mark the result as changed. The expert button opens Expert_Reply with
 * request code 1, and coming back from it reloads the topic. jo_topic is replaced on every
 * successful load, so the share and expert clicks read the latest server copy.
 */
package com.jalsalio.pinghua.forum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.ImageDownLoader;
import com.jalsalio.pinghua.util.ImageUtils;
import com.jalsalio.pinghua.util.MediaManager;
import com.jalsalio.pinghua.util.ShareUtil;
import com.jalsalio.pinghua.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;

/**
 * 付费评画的详情页：帖子与回复列表（BaseAdapter_Forum_Detail_Pay）。
 * extras: "topic" 帖子的 JSON 文本（须有 id），"imageurl" 第一张图的地址（分享用，可无）。
 * 专家锁定后显示"我要评"，进入 Expert_Reply 打分；锁定状态或评画有改变时 setResult(RESULT_OK)，上一页据此刷新。
 */
public class Forum_Detail_Pay extends Activity {

	private ProgressBar pb;
	private AutoListView lv;
	private Button bt_expert_reply;
	/**
	 * Comes from the topic's id and is used for the server reload, the share link and the expert
	 * extra.
	 */
	private int TopicID = 0;
	private boolean typeOne;
	private JSONObject jo_topic;
	private JSONArray ja_data = null;
	private String imageurl;
	private Bitmap originalimage;
	/**
	 * These three fields hold the share assets. compressimage being non-null is what stops later
	 * reloads from downloading the image again.
	 */
	private Bitmap compressimage;
	private String imagefilename;
	private LockReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_detail_pay);

		TextView tv_title = (TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title);
		tv_title.setText("评画详情");
		ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title).findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.ib_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built from the current jo_topic, so it needs baseUser.nickName and contents. For
				// topic 42 the title ends with "作品编号：42".
				String topictitle = jo_topic.getJSONObject("baseUser").getString("nickName") + "：" + jo_topic.getString("contents") + "   作品编号：" + TopicID;
				String appURL = "我在评画APP上传了作品，大家都评得好HIGH啊！！！";
				String targeurl = "http://topics.example/website/topicDetail/" + TopicID;
				new ShareUtil(Forum_Detail_Pay.this, topictitle, appURL, targeurl, originalimage, compressimage, imagefilename).ShareWindow(v);
			}
		});

		jo_topic = JSONObject.parseObject(getIntent().getStringExtra("topic"));
		// getIntValue gives 0 when id is absent, and that 0 would then be the topic requested from
		// the server.
		TopicID = jo_topic.getIntValue("id");
		// 个人页打开时把帖子标为 type 1（不显示锁定按钮），加载服务器的帖子后保留这个标记
		typeOne = jo_topic.getIntValue("type") == 1;
		// May be null; the background task then skips the share image download entirely.
		imageurl = getIntent().getStringExtra("imageurl");
		pb = (ProgressBar) findViewById(R.id.forumDisplayProgressBar);
		lv = (AutoListView) findViewById(R.id.lv);
		lv.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Each pull starts a fresh task; onPostExecute signals the list that the refresh
				// is complete.
				new init().execute();
			}
		});
		// 回复一次全部返回，只有下拉刷新
		lv.setLoadEnable(false);

		//专家打分：作品第一张图和提交人
		bt_expert_reply = (Button) findViewById(R.id.bt_expert_reply);
		bt_expert_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Forum_Detail_Pay.this, Expert_Reply.class);
				intent.putExtra("topicId", TopicID);
				// Only the first image is passed, and only if the topic has at least one;
				// otherwise Expert_Reply gets no topicImage extra.
				JSONArray images = jo_topic.getJSONArray("imagePath");
				if (images != null && images.size() > 0)
					intent.putExtra("topicImage", images.getString(0));
				intent.putExtra("submitUser", jo_topic.getJSONObject("baseUser").getString("nickName"));
				startActivityForResult(intent, 1);
			}
		});

		// 适配器发出的锁定状态广播
		receiver = new LockReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalsalio.pinghua.lockoperate");
		filter.addAction("com.jalsalio.pinghua.forumlockstatechange");
		// Registered before the first load is started, so broadcasts sent once the list is bound
		// are already received.
		registerReceiver(receiver, filter);

		new init().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Playback through MediaManager is paused and resumed with the screen, and released only
		// in onDestroy.
		MediaManager.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MediaManager.resume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; without it the registered receiver
		// would outlive the activity.
		unregisterReceiver(receiver);
		MediaManager.release();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从专家打分返回：评画可能已提交，重新加载并通知上一页刷新
		if (requestCode == 1) {
			// resultCode is not checked, so even a cancelled Expert_Reply reports a change and
			// triggers a reload.
			setResult(RESULT_OK);
			new init().execute();
		}
	}

	/**
	 * 锁定/解锁：lockoperate 的 "lock" 决定是否显示"我要评"；forumlockstatechange 表示锁定状态已改变。
	 */
	public class LockReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.jalsalio.pinghua.lockoperate".equals(intent.getAction())) {
				// A missing "lock" extra counts as false, which hides the button.
				bt_expert_reply.setVisibility(intent.getBooleanExtra("lock", false) ? View.VISIBLE : View.GONE);
			} else {
				// The only other registered action is forumlockstatechange. It only marks the
				// result; the list is not reloaded here.
				Forum_Detail_Pay.this.setResult(RESULT_OK);
			}
		}
	}

	/**
	 * 取帖子与回复；分享用的图片另外下载，失败不影响帖子显示。
	 */
	private class init extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// compressimage works as the done flag. Once it is set, later refreshes skip the
			// download; a failure before it is assigned leaves it null, so the next refresh tries
			// again.
			if (!TextUtils.isEmpty(imageurl) && compressimage == null) {
				try {
					String path = ImageDownLoader.DownLoadImage(imageurl);
					originalimage = BitmapFactory.decodeFile(path);
					compressimage = ImageUtils.getScareImage(path);
					// Falls back to the app's pinghua drawable when the downloaded file cannot be
					// scaled, so a failed scale still leaves a thumbnail to share.
					if (compressimage == null)
						compressimage = BitmapFactory.decodeResource(getResources(), R.drawable.pinghua);
					// The file name is the URL's last segment including its leading slash:
					// ".../a/b.jpg" gives "/b.jpg".
					imagefilename = ImageUtils.savaBitmap(imageurl.substring(imageurl.lastIndexOf("/")), compressimage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				// Runs even if the image step failed. A null or unsuccessful response, or a parse
				// exception, makes the task return false, and the current list is kept.
				JSONObject jsonObj = JSON.parseObject(HttpUtil.getInstance().getForumContent(TopicID));
				if (jsonObj != null && jsonObj.getBooleanValue("success")) {
					jo_topic = jsonObj.getJSONObject("result");
					// If replys is absent, ja_data becomes null and is passed to the adapter that
					// way.
					ja_data = jo_topic.getJSONArray("replys");
					if (typeOne)
						jo_topic.put("type", 1);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Called on both outcomes, so the pull-to-refresh header is reset after a failed load
			// too.
			lv.onRefreshComplete();
			if (result) {
				// 按钮先隐藏，头部绑定时若仍是锁定状态会再发广播显示它
				bt_expert_reply.setVisibility(View.GONE);
				// A fresh adapter is built on every successful load from the latest jo_topic and
				// replies.
				lv.setAdapter(new BaseAdapter_Forum_Detail_Pay(Forum_Detail_Pay.this, jo_topic, ja_data));
			}
			// The progress bar shown at start is hidden after the first load, whether or not it
			// succeeded.
			pb.setVisibility(View.GONE);
		}
	}
}
