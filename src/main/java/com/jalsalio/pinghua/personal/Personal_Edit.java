/*
 * An Android screen for editing a user profile. It parses the user JSON passed in the intent extra
 * "baseuser" and fills the nickname, email, birthday, statement and sex controls from it. The save
 * button checks the inputs and then starts Save. Save copies the field values back into that same
 * JSON object on a background thread and sends it through HttpUtil. When the reply reports
 * success, the screen returns RESULT_OK and closes.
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.mode.Sex;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.CreateDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Personal_Edit extends Activity {

	EditText et_nickname, et_email, et_birthday, et_statement;
	JSONObject baseUser;
	RadioGroup rg_sex;
	Button bt_save;
	/**
	 * Stays null until the user changes the radio group, and Save only writes non-null values, so
	 * an untouched selection keeps the sex value from the intent.
	 */
	Sex sex;
	/**
	 * Shared by display, validation and Save, so the birthday text is read back with the same
	 * yyyy-MM-dd pattern it was written in.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
			Locale.getDefault());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.personal_edit);
		((TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title))
				.setText("修改个人信息");
		ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title)
				.findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);

		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Save later edits and serializes this same object, so keys that this screen does not show
		// are sent back unchanged.
		baseUser = JSON.parseObject(getIntent().getStringExtra("baseuser"));

		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_email = (EditText) findViewById(R.id.et_email);
		et_birthday = (EditText) findViewById(R.id.et_birthday);
		et_statement = (EditText) findViewById(R.id.et_statement);
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);

		et_nickname.setText(baseUser.getString("nickName"));
		et_email.setText(baseUser.getString("email"));
    	// The birthday is kept as epoch milliseconds and formatted only when present.
    	if(baseUser.getString("birthday")!=null){
			et_birthday.setText(sdf.format(baseUser.getLong("birthday")));
    	}
		et_statement.setText(baseUser.getString("statement"));

		bt_save = (Button) findViewById(R.id.bt_save);

		bt_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order (nickname, email, birthday); the first empty one shows a
				// toast, takes focus and blocks submission.
				if (TextUtils.isEmpty(et_nickname.getText())) {
					Toast.makeText(Personal_Edit.this, "请输入昵称！",
							Toast.LENGTH_SHORT).show();
					et_nickname.requestFocus();
				} else if (TextUtils.isEmpty(et_email.getText())) {
					Toast.makeText(Personal_Edit.this, "请输入邮箱！",
							Toast.LENGTH_SHORT).show();
					et_email.requestFocus();
				} else if (TextUtils.isEmpty(et_birthday.getText())) {
					Toast.makeText(Personal_Edit.this, "请选择生日！",
							Toast.LENGTH_SHORT).show();
					et_birthday.requestFocus();
				} else {
					//点击保存，先判断生日是否再当前日期之前，不再才点击保存判断
					Date date = new Date();
					try {
						// Parsing gives midnight of the chosen day: today's date is not after the
						// current time and passes, while tomorrow's is rejected. If parsing fails,
						// only the stack trace is printed and Save still runs; its own parse then
						// fails, so it returns false.
						Date birthday = sdf.parse(et_birthday.getText().toString());
						if (birthday.after(date)) {
							Toast.makeText(Personal_Edit.this, "请正确选择生日！",
									Toast.LENGTH_SHORT).show();
							et_birthday.requestFocus();
							return;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					new Save().execute();
				}
			}
		});

		et_birthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				// The picker from CreateDialog is given et_birthday as the field it fills and
				// opens at the current year and month.
				CreateDialog.DateTimeDialog(Personal_Edit.this, 1, et_birthday, year, month, 1).show();
			}
		});

		// Any other sex value, including a missing one, selects the male button.
		if (Sex.FEMALE.name().equals(baseUser.getString("sex"))) {
			rg_sex.check(R.id.radio1);
		} else {
			rg_sex.check(R.id.radio0);
		}

		rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.e("checkedId", checkedId + "");
				switch (checkedId) {
				case R.id.radio0:
					sex = Sex.MALE;
					break;
				case R.id.radio1:
					sex = Sex.FEMALE;
					break;
				}
				// The choice is stored in baseUser right away as the enum value.
				baseUser.put("sex", sex);
			}
		});
		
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

	/**
	 * Runs the upload off the UI thread, with a progress dialog shown before it starts and
	 * dismissed when it ends.
	 */
	public class Save extends AsyncTask<Void, Integer, Boolean> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = CreateDialog.progressdialog(Personal_Edit.this, "正在提交数据，请稍后……");
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// Birthday is stored back as a Date. Any exception here (parse, network, a null or
				// malformed reply) ends in the catch and yields false.
				Date bd = sdf.parse(et_birthday.getText().toString());
				baseUser.put("nickName", et_nickname.getText().toString());
				baseUser.put("birthday", bd);
				baseUser.put("email", et_email.getText().toString());
				if (sex != null) baseUser.put("sex", sex);
				baseUser.put("statement", et_statement.getText().toString());
				if (sex != null) baseUser.put("sex", sex);
				Log.e("Personal_Edit baseUser", JSONObject.toJSONString(baseUser));
				String res = HttpUtil.getInstance().modifyBaseUserInfo(
						JSONObject.toJSONString(baseUser));
				Log.e("Personal_Edit res ", res);
				// The result is the reply's "success" flag; a missing key reads as false.
				return JSONObject.parseObject(res).getBooleanValue("success");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.dismiss();
			// On failure the screen stays open with the inputs intact so the user can retry.
			if (result) {
				Toast.makeText(Personal_Edit.this, R.string.edit_success,
						Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(Personal_Edit.this, R.string.edit_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
