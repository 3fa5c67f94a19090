/*
 * Android login screen that signs a user in either with a typed username and password or through
 * WeChat, QQ or Weibo authorization, then finishes with RESULT_OK once a user is logged in.
 * Password login runs the Login task. Each third-party flow ends in a provider callback that fills
 * the shared openId, nickname and headphoto fields and starts thirdRegister. thirdRegister logs in
 * with the openId as both name and password, and registers the account first when the server
 * reports that the user does not exist. After a third-party login, setPhoto uploads the provider
 * avatar in the background, and a newly registered user is shown a channel list through
 * getInviteList and setInvite before the screen closes. Intermediate responses and errors of the
 * third-party flows are written to the "QQ", "WeixinReceiver" and "thirdlogin" shared preferences.
 */
package com.jalsalio.pinghua.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.AccessTokenKeeper;
import com.jalsalio.pinghua.util.ClickUtil;
import com.jalsalio.pinghua.util.Constant;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.Error_Code;
import com.jalsalio.pinghua.util.InitUserLogin;
import com.jalsalio.pinghua.util.JsonManager;
import com.jalsalio.pinghua.util.MyPreferences;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;

public class LoginPage extends Activity {

	private static final String TAG = "LoginPage";
	private EditText et_userName;
	private EditText et_passwd;
	private TextView tv_register;
	private TextView tv_forget;

	private Button bt_Login;
	private TextView tv_weixin;// 微信登录
	private TextView tv_weibo;// 微博登录
	private TextView tv_qq;// QQ登录

	// **********************************微信登录************************************//

	private IWXAPI Wxapi;

	/**
	 * Broadcast action that WeixinReceiver listens for; the receiver expects the WeChat user
	 * profile JSON in the intent's "result" extra.
	 */
	public static final String weixinLogin = "com.jalsalio.pinghua.weixinLogin";
	public static final String weixinLoginCancel = "com.jalsalio.pinghua.weixinLoginCancel";
	public WeixinReceiver weixinReceiver = null;

	/**
	 * Provider tag ("weixin", "weibo" or "qq") set when a third-party button is tapped, and sent
	 * as "source" when thirdRegister creates a new account.
	 */
	String source = ""; // 第三方登记标识

	/**
	 * Spinner shown while a third-party authorization is pending; it is closed in
	 * onWindowFocusChanged, not by the provider callbacks.
	 */
	ProgressDialog pd_thrid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);

		et_userName = (EditText) findViewById(R.id.loginPageUsername);
		et_passwd = (EditText) findViewById(R.id.loginPagePasswd);
		tv_register = (TextView) findViewById(R.id.register);
		tv_forget = (TextView) findViewById(R.id.forgetpassword);
		bt_Login = (Button) findViewById(R.id.LoginBtn);

		tv_weixin = (TextView) findViewById(R.id.tv_Weixin);
		tv_weibo = (TextView) findViewById(R.id.tv_Weibo);
		tv_qq = (TextView) findViewById(R.id.tv_Qq);
		
		
		((TextView)this.findViewById(R.id.rl_title).findViewById(R.id.tv_title)).setText("登录");
		ImageButton ib = (ImageButton)this.findViewById(R.id.rl_title).findViewById(R.id.ib_back);
		ib.setVisibility(View.VISIBLE);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Registration and password recovery both open Register_Verify and are told apart by the
		// "from" extra; only request code 1 is acted on in onActivityResult, where a successful
		// registration closes this screen as logged in.
		tv_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginPage.this,
						Register_Verify.class);
				intent.putExtra("from", 1);
				startActivityForResult(intent, 1);
			}
		});

		tv_forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginPage.this,
						Register_Verify.class);
				intent.putExtra("from", 2);
				startActivityForResult(intent, 2);
			}
		});

		bt_Login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps that ClickUtil.isFastClick flags are dropped before any check or request is
				// made.
				if (ClickUtil.isFastClick())
					return;

				String uname = et_userName.getText().toString();
				String passwd = et_passwd.getText().toString();

				// Only empty fields are caught here; there is no trimming, so a single space
				// passes to the Login task.
				if (uname.length() == 0) {
					Toast.makeText(LoginPage.this, R.string.login_username_alert, Toast.LENGTH_SHORT).show();
				} else if (passwd.length() == 0) {
					Toast.makeText(LoginPage.this, R.string.login_passwd_alert, Toast.LENGTH_SHORT).show();
				} else {
					new Login().execute(uname, passwd);
				}
			}
		});

		tv_weixin.setOnClickListener(thirdLogin);

		tv_qq.setOnClickListener(thirdLogin);

		tv_weibo.setOnClickListener(thirdLogin);

	}

	/**
	 * Shared by the three provider buttons. While openId is empty, a tap starts that provider's
	 * authorization. Once an earlier flow has set openId, any of the buttons skips authorization
	 * and reruns thirdRegister with the identity already held, keeping the earlier source.
	 */
	private View.OnClickListener thirdLogin = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(openId)) {
				pd_thrid = CreateDialog.progressdialog(LoginPage.this, "正在加载数据，请稍后……");
				pd_thrid.show();
				switch (v.getId()) {
				case R.id.tv_Weixin:
					source = "weixin";
					Weixinlogin();
					break;
				case R.id.tv_Weibo:
					source = "weibo";
					SinaWeiBoLogin();
					break;
				case R.id.tv_Qq:
					source = "qq";
					QQlogin();
					break;
				}
			} else {
				new thirdRegister().execute();
			}
		}
	};

	/**
	 * *********************************QQ登录信息处理部分*
	 * ********************************
	 */
	protected Tencent mTencent;

	/**
	 * Creates a new Tencent client on every call, and starts login only when that client has no
	 * valid session. Login reports to a BaseUiListener, and results that come back to
	 * onActivityResult under request code 11101 are forwarded to another one.
	 */
	public void QQlogin() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "snsapi_userinfo", new BaseUiListener());
		}
	}

	/**
	 * Reads access_token, expires_in and openid from the QQ login response. openId is assigned
	 * before the emptiness check, so it keeps the value read even when the token fields are empty.
	 * Only with all three non-empty does it set them on mTencent and fetch the profile. Any
	 * exception is swallowed without a message.
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
				mInfo = new UserInfo(this, mTencent.getQQToken());
				mInfo.getUserInfo(new IUiListener() {
					@Override
					public void onError(UiError arg0) {
						SharedPreferences sp = LoginPage.this.getSharedPreferences("QQ", 0);
						SharedPreferences.Editor de = sp.edit();
						de.putString("initOpenidAndToken onError", arg0.toString());
						de.commit();
					}

					@Override
					public void onComplete(Object arg0) {
						// Profile callback: the raw JSON is stored in the "QQ" preferences, then
						// nickname and the figureurl_qq_2 avatar URL are kept for thirdRegister
						// and setPhoto.
						JSONObject jsonObject = JSONObject.parseObject(arg0.toString());

						SharedPreferences sp = LoginPage.this.getSharedPreferences("QQ", 0);
						SharedPreferences.Editor de = sp.edit();
						de.putString("initOpenidAndToken onComplete", jsonObject.toJSONString());
						de.commit();
						nickname = jsonObject.getString("nickname");
						headphoto = jsonObject.getString("figureurl_qq_2");

						new thirdRegister().execute();
					}

					@Override
					public void onCancel() {
					}
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Profile client for the current QQ token; rebuilt on each initOpenidAndToken call that passes
	 * its emptiness check.
	 */
	private UserInfo mInfo;

	/**
	 * **********************************微信信息处理部分*
	 * *******************************
	 */

	public void Weixinlogin() {
		// The receiver is registered before sendReq, so it is in place before any answer to the
		// request can be broadcast; onDestroy unregisters it.
		weixinReceiver = new WeixinReceiver();
		IntentFilter filter = new IntentFilter(weixinLogin);
		LocalBroadcastManager.getInstance(this).registerReceiver(weixinReceiver, filter);

		Wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		Wxapi.registerApp("YOUR_WEIXIN_APP_ID");

		// Requests the snsapi_userinfo scope so that the answer can carry openid, nickname and
		// headimgurl for the receiver.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		Wxapi.sendReq(req);
	}

	/**
	 * Closes the third-party spinner whenever this window loses focus, so the spinner stays
	 * visible only while this screen holds focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus && pd_thrid != null && pd_thrid.isShowing()) {
			pd_thrid.dismiss();
		}

	}

	/**
	 * Only RESULT_OK results are handled. Request 1 is the registration started from tv_register
	 * and closes this screen as logged in. 11101 is passed to Tencent.onActivityResultData with a
	 * new BaseUiListener, and 32973 goes to the Weibo SsoHandler if one exists. Request 2 from
	 * password recovery has no branch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				setResult(Activity.RESULT_OK);
				this.finish();
			} else if (requestCode == 11101) {
				Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
			} else if (requestCode == 32973) {
				if (mSsoHandler != null) {
					mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
				}
			}
		}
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
	 * Unregisters the receiver from the latest Weixinlogin call; nothing is registered unless the
	 * WeChat button was used.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (weixinReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(weixinReceiver);
		}
	}

	/**
	 * 微信登记处理部分
	 *
	 */
	public class WeixinReceiver extends BroadcastReceiver {

		/**
		 * Stores the raw "result" extra in the "WeixinReceiver" preferences before any check, even
		 * when it is empty. For the weixinLogin action, it reads openid, nickname and headimgurl
		 * into the shared fields and starts thirdRegister. Malformed JSON is caught and only
		 * recorded under "onReceive Exception1".
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			SharedPreferences sp = LoginPage.this.getSharedPreferences("WeixinReceiver", 0);
			String result = intent.getStringExtra("result");

			SharedPreferences.Editor de = sp.edit();
			de.putString("result", result);
			de.commit();

			if (intent.getAction().equals(weixinLogin)) {
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(context, "授权获取失败，请重新获取！", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject obj = JSONObject.parseObject(result);
						openId = obj.getString("openid");
						nickname = obj.getString("nickname");
						headphoto = obj.getString("headimgurl");

						de = sp.edit();
						de.putString("account", openId + ":" + nickname + ":" + headphoto);
						de.commit();

						new thirdRegister().execute();

					} catch (Exception e) {
						de = sp.edit();
						de.putString("onReceive Exception1", e.toString());
						de.commit();
					}

				}
			}
		}

	}

	/**************************************************
	 * 微博登录处理过程
	 **************************************************/

	/** 微博应用的授权信息 */
	private AuthInfo mAuthInfo;

	/** 微博授权处理 */
	private SsoHandler mSsoHandler;

	/**
	 * A new AuthInfo with app key, redirect URL and scopes is built on every call. The SsoHandler,
	 * however, is created only on the first call and reused afterward, so later taps still
	 * authorize with the first AuthInfo.
	 */
	private void SinaWeiBoLogin() {

		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

		if (mSsoHandler == null && mAuthInfo != null) {
			mSsoHandler = new SsoHandler(this, mAuthInfo);
		}

		if (mSsoHandler != null) {
			mSsoHandler.authorize(mLoginListener);
		}
	}

	private AuthListener mLoginListener = new AuthListener();

	/**
	 * Third-party identity shared by all provider callbacks, thirdRegister and setPhoto. openId is
	 * the provider user id and also serves as login name and password; headphoto is the avatar
	 * URL. All three start empty, are filled by a provider callback and are never cleared.
	 */
	private String openId = "";

	private String nickname = "";

	private String headphoto = "";

	/**
	 * Weibo authorization callback. With a valid token, it saves the token through
	 * AccessTokenKeeper and asks UsersAPI.show for the profile of the token's uid; that answer
	 * goes to mListener. Otherwise it shows the failure, adding the bundle's "code" value when
	 * present.
	 */
	private class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {

			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			String phoneNum = mAccessToken.getPhoneNum();

			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(LoginPage.this, mAccessToken);
				Toast.makeText(LoginPage.this, "授权成功！", Toast.LENGTH_SHORT).show();

				UsersAPI mUsersAPI = new UsersAPI(LoginPage.this, "YOUR_WEIBO_APP_KEY", mAccessToken);

				// The uid is parsed with Long.parseLong, so a non-numeric uid throws
				// NumberFormatException inside this callback.
				long uid = Long.parseLong(mAccessToken.getUid());
				mUsersAPI.show(uid, mListener);
			} else {
				String code = values.getString("code");
				String message = "授权失败！";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(LoginPage.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginPage.this, "授权取消！", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(LoginPage.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 微博 OpenAPI 回调接口。
	 */
	private RequestListener mListener = new RequestListener() {
		// Answer from UsersAPI.show: idstr, screen_name and avatar_large fill the shared identity
		// before thirdRegister starts. An empty response is ignored without a message.
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {

				User user = User.parse(response);
				if (user != null) {

					openId = user.idstr;
					nickname = user.screen_name;
					headphoto = user.avatar_large;

					new thirdRegister().execute();

				} else {
					Toast.makeText(LoginPage.this, "用户信息获取失败，请重新授权！", Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			LogUtil.e("RequestListener", e.getMessage());
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(LoginPage.this, info.toString(), Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * QQ login listener. The response JSON is stored in the "QQ" preferences and passed to
	 * initOpenidAndToken. Errors are only recorded there, and a cancel only writes a log line, so
	 * the user sees no message in either case.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {

			JSONObject jsonObject = JSONObject.parseObject(response.toString());

			SharedPreferences sp = LoginPage.this.getSharedPreferences("QQ", 0);
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("BaseUiListener onComplete", jsonObject.toJSONString());
			ed.commit();
			initOpenidAndToken(jsonObject);
		}

		@Override
		public void onError(UiError e) {
			SharedPreferences sp = LoginPage.this.getSharedPreferences("QQ", 0);
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("BaseUiListener onError", e.toString());
			ed.commit();
		}

		@Override
		public void onCancel() {
			Log.e("onCancel", "");
		}
	}

	/**
	 * 帐号登录处理过程
	 *
	 */
	public class Login extends AsyncTask<String, Integer, JSONObject> {
		/**
		 * Password login. onPreExecute disables the button and shows a spinner. doInBackground
		 * posts the credentials and parses the reply, returning null if either step throws.
		 * onPostExecute re-enables the button and closes the spinner in its finally block,
		 * whatever the outcome.
		 */
		ProgressDialog pd;

		private String username;
		private String password;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			bt_Login.setClickable(false);
			pd = CreateDialog.progressdialog(LoginPage.this, "正在登陆，请稍后……");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			String res;
			try {
				username = params[0];
				password = params[1];
				res = HttpUtil.getInstance().login(username, password, HttpUtil.IP);

				object = JSONObject.parseObject(res);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			try {
				if (result != null) {
					// On success, the "result" object and the typed credentials go to
					// InitUserLogin before the screen finishes with RESULT_OK; otherwise
					// Error_Code turns the server's "code" into the message shown.
					if (result.getBooleanValue("success")) {
						InitUserLogin initUser = new InitUserLogin(LoginPage.this, result.getJSONObject("result"));
						initUser.setInfo(username, password);
						setResult(Activity.RESULT_OK);
						LoginPage.this.finish();
					} else {
						Toast.makeText(LoginPage.this, Error_Code.get(result.getString("code")), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(LoginPage.this, R.string.login_fail_unknowerror, Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				bt_Login.setClickable(true);
				pd.dismiss();
			}

		}

	}

	/**
	 * QQ等第三方登陆后进行注册的处理过程
	 *
	 */
	public class thirdRegister extends AsyncTask<String, Integer, JSONObject> {

		/**
		 * Third-party sign-in, with each step's raw data recorded in the "thirdlogin" preferences.
		 * doInBackground returns the login reply when login succeeds, the registration reply when
		 * the server answered error_code_user_not_exist, and null with error set for any other
		 * failure or exception.
		 */
		ProgressDialog pd;

		/**
		 * True only when doInBackground had to register a new account; onPostExecute then shows
		 * the channel list instead of finishing.
		 */
		private Boolean thirdregedit = false;
		String error;

		SharedPreferences sp = LoginPage.this.getSharedPreferences("thirdlogin", 0);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = CreateDialog.progressdialog(LoginPage.this, "正在注册，请稍后……");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			String res;
			try {
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("account", openId + ":" + nickname + ":" + headphoto);
				ed.commit();

				// The provider openId is both user name and password, so a returning user logs in
				// with the same pair that the registration below creates.
				res = HttpUtil.getInstance().login(openId, openId, HttpUtil.IP);

				Log.e("thirdRegister Login", res);

				ed.putString("Login", res);
				ed.commit();

				object = JSONObject.parseObject(res);
				if (!object.getBooleanValue("success")) {
					// Example: for a QQ openId "A1" the request sends userName, password and
					// wxOpenid all "A1", source "qq" and type 1. deviceCode is the IMEI code, or
					// the MAC code when that is empty. nickName goes in the separate base user
					// object.
					if (object.getString("code").equals("error_code_user_not_exist")) {
						thirdregedit = true;
						JSONObject user = new JSONObject();
						user.put("type", 1);
						user.put("userName", openId);
						user.put("password", openId);
						user.put("wxOpenid", openId);
						user.put("source", source);
						user.put("deviceCode", TextUtils.isEmpty(Constant.imeiCode) ? Constant.macCode : Constant.imeiCode);
						user.put("regip", HttpUtil.IP);

						JSONObject baseuser = new JSONObject();
						baseuser.put("nickName", nickname);
						String res1 = HttpUtil.getInstance().registerForPhone(user.toJSONString(), baseuser.toJSONString(), "");

						Log.e("thirdRegister register", res1);

						ed.putString("register", res1);
						ed.commit();

						// The registration reply replaces the login reply, and onPostExecute reads
						// its success flag and result the same way as a login reply.
						object = JSONObject.parseObject(res1);

					} else {
						error = object.getString("code");
						object = null;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				error = e.toString();
				object = null;
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Dismissing first closes the spinner even when the result is null or handling throws.
			pd.dismiss();

			try {
				if (result != null) {
					SharedPreferences.Editor de = sp.edit();
					de.putString("onPostExecute result", result.toJSONString());
					de.commit();

					// A successful reply stores the user through InitUserLogin, with openId as the
					// saved credentials, and starts setPhoto, which runs on its own. A new user
					// then goes to the channel list, while a returning one finishes at once. A
					// failed reply shows its "message".
					if (result.getBooleanValue("success")) {
						JSONObject obj = result.getJSONObject("result");

						InitUserLogin initUserLogin = new InitUserLogin(LoginPage.this, obj);
						initUserLogin.setInfo(openId, openId);

						new setPhoto().execute();

						if (thirdregedit) {
							new getInviteList().execute();
						} else {
							setResult(Activity.RESULT_OK);
							LoginPage.this.finish();
						}

					} else {
						Toast.makeText(LoginPage.this, result.getString("message"), Toast.LENGTH_SHORT).show();
					}

				} else {
					SharedPreferences.Editor de = sp.edit();
					de.putString("onPostExecute Exception", error);
					de.commit();

					// A null result leaves error holding either the server code or the exception
					// text, which is appended to the generic message.
					Toast.makeText(LoginPage.this, "注册失败，未知错误！" + error, Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();

				SharedPreferences.Editor de = sp.edit();
				de.putString("onPostExecute Exception", e.toString());
				de.commit();
			}

		}

	}

	/**
	 * 当为新用户时，弹出对话框，确认用户的渠道号
	 *
	 */
	public AlertDialog Invitedialog;

	/**
	 * Loads the channel list for a newly registered user and shows it as a single-choice dialog
	 * held in Invitedialog. If loading fails, no dialog is shown and the activity stays open
	 * without finishing.
	 */
	private class getInviteList extends AsyncTask<Void, Integer, Boolean> {

		/**
		 * Index of the last tapped row. It starts at 0, so confirming without tapping a row
		 * submits the first entry.
		 */
		private int postion;

		private List<HashMap<String, Object>> list;

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isbool = false;
			String res;
			try {
				res = HttpUtil.getInstance().getSpreadList();

				Log.e("Setting_Main", res);

				JSONObject jo = JSONObject.parseObject(res);

				if (jo.getBooleanValue("success")) {
					JSONArray ja = jo.getJSONArray("result");

					list = JsonManager.Json2List(ja);
					isbool = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return isbool;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// Each row is a map built by JsonManager.Json2List; its "alias" value is displayed
				// and the chosen row's "code" value is submitted.
				SimpleAdapter sa = new SimpleAdapter(LoginPage.this, list, android.R.layout.simple_list_item_single_choice, new String[] { "alias" },
						new int[] { android.R.id.text1 });

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						postion = which;
					}

				};
				Invitedialog = CreateDialog.AdapterDialogWithButton(LoginPage.this, "请选择渠道号", sa, listener);

				Invitedialog.show();

				// Setting the positive button's listener after show() replaces the handler that
				// would close the dialog. The dialog therefore stays open for another try until
				// setInvite succeeds and dismisses it.
				Invitedialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new setInvite().execute(list.get(postion).get("code").toString());
					}

				});
			}
		}

	}

	/**
	 * Saves the chosen channel code by posting {"id": user id from MyPreferences, "spreadCode":
	 * code} to modifyUserInfo. Success closes the dialog and finishes with RESULT_OK. A failure or
	 * exception yields false and only shows a toast, leaving the dialog up.
	 */
	private class setInvite extends AsyncTask<String, Integer, Boolean> {

		private ProgressDialog pd;

		String aa = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = CreateDialog.progressdialog(LoginPage.this, "正在提交数据，请稍后……");
			pd.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b = false;
			String res;
			try {
				JSONObject user = new JSONObject();
				user.put("id", MyPreferences.getUserId(LoginPage.this));
				user.put("spreadCode", params[0]);

				aa = user.toJSONString();
				res = HttpUtil.getInstance().modifyUserInfo(user.toJSONString());

				Log.e("Setting_Main", res);

				JSONObject jo = JSONObject.parseObject(res);

				if (jo.getBooleanValue("success"))
					b = true;
				else
					b = false;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result) {
				Invitedialog.dismiss();
				Toast.makeText(LoginPage.this, "数据提交成功！", Toast.LENGTH_SHORT).show();

				setResult(Activity.RESULT_OK);
				LoginPage.this.finish();
			} else {
				Toast.makeText(LoginPage.this, "数据提交失败，请重新提交！", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 判断用户使用是第三方登录，是否有头像的处理过程，并设置头像
	 *
	 */
	private class setPhoto extends AsyncTask<Void, Integer, Boolean> {

		/**
		 * Uploads the provider avatar for the logged-in user, and does nothing when headphoto is
		 * empty or MyPreferences reports user id -1. Every path returns false, and the value is
		 * not read.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (TextUtils.isEmpty(headphoto) || MyPreferences.getUserId(getApplicationContext()) == -1)
					return false;

				String photo = getBase64(headphoto);

				HttpUtil.getInstance().modifyUserHead(MyPreferences.getUserId(getApplicationContext()) + "", photo);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		/**
		 * Downloads the image at headimgurl with 3-second connect and read timeouts, copying it
		 * through a 1024-byte buffer. It returns the bytes encoded with Base64.DEFAULT, which
		 * inserts line breaks. Any failure returns an empty string to setPhoto.
		 */
		private String getBase64(String headimgurl) {
			try {
				URL url = new URL(headimgurl);
				URLConnection connection = url.openConnection();
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(3000);
				connection.setDoInput(true); // 表示从服务器获取数据
				// 将得到的数据读入ByteArrayOutputStream
				InputStream is = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
				byte[] temp = new byte[1024];
				int size = 0;
				while ((size = is.read(temp)) != -1) {
					out.write(temp, 0, size);
				}
				is.close();
				return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
	}

}
