/*
 * Shows a feedback form whose contact field starts with the stored email, and refuses to send
 * until the content field has text. On a valid tap the nested Save task shows a progress dialog on
 * the UI thread. It then builds a JSON body in the background from the stored user id, the trimmed
 * opinion, the trimmed contact and a fixed client type, and submits it through HttpUtil. Back on
 * the UI thread it shows the server's message and closes the screen with RESULT_OK only when the
 * reply reports success.
 */
package com.jalsalio.pinghua.personal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.MyPreferences;
import com.umeng.analytics.MobclickAgent;

public class Feedback_Main extends Activity {

	private EditText et_contact, et_content;
	private Button bt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.feedback_main);

		et_contact = (EditText) findViewById(R.id.et_contact);
		et_content = (EditText) findViewById(R.id.et_content);
		bt = (Button) findViewById(R.id.bt);

		((TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title))
				.setText("反馈");
		ImageButton ib = (ImageButton) findViewById(R.id.rl_title).findViewById(R.id.ib_back);
		ib.setVisibility(View.VISIBLE);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The stored email is only a default; whatever is in the field at submit time is what gets
		// sent.
		et_contact.setText(MyPreferences.getEmail(Feedback_Main.this));

		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isEmpty checks for zero length only, so text made only of spaces passes here and
				// is trimmed later.
				if (TextUtils.isEmpty(et_content.getText())) {
					Toast.makeText(Feedback_Main.this, "请输入反馈内容！", Toast.LENGTH_SHORT)
							.show();
					et_content.requestFocus();
				} else
					new Save().execute();
			}
		});
	}

	/**
	 * Each button tap creates a new Save instance, since an AsyncTask can be executed only once.
	 */
	public class Save extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created in onPreExecute, which runs on the UI thread before
			// doInBackground, so pd is set before onPostExecute dismisses it.
			pd = CreateDialog
					.progressdialog(Feedback_Main.this, "正在保存数据，请稍后……");
			pd.show();
		}
		
		private ProgressDialog pd;

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				int userId = MyPreferences.getUserId(Feedback_Main.this);
				JSONObject obj_feedback = new JSONObject();
				obj_feedback.put("userId", userId);
				obj_feedback.put("opinion", et_content.getText().toString()
						.trim());
				obj_feedback.put("contact", et_contact.getText().toString()
						.trim());
				obj_feedback.put("clientType", "android");

				String feedbackStr = obj_feedback.toJSONString();
				Log.e("feedbackStr", feedbackStr);

				String res = HttpUtil.getInstance().submitFeedback(
						obj_feedback.toJSONString());
				Log.e("Feedback_Main save", res);

				// The reply is parsed into an object whose "message" and "success" keys
				// onPostExecute reads.
				return JSONObject.parseObject(res);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it closes on the failure
			// path as well as on success.
			pd.dismiss();
			
			if(result==null){
				Toast.makeText(Feedback_Main.this, "", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(Feedback_Main.this, result.getString("message"),
						Toast.LENGTH_SHORT).show();
				// getBooleanValue yields false when the key is absent, so a reply without
				// "success" keeps the screen open.
				if (result.getBooleanValue("success")) {
					// RESULT_OK lets a caller that used startActivityForResult tell a successful
					// submission apart from a back press.
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume and onPause forward to the analytics agent, and the two calls are kept paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
