/*
 * Collects a sign-up for an event (name, phone, area and number of people) and shows a fee of 20
 * per person. The area comes back from a picker screen, and the count is typed on a custom
 * keyboard. On submit, checksubmit validates the form, and then one of two things happens. If the
 * phone equals the stored one, upDataUserinfo runs. Otherwise Register creates an account first
 * and then chains into upDataUserinfo. A successful update opens PayActivity1, and its result
 * returns through onActivityResult. Both background tasks read areaID, areaName, eventId and the
 * form views, so the area must be picked before submitting.
 */
package com.jalsalio.pinghua.huodong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.pay.AlipayUtil;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.news.Select_Area_Type;
import com.jalsalio.pinghua.util.Constant;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.InitUserLogin;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.keyboard.KeyboardUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JoinHuoDong_One extends Activity {
	private boolean isPaySuccess = false;
	private String TypeName;
	private String TypeID;
	/**
	 * Set from the picker result: the parsed numeric id, -1 when the returned id is not all
	 * digits, and 0 when the picker is cancelled. Both background tasks send it as areaId.
	 */
	private int areaID;
	private String areaName;
	private TextView area_type;
	private LinearLayout ll_area;
	private Button ib_submit;
	private EditText et_realname;
	private EditText et_phone;
	private HttpUtils httpUtils = new HttpUtils();
	/**
	 * Read from the launching intent, defaulting to 0. It goes into the registration JSON and the
	 * payment intent.
	 */
	int eventId;
	String title;
	
	private LinearLayout ll_person_num;
	private TextView tv_person_num;
	
	TextView tv_huodong_fee;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_huodong_one);
		eventId = getIntent().getIntExtra("eventId", 0);
		title = getIntent().getStringExtra("title");
		
		ll_person_num = (LinearLayout) findViewById(R.id.ll_person_num);
		tv_person_num = (TextView) findViewById(R.id.tv_person_num);
		tv_huodong_fee = (TextView) findViewById(R.id.tv_huodong_fee);
		final View shadow = findViewById(R.id.shadow);
		final LinearLayout hint = (LinearLayout) findViewById(R.id.hint);
		final EditText et_keyboard = (EditText) findViewById(R.id.et_keyboard);
		// All three ways of closing the keyboard (OK, cancel, tapping the shadow) do the same
		// work. They copy the typed text into tv_person_num and recompute the fee as count × 20,
		// so "3" shows "60". They then hide the keyboard, shadow and hint.
		final KeyboardUtil keyboardUtil = new KeyboardUtil(this);
		keyboardUtil.setOnOkClick(new KeyboardUtil.OnOkClick() {

			public void onOkClick() {
				tv_person_num.setText(et_keyboard.getText().toString());
				// The emptiness check keeps parseInt away from an empty string. An empty entry
				// clears the count but leaves the previous fee text in place.
				if (!TextUtils.isEmpty(et_keyboard.getText().toString()))
					tv_huodong_fee.setText(Integer.parseInt(et_keyboard.getText().toString()) * 20 + "");
				keyboardUtil.hideKeyboard();
				shadow.setVisibility(View.GONE);
				hint.setVisibility(View.GONE);
			}
		});
		keyboardUtil.setOnCancelClick(new KeyboardUtil.onCancelClick() {

			@Override
			public void onCancellClick() {
				tv_person_num.setText(et_keyboard.getText().toString());
				if (!TextUtils.isEmpty(et_keyboard.getText().toString()))
					tv_huodong_fee.setText(Integer.parseInt(et_keyboard.getText().toString()) * 20 + "");
				keyboardUtil.hideKeyboard();
				shadow.setVisibility(View.GONE);
				hint.setVisibility(View.GONE);
			}
		});
		shadow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_person_num.setText(et_keyboard.getText().toString());
				if (!TextUtils.isEmpty(et_keyboard.getText().toString()))
					tv_huodong_fee.setText(Integer.parseInt(et_keyboard.getText().toString()) * 20 + "");
				keyboardUtil.hideKeyboard();
				shadow.setVisibility(View.GONE);
				hint.setVisibility(View.GONE);
			}
		});
		// Returning false means the touch is not consumed, so the EditText still handles it after
		// the custom keyboard is attached.
		et_keyboard.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyboardUtil.attachTo(et_keyboard);
				return false;
			}
		});
		// Shows the shadow and hint overlays and gives et_keyboard focus, so the custom keyboard's
		// keys land in that hidden field.
		ll_person_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardUtil.attachTo(et_keyboard);
				shadow.setVisibility(View.VISIBLE);
				hint.setVisibility(View.VISIBLE);
				et_keyboard.setFocusable(true);
				et_keyboard.setFocusableInTouchMode(true);
				et_keyboard.requestFocus();
			}
		});

		ll_area = (LinearLayout) findViewById(R.id.ll_area);
		// Request code 4 routes the picker's answer to the area branch of onActivityResult. The
		// current areaName is passed along to the picker.
		ll_area.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(JoinHuoDong_One.this,
						Select_Area_Type.class);
				intent.putExtra("areaName", areaName);
				startActivityForResult(intent, 4);
			}
		});

		area_type = (TextView) findViewById(R.id.area_type);
		et_realname = (EditText) findViewById(R.id.et_author);
		et_phone = (EditText) findViewById(R.id.et_phone);
		// Prefills name and phone from stored preferences. If the user leaves the phone unchanged,
		// submit takes the update-only path.
		et_realname.setText(MyPreferences.getRealName(this));
		et_phone.setText(MyPreferences.getMovetel(this));
		ib_submit = (Button) findViewById(R.id.bt_submit);
		ib_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checksubmit()) {
					SharedPreferences sp = getSharedPreferences("App", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("EVENT" + eventId, 0);
					editor.commit();
					if (sp.getInt("EVENT" + eventId, 0) > 2) {
						CreateDialog.WarningDialog(JoinHuoDong_One.this, "提示",
								"此设备已经上传了3幅作品，无法再次上传，请更换设备！")
								.show();
					} else {
						// A phone matching the stored one is treated as the existing account, so
						// only its base info is updated. Any other phone first registers a new
						// account, and Register then runs the update itself.
						if (MyPreferences.getMovetel(getApplicationContext())
								.equals(et_phone.getText().toString().trim())) {
							new upDataUserinfo().execute();
						} else {
							new Register().execute();
						}
					}
				}
			}
		});
	}

	/**
	 * Checks run in order, and the first failing one shows a toast, focuses its field and returns
	 * false. The phone check only tests for 11 characters after trimming. The count check rejects
	 * empty text or exactly "0", so "00" passes.
	 */
	public Boolean checksubmit() {
		if (et_realname.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "请输入姓名！", Toast.LENGTH_SHORT).show();
			et_realname.requestFocus();
			return false;
		}else if (et_phone.getText().toString().trim().length() != 11) {
			Toast.makeText(this, "请正确输入手机号！", Toast.LENGTH_SHORT).show();
			et_phone.requestFocus();
			return false;
		}else if (area_type.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "请选择地区！", Toast.LENGTH_SHORT).show();
			area_type.requestFocus();
			return false;
		}else if (tv_person_num.getText().toString().trim().length() == 0 || tv_person_num.getText().toString().trim().equals("0")){
			Toast.makeText(this, "参加人数不能为0", Toast.LENGTH_SHORT).show();
			tv_person_num.requestFocus();
			return false;
		} else {
			return true;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 is the payment screen started by upDataUserinfo. Request code 4 is the
		// area picker.
		switch (requestCode) {
		case 3:
			if (resultCode == RESULT_OK && data != null) {
				// 支付结果
				isPaySuccess = data.getBooleanExtra("isPaySuccess", false);
			}
			break;
		case 4:// 地区
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				// Only an all-digit id is parsed: "12" gives 12, while something like "a1" gives
				// -1.
				Pattern pattern = Pattern.compile("[0-9]*");
				String areaIDStr = b.getString("areaID");
				Matcher isNumMatcher = pattern.matcher(areaIDStr);
				if (isNumMatcher.matches()) {
					areaID = Integer.parseInt(areaIDStr);
				} else {
					areaID = -1;
				}
				areaName = b.getString("areaName");
				area_type.setText(areaName);
			} else {
				areaID = 0;
				areaName = "";
				area_type.setText(areaName);
			}
			break;
		}
	}

	// 提交报名信息
	private void submitEventRegistration() {
		// Packs the form into one JSON string sent as the query parameter eventRegistrationStr.
		// tradeNo is taken fresh from AlipayUtil.getOutTradeNo on each call.
		RequestParams params = new RequestParams();
		com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
		obj.put("name", et_realname.getText().toString());
		obj.put("mobile", et_phone.getText().toString());
		obj.put("num", tv_person_num.getText());
		obj.put("eventId", eventId);
		obj.put("tradeNo", AlipayUtil.getOutTradeNo());
		obj.put("userId", MyPreferences.getUserId(getApplicationContext()) + "");
		String eventRegistrationStr = obj.toJSONString();
		params.addQueryStringParameter("eventRegistrationStr",
				eventRegistrationStr);
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("eventRegistrationServices/submitEventRegistration"),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("tag", "报名sucess");
						// The success toast appears only for a non-empty body. The parsed object
						// is not inspected, so any non-empty reply counts as success.
						if (!TextUtils.isEmpty(responseInfo.result)) {
							JSON.parseObject(responseInfo.result);
							Toast.makeText(JoinHuoDong_One.this, "报名成功！！", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("tag", "报名false");
						Toast.makeText(JoinHuoDong_One.this, "报名失败！！", Toast.LENGTH_SHORT).show();
					}
				});
	}

	public void onBackBtnClick(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key by returning true, so the activity stays open until the user
		// confirms. It then finishes with RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			CreateDialog.WarningDialogWithCancel(this, "警告", "是否放弃保存？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(RESULT_CANCELED);
					finish();
				}
			}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	//注册
	public class Register extends AsyncTask<String, Integer, JSONObject> {
		private JSONObject retObj;
		ProgressDialog pd;
		private String username;
		private String password;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog shown here is dismissed in the finally block of onPostExecute, so it
			// closes whatever the outcome of the parsing or the toasts.
			pd = CreateDialog.progressdialog(JoinHuoDong_One.this, "正在注册，请稍后……");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				username = et_phone.getText().toString().trim();
				JSONObject user = new JSONObject();
				user.put("type", "STUDENT");// 用户类型
				user.put("userName", username);// 用户名
				user.put("password", UUID.randomUUID().toString());// 密码：随机，凭手机号找回
				user.put("deviceCode", TextUtils.isEmpty(Constant.imeiCode) ? Constant.macCode : Constant.imeiCode); // 设备号
				user.put("regip", HttpUtil.getInstance().IP);// 注册ip

				JSONObject baseuser = new JSONObject();
				baseuser.put("areaId", areaID);// 地区编号
				baseuser.put("realName", et_realname.getText().toString().trim());// 真实姓名
				baseuser.put("movetel", username);// 手机号码

				String register = HttpUtil.getInstance().registerForPhone(user.toJSONString(), baseuser.toJSONString(),"");
				Log.e("register res", register);
				retObj = JSON.parseObject(register);

				return retObj;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception ends up here with null, and onPostExecute then shows the generic
			// unknown-error toast.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					if (result.getBooleanValue("success")) {
						Toast.makeText(JoinHuoDong_One.this, "自动注册成功，您的账号密码都是手机号！！", Toast.LENGTH_SHORT).show();
						// Stores the server's "result" object through InitUserLogin, then starts
						// upDataUserinfo. The base-info update therefore follows only a successful
						// registration.
						new InitUserLogin(JoinHuoDong_One.this,result.getJSONObject("result")).setInfo(username, password);// 保存用户信息
						new upDataUserinfo().execute();
					} else {
						// On a failed registration, the server's own message is shown and no
						// update is attempted.
						Toast.makeText(JoinHuoDong_One.this,result.getString("message"), Toast.LENGTH_SHORT).show();// 注册失败提示
					}
				} else {
					Toast.makeText(JoinHuoDong_One.this, "注册失败，未知错误！", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				pd.dismiss();
			}
		}
	}
	//提交用户信息
	public class upDataUserinfo extends AsyncTask<String, Integer, Boolean> {
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = CreateDialog
					.progressdialog(JoinHuoDong_One.this, "正在提交数据，请稍后...");
			pd.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				JSONObject baseuser = new JSONObject();
				baseuser.put("userId",MyPreferences.getUserId(JoinHuoDong_One.this));
				baseuser.put("areaId", areaID);// 地区编号
				baseuser.put("realName", et_realname.getText().toString().trim());// 真实姓名
				baseuser.put("movetel", et_phone.getText().toString().trim());// 手机号码

				String res = HttpUtil.getInstance().modifyBaseUserInfo(baseuser.toJSONString());
				JSONObject ret = JSONObject.parseObject(res);

				return ret.getBooleanValue("success") ? true: false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.dismiss();
			// On success, opens payment with request code 3, which lands in the case 3 branch
			// above. The price is the displayed fee text, orderType is "6", and num is the typed
			// person count.
			if (result) {
				Intent intent = new Intent(JoinHuoDong_One.this,PayActivity1.class);
				intent.putExtra("price",tv_huodong_fee.getText().toString());
				intent.putExtra("name", et_realname.getText().toString());
				intent.putExtra("mobile", et_phone.getText().toString());
				intent.putExtra("address", areaName);
				intent.putExtra("orderType", "6");
				intent.putExtra("eventId", eventId);
				intent.putExtra("num", tv_person_num.getText());
				intent.putExtra("productName", "活动报名");
				intent.putExtra("productDetail", "活动报名");
				intent.putExtra("productDesc", "活动报名");
				startActivityForResult(intent, 3);
			} else {
				// A failed update keeps the user on this form so they can submit again.
				// Resubmitting reruns the phone comparison and may register again.
				Toast.makeText(JoinHuoDong_One.this, "保存失败，请重新提交！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
