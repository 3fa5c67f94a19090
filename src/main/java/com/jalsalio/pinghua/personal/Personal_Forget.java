/*
 * Lets a user set a new password for the phone number passed in the launching Intent. The button
 * handler checks the two fields, then starts Save. Save shows a progress dialog and sends the
 * "movetel" extra with the trimmed new password through HttpUtil off the main thread. When the
 * JSON reply's "success" is true, it stores the password in MyPreferences, returns RESULT_OK and
 * closes.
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

/*
 * 忘记密码，相当于修改密码
 */
public class Personal_Forget extends Activity {

	private EditText et_pw_new, et_pw_ensure;
	private String movetel;
	private Button bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_forget);

		et_pw_new = (EditText) findViewById(R.id.et_pw_new);
		et_pw_ensure = (EditText) findViewById(R.id.et_pw_ensure);

		bt = (Button) findViewById(R.id.bt);

		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure, so each tap shows at most
				// one toast and focuses the field to correct.
				if (TextUtils.isEmpty(et_pw_new.getText())) {
					Toast.makeText(Personal_Forget.this, "请输入新密码！",
							Toast.LENGTH_SHORT).show();
					et_pw_new.requestFocus();
				} else if (TextUtils.isEmpty(et_pw_ensure.getText())) {
					Toast.makeText(Personal_Forget.this, "请确认新密码！",
							Toast.LENGTH_SHORT).show();
					et_pw_ensure.requestFocus();
				} else if (!TextUtils.equals(et_pw_new.getText(),
						et_pw_ensure.getText())) {
					Toast.makeText(Personal_Forget.this, "新密码和确认密码不同！",
							Toast.LENGTH_SHORT).show();
					et_pw_ensure.requestFocus();
				} else{
					// A fresh task is created on each valid tap because an AsyncTask instance can
					// only be executed once.
					new Save().execute();
				}

			}
		});
		((TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title))
				.setText("修改密码");
		ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title)
				.findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);

		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the resume to the Umeng analytics agent; it is paired with the onPause call
		// below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public class Save extends AsyncTask<Void, Void, JSONObject> {

		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = CreateDialog.progressdialog(Personal_Forget.this, "正在保存数据，请稍后……");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// The value is null if the caller did not put a "movetel" extra.
				movetel = getIntent().getStringExtra("movetel");
				String newPassword = et_pw_new.getText().toString().trim();
				String res = HttpUtil.getInstance()
						.modifyUserPasswordByMovetel(movetel, newPassword);
				Log.e("Personal_Password save", res);
				// Any network or parse exception is caught below and turned into a null result,
				// which onPostExecute shows as a generic error.
				return JSONObject.parseObject(res);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it closes on both the error
			// and the reply paths.
			pd.dismiss();
			if (result == null) {
				Toast.makeText(Personal_Forget.this,
						R.string.unknowen_error, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(Personal_Forget.this, result.getString("message"),
						Toast.LENGTH_SHORT).show();
				// getBooleanValue gives false when "success" is absent, so the screen stays open
				// for another try.
				if (result.getBooleanValue("success")) {
					MyPreferences.setPassWord(Personal_Forget.this, et_pw_new
							.getText().toString().trim());
					setResult(RESULT_OK);
					finish();
				}
			}

		}
	}

}
