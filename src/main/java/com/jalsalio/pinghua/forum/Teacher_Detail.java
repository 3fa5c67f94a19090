/*
 * Loads one expert's profile and fills the detail screen with it. onCreate looks up the views and
 * starts the init task. The task reads "userId" from the launching intent and fetches the basic
 * user info off the main thread. onPostExecute then fills the photo, name, statement, sex, title,
 * college and an HTML introduction from the response's "result" object.
 */
package com.jalsalio.pinghua.forum;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.mode.Sex;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class Teacher_Detail extends Activity {

	private CircleImageView civ;
	private TextView tv_username;
	private TextView tv_sign;
	private TextView tv_sex;
	private TextView tv_professionTitle;
	private TextView tv_collegeName;
	private TextView tv_introduction;
	/**
	 * Renders the introduction, which is HTML, not plain text.
	 */
	WebView wv;
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_detail);
		TextView tv = (TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title);
		tv.setText("专家资料");
		ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title).findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		civ = (CircleImageView)findViewById(R.id.civ);
		tv_username = (TextView)findViewById(R.id.tv_username);
		tv_sign = (TextView)findViewById(R.id.tv_sign);
		tv_sex = (TextView)findViewById(R.id.tv_sex);
		tv_professionTitle = (TextView)findViewById(R.id.tv_professionTitle);
		tv_collegeName = (TextView)findViewById(R.id.tv_collegeName);
		tv_introduction = (TextView)findViewById(R.id.tv_introduction);
		wv = (WebView) findViewById(R.id.wv);
		new init().execute();

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class init extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				// If the extra is missing, userId is 0 and that value is still sent to the server.
				userId = getIntent().getIntExtra("userId", 0);
				Log.e("Teacher_Detail userId", userId+"");
				String res = HttpUtil.getInstance().getBaseUserInfo(userId);
				Log.e("Teacher_Detail init", res);
				// Any network or parse exception is caught and printed, so the result stays null
				// and is handled in onPostExecute.
				result = JSONObject.parseObject(res);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject data) {
			super.onPostExecute(data);
			// A null result covers both a failed request and a response without a "result" object;
			// either way only an error toast appears and the views keep their layout defaults.
			if (data == null || data.getJSONObject("result") == null) {
				Toast.makeText(Teacher_Detail.this, R.string.unknowen_error,
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject obj = data.getJSONObject("result");
				//头像
				if (!TextUtils.isEmpty(obj.getString("photo"))) {
					ImageLoader.getInstance().displayImage(HttpUtil.getInstance().getImageUrl(obj.getString("photo")), civ);
				}
				//姓名
				if (!TextUtils.isEmpty(obj.getString("realName"))) {
					tv_username.setText(obj.getString("realName"));
				}else{
					tv_username.setText(obj.getString(""));
				}
				//个性签名
				if(!TextUtils.isEmpty(obj.getString("statement"))){
					tv_sign.setText(obj.getString("statement"));
				}else{
					tv_sign.setText(obj.getString(""));
				}
				//性别
				if (!TextUtils.isEmpty(obj.getString("sex"))) {
					// Only the exact text of Sex.FEMALE's enum name shows 女; any other non-empty
					// value shows 男. An empty sex leaves the view unchanged.
					if (obj.getString("sex").equals(Sex.FEMALE.name())) {
						tv_sex.setText("女");
					}else {
						tv_sex.setText("男");
					}
				}
				//职称
				if (!TextUtils.isEmpty(obj.getString("professionTitle"))) {
					tv_professionTitle.setText(obj.getString("professionTitle"));
				}else{
					tv_professionTitle.setText(obj.getString(""));
				}
				//所属院校
				if (!TextUtils.isEmpty(obj.getString("collegeName"))) {
					tv_collegeName.setText(obj.getString("collegeName"));
				}else{
					tv_collegeName.setText(obj.getString(""));
				}
				//专家介绍
				if (!TextUtils.isEmpty(obj.getString("introduction"))) {
					Log.e("introduction", obj.getString("introduction"));
					// The introduction is wrapped in a div whose CSS caps images at the WebView's
					// width and keeps their aspect ratio with height auto.
					String adapterCssHeader = "<html><head><title></title><style type='text/css'>.content img{max-width:100%;height:auto;}</style></head><body><div class='content'>";
					String content = obj.getString("introduction");
					String adapterFooter = "</div></body></html>";
					// The page is loaded from a string with no base URL, decoded as UTF-8.
					wv.loadDataWithBaseURL(null, adapterCssHeader+content+adapterFooter, "text/html", "UTF-8", null);
				}
			}
		}
	}
}
