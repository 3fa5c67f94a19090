/*
 * Shows one submitted artwork topic with its replies and lets a logged-in user reply by typed text
 * or recorded voice. The topic JSON arrives in the launching intent; onCreate reads its id and
 * starts the init task. init fetches the topic and replies again from the server, downloads the
 * first image for sharing, and builds the list adapter on the UI thread. Replies go through the
 * upLoad task, which posts a JSON body and reruns init on success so the list shows the new reply.
 * RESULT becomes RESULT_OK after a successful reply and is handed back through setResult when the
 * hardware back key closes the screen.
 */
package com.jalsalio.pinghua.forum;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.ImageDownLoader;
import com.jalsalio.pinghua.util.ImageUtils;
import com.jalsalio.pinghua.util.MediaManager;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.util.ShareUtil;
import com.jalsalio.pinghua.widget.AudioRecordButton;
import com.jalsalio.pinghua.widget.AutoListView;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.constant.WBConstants;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class Forum_Detail extends Activity implements AdapterView.OnItemClickListener,IWeiboHandler.Response {

	private ProgressBar pb;
	private AutoListView lv;
	public BaseAdapter_Forum_Detail ba;
	private LinearLayout replyLayout;
	private EditText et_reply;
	private ImageButton ib_select;
	private ImageButton ib_send;
	private  ImageButton ib_share;
	private AudioRecordButton arb;
	private  String tradeNo;
	private Button bt_appraise_teacher;
	/**
	 * Topic id read from the intent JSON in onCreate; init and upLoad both send it to the server.
	 */
	private int TopicID = 0;
	public  int pageNumber;
	/**
	 * Replies array from the last successful init; onItemClick indexes it with the list position
	 * shifted by two.
	 */
	private JSONArray ja_data = null;
	private JSONObject jo_topic;
	/**
	 * True while the record button is shown, false while the text box and send button are shown;
	 * onvoiceReplyClick flips it.
	 */
	private Boolean voiceReply = true;
	private String voiceData;
	private ImageView  iv_dynamic;
	private ImageView  iv_static;
	/**
	 * These three fields are filled by init in the background and passed to ShareUtil by the share
	 * button.
	 */
	private Bitmap originalimage;
	private Bitmap compressimage;
	private String imagefilename;
	private IWeiboShareAPI mWeiboShareAPI = null;
	private int RESULT = 0;  //用于setResult()返回给上一个页面刷新UI的值
	private int topicSubmitUser = -1;//用于记录提交作品人的ID，然后根据自己的登录的ID和提交作品人的ID相对比来决定是否隐藏评论文本框

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_detail);

		ib_share = (ImageButton) findViewById(R.id.rl_title).findViewById(R.id.ib_share);
		ib_share.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title);
		tv_title.setText("评画详情");
		ib_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the share text from the current jo_topic, which is the intent copy until
				// init replaces it with the server result.
				String topictitle = jo_topic.getJSONObject("baseUser").getString("nickName")+"：" + jo_topic.getString("contents") +"   作品编号："+TopicID;
				String appURL = "我在评画APP上传了作品，大家都评得好HIGH啊！！！";
				String targeurl = "http://topics.example/website/topicDetail/"+TopicID;
				new ShareUtil(Forum_Detail.this,topictitle,appURL,targeurl,originalimage,compressimage,imagefilename).ShareWindow(v);

			}
		});
		ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title).findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The topic arrives as a JSON string extra named "topic"; only its id is needed before
		// init reloads the whole object.
		String data = getIntent().getStringExtra("topic");
		jo_topic = JSONObject.parseObject(data);
		TopicID = jo_topic.getIntValue("id");
		pb = (ProgressBar) findViewById(R.id.forumDisplayProgressBar);
		lv = (AutoListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		replyLayout = (LinearLayout) findViewById(R.id.showThreadReplyBar);//评论条
		et_reply = (EditText) findViewById(R.id.showThreadReplyText);
		ib_select = (ImageButton) findViewById(R.id.ib_select);
		ib_send = (ImageButton) findViewById(R.id.ib_send);
		arb = (AudioRecordButton) findViewById(R.id.recordButton10); //语音按钮

		arb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//如果未登录
				if (!HttpUtil.getInstance().isLogin())
					startActivity(new Intent(Forum_Detail.this, LoginPage.class));
			}
		});

		//录音完成监听
		arb.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {

			@Override
			public void onFinished(float seconds, String filePath) {
				// The recorded file path goes to upLoad, which Base64-encodes the file and sends
				// it with whatever text is in the reply box.
				new upLoad().execute(filePath);
			}
		});

		// Pull-to-refresh reruns init, which rebuilds the adapter from scratch.
		lv.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new init().execute();
			}
		});

		lv.setLoadEnable(false);//禁用是否可以载入更多的功能。
		// First load; the progress bar stays visible until init's onPostExecute hides it.
		new init().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(Forum_Detail.this);
		// MediaManager is paused, resumed and released in step with this activity's lifecycle.
		MediaManager.pause();
		Log.e("Forum_Detail","onPause");
	}
	@Override
	protected void onResume() {
		super.onResume();

		MediaManager.resume();
		MobclickAgent.onResume(this);
		Log.e("Forum_Detail","Forum_DetailonResume");
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		MediaManager.release();
	}

	/**
	 * Loads the topic in the background. An exception, a null response or success false all return
	 * false; then only the progress bar is hidden and any earlier adapter stays in place.
	 */
	private class init extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Log.e("init TopicID", TopicID + "");
				String res = HttpUtil.getInstance().getForumContent(TopicID);
				Log.e("res", res);
				JSONObject jsonObj = JSON.parseObject(res);
				if (jsonObj != null && jsonObj.getBoolean("success")) {

					jo_topic = jsonObj.getJSONObject("result");//获取作品的信息
					ja_data = jo_topic.getJSONArray("replys");//获取作品下面的回复。
					jo_topic.put("replyCount", jo_topic.get("replyCount"));
					jo_topic.put("praiseCount", jo_topic.get("praiseCount"));//赞
					tradeNo = jo_topic.getString("tradeNo");
					topicSubmitUser = jo_topic.getInteger("userId");

					// Only the first image path is used. It is resolved to a full URL, downloaded
					// to a local file, and decoded twice: once at full size and once scaled for
					// sharing.
					String imageurl = jo_topic.getJSONArray("imagePath").getString(0);
					imageurl = HttpUtil.getInstance().getImageUrl(imageurl);
					String path = ImageDownLoader.DownLoadImage(imageurl);
					Log.e("path",path);
					originalimage = BitmapFactory.decodeFile(path);
					compressimage = ImageUtils.getScareImage(path);
					// If scaling returns null, the bundled app drawable is used, so sharing still
					// has a thumbnail.
					if(compressimage == null){
						compressimage = BitmapFactory.decodeResource(getResources(),  R.drawable.pinghua);
					}
					// Keeps the last path segment with its leading slash, so ".../a/b.jpg" gives
					// "/b.jpg". savaBitmap then replaces the value with the name it returns.
					imagefilename = imageurl.substring(imageurl.lastIndexOf("/"), imageurl.length());
					imagefilename = ImageUtils.savaBitmap(imagefilename, compressimage);
					return true;
				} else
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// The reply bar is hidden only when the topic has a non-empty tradeNo and its
				// submitter id equals the locally stored user id.
				if(tradeNo!=null  &&  !TextUtils.isEmpty(tradeNo)) {
					//评论评画师
					//如果不是自己上传的作品才可以进行对评画师进行评论
					int localFileUserId = MyPreferences.getUserId(Forum_Detail.this);
					if(topicSubmitUser ==localFileUserId){
						replyLayout.setVisibility(View.GONE);
					}
				}
				lv.onRefreshComplete();
				// Reports the reply count plus one, or zero when there is no replies array; for
				// example, 3 replies give 4.
				lv.setResultSize(ja_data == null ? 0 : ja_data.size() + 1);
				// A new adapter is built on every successful load, so refreshes and posted replies
				// replace the whole list.
				ba = new BaseAdapter_Forum_Detail(Forum_Detail.this, jo_topic, ja_data);
				lv.setAdapter(ba);
			}
			pb.setVisibility(View.GONE);
		}
	}


	/**
	 * Submits one reply. The string parameter is a recorded audio path, or "" for a text-only
	 * reply; an exception is kept in error and shown as a toast.
	 */
	public class upLoad extends AsyncTask<String, Integer, JSONObject> {

		private String replyStr;
		private ProgressDialog pd;
		String error;

		@Override
		protected void onPreExecute() {
			pd = CreateDialog.progressdialog(Forum_Detail.this, "正在提交数据，请稍后...");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("userId", MyPreferences.getUserId(Forum_Detail.this));
				obj.put("topicId", TopicID);
				// The text box content is always sent, so a voice reply also carries any typed
				// text.
				obj.put("contents", et_reply.getText().toString());//留言。

				String filePath = params[0];
				// An empty path means text only and no voiceData key is added; otherwise the file
				// bytes go into a one-element array.
				if (!"".equals(filePath)) {
					voiceData = Base64.encodeToString(getByteArrayFromFile(filePath), Base64.DEFAULT);
					JSONArray ja = new JSONArray();//创建json数组
					ja.add(voiceData);
					obj.put("voiceData", ja);//留言语音。
				}

				replyStr = obj.toJSONString();//将json对象转换为字符串

				String res = HttpUtil.getInstance().submitReply(replyStr);//提交回复信息
				return JSONObject.parseObject(res);
			} catch (Exception e) {
				e.printStackTrace();
				error = e.toString();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (result != null) {
				// On success the box is cleared, RESULT tells the caller to refresh, init reloads
				// the list, and a broadcast asks the personal page to refresh.
				if (result.getBooleanValue("success")) {//发表成功
					et_reply.setText("");
					RESULT = RESULT_OK;      //重新设置RESULT 的值
					new init().execute();
					//通知个人页面刷新数据
					sendBroadcast(new Intent("com.jalsalio.pinghua.personalrefresh"));
				} else {
					Toast.makeText(Forum_Detail.this, result.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(Forum_Detail.this, "error:" + error, Toast.LENGTH_SHORT).show();
			}
			pd.dismiss();
			// Re-enables the send button disabled by onReplyBtnClick, whether or not the post
			// worked.
			ib_send.setClickable(true);
		}
	}


	/**
	 * Switches between voice and text reply input; the icon shown is the one for switching back to
	 * the other mode.
	 */
	public void onvoiceReplyClick(View v) {
		if (!HttpUtil.getInstance().isLogin())
			startActivity(new Intent(Forum_Detail.this, LoginPage.class));//如果未登录先登录
		else {
			if (voiceReply) {
				voiceReply = false;
				ib_select.setImageDrawable(getResources().getDrawable(R.drawable.voice));
				arb.setVisibility(View.GONE);
				et_reply.setVisibility(View.VISIBLE);
				ib_send.setVisibility(View.VISIBLE);
				et_reply.requestFocus();
				//弹出输入框。
				InputMethodManager inputManager = (InputMethodManager) et_reply.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_reply, 0);
			} else {
				voiceReply = true;
				ib_select.setImageDrawable(getResources().getDrawable(R.drawable.type));
				arb.setVisibility(View.VISIBLE);
				et_reply.setVisibility(View.GONE);
				ib_send.setVisibility(View.GONE);
				InputMethodManager inputManager = (InputMethodManager) et_reply.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(et_reply.getWindowToken(), 0);//隐藏键盘。
			}

		}
	}

	/**
	 * After the login check, the trimmed text must be at least six characters before upLoad
	 * starts. For example, "hello" (5 characters) shows the length toast and sends nothing.
	 */
	public void onReplyBtnClick(View v) {
		try {
			if (!HttpUtil.getInstance().isLogin())
				startActivity(new Intent(Forum_Detail.this, LoginPage.class));
			else {
				String txt = et_reply.getText().toString().trim();
				if (txt.length() == 0) {
					Toast.makeText(this, R.string.noempty, Toast.LENGTH_SHORT).show();
					et_reply.requestFocus();
					return;
				}
				if (txt.length() < 6) {
					et_reply.requestFocus();
					String formatreply = getString(R.string.replyless) + 6 + getString(R.string.character);
					Toast.makeText(this, formatreply, Toast.LENGTH_SHORT).show();
				} else {
					new upLoad().execute("");
					// Keeping send disabled until onPostExecute stops a second submit of the same
					// text while the first is in flight.
					ib_send.setClickable(false);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * 文件转成字节数组
	 *
	 * @param fileName
	 * @return
	 */
	public static byte[] getByteArrayFromFile(String fileName) {
		// Returns null when the file is missing, is not a regular file, is unreadable, or reading
		// throws; otherwise returns the whole file, read in 1024-byte chunks.
		byte[] bs = null;
		try {
			File file = new File(fileName);
			if (!file.exists() || !file.isFile() || !file.canRead()) {
				return bs;
			} else {
				FileInputStream fis = new FileInputStream(file);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = fis.read(buffer)) > 0) {
					baos.write(buffer, 0, count);
				}
				bs = baos.toByteArray();
				fis.close();
				baos.flush();
				baos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bs;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// Positions below 2 are not replies. Reply i sits at list position i + 2, so position 2
		// maps to ja_data index 0.
		Log.e("position",position+"");
		if (position < 2 || position >= ja_data.size() + 2)
			return;

		JSONObject item = ja_data.getJSONObject(position - 2);

		// Only replies with a non-empty voicePath react to a tap.
		if (!TextUtils.isEmpty(item.getString("voicePath"))) {
			String arr = item.getString("voicePath");
			iv_dynamic = (ImageView) view.findViewById(R.id.id_recorder_image);
			iv_static = (ImageView) view.findViewById(R.id.id_recorder_image2);
			iv_dynamic.setVisibility(View.VISIBLE);
			iv_static.setVisibility(View.GONE);
			// The row animation runs while the clip plays, and the completion listener swaps back
			// to the static icon. The image views are fields, so they refer to the most recently
			// tapped row.
			final AnimationDrawable drawable = (AnimationDrawable) iv_dynamic.getBackground();
			drawable.start();

			//播放音频。
			MediaManager.playSound(HttpUtil.getInstance().getImageUrl(arr), new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					drawable.stop();
					iv_dynamic.setVisibility(View.GONE);
					iv_static.setVisibility(View.VISIBLE);
				}
			});
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns RESULT to the caller before finishing, so the caller sees RESULT_OK
		// only after a successful reply.
		boolean ok = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(RESULT);//设置新的返回结果
			finish();
			ok = true;
		} else
			ok = super.onKeyDown(keyCode, event);
		return ok;
	}


	/**
	 * 响应微博的请求
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// mWeiboShareAPI is never assigned here, so this call is made only once it has been set.
		if (mWeiboShareAPI != null)
			mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Maps the Weibo share result code to a toast; any other code shows nothing.
		switch (baseResp.errCode) {
			case WBConstants.ErrorCode.ERR_OK:
				Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
				break;
			case WBConstants.ErrorCode.ERR_CANCEL:
				Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
				break;
			case WBConstants.ErrorCode.ERR_FAIL:
				Toast.makeText(this,
						getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg,
						Toast.LENGTH_LONG).show();
				break;
		}
	}

}
