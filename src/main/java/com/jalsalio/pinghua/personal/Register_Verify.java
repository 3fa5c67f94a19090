/*
 * Verifies a phone number by SMS code for three flows picked by the "from" extra: 1 registers, 2
 * resets a forgotten password, 3 only verifies the phone. Getting a code checks the number's
 * length, then getCode asks the server and keeps the returned code in captcha. On success it
 * enables the next button and starts a 60-second resend countdown. Next compares the typed code
 * with captcha. For flow 1 or 2 it opens Register_User or Personal_Forget for a result, and for
 * flow 3 it returns RESULT_OK at once. Any RESULT_OK from a child screen is passed on and this
 * screen closes.
 */
package com.jalsalio.pinghua.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.umeng.analytics.MobclickAgent;

public class Register_Verify extends Activity {

	EditText et_phone, et_code;
	Button bt_code, bt_next;
	protected String movetel, localMovetel;
	private int from;
	/**
	 * Seconds left before the code can be requested again; the runnable resets it to 60 when it
	 * reaches zero.
	 */
	int time = 60;
	/**
	 * Empty until getCode stores the server's "result" value, so typing a code before a request
	 * never matches a non-empty entry.
	 */
	String captcha = "";
	Handler handler = new Handler();
	/**
	 * Runs once a second after a successful request: 60 becomes 59 and the label shows it, and so
	 * on down to 0. The run after that restores the label and makes the button clickable again
	 * without rescheduling.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			if (time > 0) {
				time--;
				bt_code.setText(time + "秒后重发");
				handler.postDelayed(this, 1000);
			} else {
				time = 60;
				bt_code.setText("获取验证码");
				bt_code.setClickable(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register_check);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		bt_code = (Button) findViewById(R.id.bt_code);
		bt_next = (Button) findViewById(R.id.bt_next);

		TextView m_title = (TextView) findViewById(R.id.rl_title)
				.findViewById(R.id.tv_title);
        // A missing extra defaults to the register flow; a value other than 1, 2 or 3 leaves the
        // title as laid out.
        from = this.getIntent().getIntExtra("from", 1);

        if ( from == 1) {
            m_title.setText("注册");
        } else if( from == 2){
            m_title.setText("忘记密码");
        } else if ( from == 3) {
            m_title.setText("验证手机");
        }
		
		ImageButton ib = (ImageButton) findViewById(R.id.rl_title)
				.findViewById(R.id.ib_back);
		ib.setVisibility(View.VISIBLE);
		ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Register_Verify.this.finish();
			}
		});
		bt_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				movetel = et_phone.getText().toString().trim();
				// Only the length is checked: any 11 characters after trimming start a request.
				if (movetel.length() != 11) {
					Toast.makeText(Register_Verify.this, "请正确输入手机号！",
							Toast.LENGTH_SHORT).show();
				} else {
					new getCode().execute();
				}
			}
		});
		// Stays disabled until a code request succeeds, so next cannot be used before a code
		// exists.
		bt_next.setEnabled(false);
		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_code.getText())) {
					Toast.makeText(Register_Verify.this, "请输入验证码！", Toast.LENGTH_SHORT).show();
				} else {
					String code = et_code.getText().toString().trim();
					// A match opens the next screen for flows 1 and 2 with the phone number (and
					// the code for registration); flow 3 returns straight away.
					if (code.equals(captcha)) {
						if( from == 1){
							Intent intent = new Intent();
							intent.setClass(Register_Verify.this,
								Register_User.class);
							intent.putExtra("movetel", movetel);
							intent.putExtra("captcha", captcha);
							startActivityForResult(intent, 1);
						} else if(from == 2){
							Intent intent = new Intent();
							intent.setClass(Register_Verify.this,
								Personal_Forget.class);
							intent.putExtra("movetel", movetel);
							intent.putExtra("from", 2);
							startActivityForResult(intent, 1);
						} else if(from == 3){
							setResult(RESULT_OK);
							finish();
						}
					} else {
						Toast.makeText(Register_Verify.this, "请验证码输入错误！", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is ignored; whichever child returned RESULT_OK, this screen reports
		// success and closes.
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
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

	public class getCode extends AsyncTask<Void, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
                String res;
				// The register flow uses the register code request, and every other flow uses the
				// forgotten-password one.
				if( from == 1 ){
                    res = HttpUtil.getInstance().getRegisterCode(
                            et_phone.getText().toString().trim()
                    );
				} else {
                    res = HttpUtil.getInstance().getForgetCode(
                            et_phone.getText().toString().trim()
                    );
				}
                System.out.println("res:"+res);
                JSONObject object = JSONObject.parseObject(res);
				// The code is stored before success is checked, so a failed response still
				// overwrites captcha with whatever its "result" holds.
				captcha = object.getString("result");
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getBooleanValue("success")) {
					// Blocks new requests while the countdown runs; the runnable makes the button
					// clickable again when time reaches zero.
					bt_code.setClickable(false);
					bt_next.setEnabled(true);
					et_code.setFocusable(true);
					et_code.setFocusableInTouchMode(true);
					et_code.requestFocus();
					handler.postDelayed(runnable, 1000);
				} else {
					Toast.makeText(Register_Verify.this,
							result.getString("message"), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(Register_Verify.this, "验证码获取失败，请重新获取！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
