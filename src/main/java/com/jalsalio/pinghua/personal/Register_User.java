/*
 * Registers a new account after the phone has been verified, using the phone number and code
 * passed in the intent. On start the init task fetches a list of invite entries from the server,
 * and tapping the invite field opens a picker over that list. The chosen index is kept in pos. The
 * submit button checks the fields in order and then starts the Register task. That task builds a
 * user object and a profile object from the form, the isTeacher flag and the chosen entry, and
 * posts them with the code. On success it stores the login info, returns RESULT_OK and closes the
 * screen.
 */
package com.jalsalio.pinghua.personal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.Constant;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.Error_Code;
import com.jalsalio.pinghua.util.InitUserLogin;
import com.jalsalio.pinghua.util.JsonManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class Register_User extends Activity {
	private EditText et_name, et_pw, et_ensure, et_invite, et_nickname, et_sign;
	private Button bt;
	private RadioButton radio_teacher, radio_student;
	/**
	 * Starts as a student registration and changes only when radio_student's checked state
	 * changes; Register reads it for the account type and profile fields, and the submit checks
	 * read it to decide whether name and title are required.
	 */
	private boolean isTeacher = false;

	/**
	 * Set from the intent extras at the end of onCreate; Register sends movetel as the phone (and
	 * as a student's nickname) and captcha with the request.
	 */
	private String movetel;
	private String captcha;
	/**
	 * Filled by init only when the invite list loads successfully; the picker dialog shows sa,
	 * which is built over spreadData.
	 */
	public SimpleAdapter sa;
	List<HashMap<String, Object>> spreadData;
    /**
     * -1 means no invite entry was picked, so Register sends no spreadCode; otherwise it is an
     * index into spreadData.
     */
    private int pos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register_user);
		et_name = (EditText) findViewById(R.id.et_name);
		et_pw = (EditText) findViewById(R.id.et_pw);
		et_ensure = (EditText) findViewById(R.id.et_ensure);
		et_invite = (EditText) findViewById(R.id.et_invite);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_sign = (EditText) findViewById(R.id.et_sign);
		radio_teacher = (RadioButton) findViewById(R.id.radio_teacher);
		radio_student = (RadioButton) findViewById(R.id.radio_student);

		// Checking student hides the teacher-only name and title fields, and unchecking it shows
		// them and marks the registration as a teacher one.
		radio_student.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					et_nickname.setVisibility(View.GONE);
					et_sign.setVisibility(View.GONE);
					isTeacher = false;
				} else {
					et_nickname.setVisibility(View.VISIBLE);
					et_sign.setVisibility(View.VISIBLE);
					isTeacher = true;
				}
			}
		});

		bt = (Button) findViewById(R.id.bt);

		TextView m_title = (TextView) findViewById(R.id.rl_title)
				.findViewById(R.id.tv_title);
		m_title.setText("注册");

		ImageButton ib = (ImageButton) findViewById(R.id.rl_title)
				.findViewById(R.id.ib_back);
		ib.setVisibility(View.VISIBLE);
		ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Register_User.this.finish();
			}
		});

		// The checks run in order and the first failing one shows its toast, e.g. password "abc"
		// with confirmation "abd" stops at the mismatch toast; name and title are required only
		// when isTeacher is true.
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_name.getText())) {
					Toast.makeText(Register_User.this,
							R.string.login_username_alert, Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(et_pw.getText())) {
					Toast.makeText(Register_User.this,
							R.string.login_passwd_alert, Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(et_ensure.getText())) {
					Toast.makeText(Register_User.this,
							R.string.login_confirmpasswd_alert,
							Toast.LENGTH_SHORT).show();
				} else if (!TextUtils.equals(et_pw.getText(), et_ensure.getText())) {
					Toast.makeText(Register_User.this,
							R.string.login_difpasswd_alert, Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(et_nickname.getText())
						&& isTeacher == true) {
					Toast.makeText(Register_User.this, "请输入姓名",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(et_sign.getText())
						&& isTeacher == true) {
					Toast.makeText(Register_User.this, "请输入职称",
							Toast.LENGTH_SHORT).show();
				} else {
					// Only the trimmed username and password go to the task, in that order,
					// because doInBackground reads params[0] and params[1].
					String name = et_name.getText().toString().trim();
					String pw = et_pw.getText().toString().trim();
					new Register().execute(name, pw);

				}
			}
		});

		movetel = getIntent().getStringExtra("movetel");
		captcha = getIntent().getStringExtra("captcha");
        // Fetches the invite list as soon as the screen opens, behind a blocking progress dialog.
        new init().execute();
	}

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
	 * Keeps username and password in fields so onPostExecute can hand them to InitUserLogin after
	 * the request.
	 */
	public class Register extends AsyncTask<String, Integer, JSONObject> {
		ProgressDialog pd;
		private String username, password;
		private JSONObject retObj;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = CreateDialog.progressdialog(Register_User.this, "正在注册，请稍后……");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				username = params[0];
				password = params[1];
				JSONObject user = new JSONObject();
				// This default type is overwritten below by the role branch, so the value sent is
				// always EXPERT or STUDENT according to isTeacher.
				user.put("type", "STUDENT");
				user.put("userName", username);
				user.put("password", password);
				// Uses the IMEI code when one is present and falls back to the MAC code when it is
				// empty.
				user.put("deviceCode", TextUtils.isEmpty(Constant.imeiCode)?Constant.macCode:Constant.imeiCode);
				HttpUtil.getInstance();
				user.put("regip", HttpUtil.IP);
                // The invite code is taken from the "code" key of the entry picked in the dialog;
                // no pick means the key is left out.
                if (pos != -1) {
				     user.put("spreadCode", spreadData.get(pos).get("code").toString());
                }
				JSONObject baseuser = new JSONObject();
				baseuser.put("movetel", movetel);
				// A teacher sends real name and title and is registered as EXPERT; a student gets
				// the phone number as nickname.
				if (isTeacher) {
					baseuser.put("realName", et_nickname.getText().toString());
					baseuser.put("professionTitle", et_sign.getText()
							.toString());
					user.put("type", "EXPERT");
				} else {
					baseuser.put("nickName", movetel);
					user.put("type", "STUDENT");
				}
				// Any exception here, including a failed request or unparsable response, makes the
				// task return null, which onPostExecute reports as an unknown failure.
				String res = HttpUtil.getInstance().registerForPhone(
						user.toJSONString(), baseuser.toJSONString(), captcha);
				Log.e("register res", res);
				retObj = JSON.parseObject(res);
				return retObj;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					if (result.getBooleanValue("success")) {
						// Saves the "result" object from the response together with the
						// credentials. RESULT_OK then tells Register_Verify to close as well.
						new InitUserLogin(Register_User.this, result
								.getJSONObject("result")).setInfo(username,
								password);
						setResult(RESULT_OK);
						if (isTeacher) {
							Toast.makeText(Register_User.this,
									"您的资料已成功提交, 请耐心等待我们的审核。",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(Register_User.this,
									"恭喜你, 注册成功, 请使用账户登录。",
									Toast.LENGTH_SHORT).show();
						}
						// 成功注册后直接关闭该页面
						Register_User.this.finish();
					} else {
						Toast.makeText(
								Register_User.this,
								Error_Code.get(result.getString("code")),
								Toast.LENGTH_SHORT).show();
					}
					retObj.getString("code");
				} else {
					Toast.makeText(Register_User.this, "注册失败, 未知错误!!!", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				pd.dismiss();
			}
		}
	}

    /**
     * Loads the invite list. The click handler on the invite field is installed only when the load
     * succeeds, so after a failure the field opens no picker.
     */
    public class init extends AsyncTask<Void, Integer, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = CreateDialog.progressdialog(Register_User.this, "正在获取数据，请稍后……");
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                String res = HttpUtil.getInstance().getSpreadList();
                Log.e("Register_User", res);
                return JSONObject.parseObject(res);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Dismissed before the branches so that every outcome closes the dialog.
            pd.dismiss();
            if (result == null) {
                Toast.makeText(Register_User.this, "数据获取失败，请重新打开此界面！", Toast.LENGTH_SHORT).show();
            } else {
                if (result.getBooleanValue("success")) {
                    JSONArray ja = result.getJSONArray("result");
                    // Each array element becomes a map; the adapter shows its "alias" value in a
                    // one-line list item.
                    spreadData = JsonManager.Json2List(ja);
                    sa = new SimpleAdapter(Register_User.this, spreadData,
                            android.R.layout.simple_expandable_list_item_1, new String[]{"alias"},
                            new int[]{android.R.id.text1});
                    et_invite.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            CreateDialog.AdapterDialog(Register_User.this,
                                    "", sa, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Stores the tapped row so Register can read that
                                            // entry's "code" key, and shows its alias in the
                                            // field.
                                            pos = which;
                                            et_invite.setText(spreadData.get(which).get("alias").toString());
                                        }
                                    }).show();
                        }
                    });
                } else {
                    Toast.makeText(Register_User.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
