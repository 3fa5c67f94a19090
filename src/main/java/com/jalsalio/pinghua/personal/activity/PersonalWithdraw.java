/*
 * Lets the user withdraw their account balance to Alipay or WeChat. On creation it shows the
 * cached balance and a two-row method list, and it asks the server for the minimum withdrawal. The
 * withdraw button first checks the typed amount against that minimum and the cached balance, then
 * branches on the checked row. The Alipay row hands the amount to WithdrawBindAlipay and refreshes
 * the balance when that screen returns OK. The WeChat row either starts a WeChat authorization to
 * bind an openid, whose result comes back through a local broadcast, or asks for the payment
 * password, checks it in the background, requests the transfer, then refreshes the balance and
 * closes.
 */
package com.jalsalio.pinghua.personal.activity;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.BaseAdapter_Pay_New;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.MathUtil;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.MyListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonalWithdraw extends Activity implements View.OnClickListener {

	/**
	 * Action the local receiver listens for; the WeChat authorization result has to be broadcast
	 * locally under this action to reach WeixinBindReceiver.
	 */
	public static final String WEIXIN_BIND_LOGIN = "com.jalsalio.pinghua.weixinbind";
	public WeixinBindReceiver weixinBindReceiver = null;	
	/**
	 * Row order is significant: index 0 is Alipay and index 1 is WeChat, and onClick maps the
	 * checked position to a method by these indexes.
	 */
	private ArrayList<HashMap<String, Object>> withDrawTypeSelectData;
	private BaseAdapter_Pay_New adapter;
	/**
	 * Request code used to recognise the return from WithdrawBindAlipay in onActivityResult.
	 */
	private static final int  ALIPAY_BIND_RESULT = 1;
	private MyListView lv_withdraw_type_select;
	private EditText et_withdraw_num;

	private int rechargeType;
	
	private Float afterWithBalance;
	/**
	 * Minimum withdrawal amount; it stays null until the limit request succeeds.
	 */
	private Double withdrawMoneyLimit;
	
	/**
	 * Created when the WeChat login starts and dismissed by the receiver once a result arrives.
	 */
	private ProgressDialog pd;

	private IWXAPI wxapi;
	
	private String openId = "";
	private String nickname = "";
	private String headphoto = "";
	
	/**
	 * Set by showBindDialog; the receiver ignores every broadcast until then, and the shown code
	 * leaves it true afterwards.
	 */
	private boolean isBindWeixinOpenId = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_withdraw);
		
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		TextView tv_user_balance = (TextView) findViewById(R.id.tv_user_balance);
		// The balance cached in preferences, turned into text by string concatenation.
		tv_user_balance.setText(MyPreferences.getUserBalance(this)+"");
		
		ImageButton ib_back = (ImageButton)findViewById(R.id.ib_back);
		Button btnWithDraw = (Button)findViewById(R.id.btn_withdraw);
    	
    	this.withDrawTypeSelectData = new ArrayList<HashMap<String,Object>>();
    	HashMap<String, Object> map = new HashMap<String, Object>();
    	map.put("name", "支付宝");
    	map.put("icon", R.drawable.icon_alipay);
    	// Only the Alipay entry starts with state true, matching row 0 being checked below.
    	map.put("state", true);
    	this.withDrawTypeSelectData.add(map);
    	HashMap<String, Object> map1 = new HashMap<String, Object>();
    	map1.put("name", "微信");
    	map1.put("icon", R.drawable.icon_wx_pay);
    	map1.put("state", false);
    	this.withDrawTypeSelectData.add(map1);
    	
    	this.lv_withdraw_type_select = (MyListView)this.findViewById(R.id.lv_withdraw_type_select);
    	this.adapter = new BaseAdapter_Pay_New(this,this.withDrawTypeSelectData);
    	this.lv_withdraw_type_select.setAdapter(this.adapter);
    	// Pre-checks Alipay so getCheckedItemPosition returns 0 unless the user picks another row.
    	this.lv_withdraw_type_select.setItemChecked(0, true);
    	
    	this.et_withdraw_num = (EditText) this.findViewById(R.id.et_withdraw_num);
    	
		tvTitle.setText("提现");
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(this);
		btnWithDraw.setOnClickListener(this);
		
		weixinBindReceiver = new WeixinBindReceiver();
		IntentFilter filter = new IntentFilter(WEIXIN_BIND_LOGIN);
		// Registered here and unregistered in onDestroy, so it only receives broadcasts while this
		// screen exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(weixinBindReceiver, filter);		
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		wxapi.registerApp("YOUR_WX_APP_ID");
		// Runs asynchronously, so the user can press withdraw before the limit has arrived.
		this.initWithdrawLimit();
	}
	
	/**
	 * Posts with no parameters and stores the result as the limit only when the response is
	 * non-empty and success is true; a network failure only shows a toast and leaves the limit
	 * unchanged.
	 */
	private void initWithdrawLimit(){
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl("wxpayService/getTransfersMoneyLimit"), new RequestParams(), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(PersonalWithdraw.this, "获取提现限制金额失败！！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
                if(!TextUtils.isEmpty(info.result)){
                    JSONObject data = JSON.parseObject(info.result);
                    if(data.getBoolean("success")){
                    	withdrawMoneyLimit = data.getDouble("result");
                    }
                }
			}
        });
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:  //返回
			finish();
			break;
			
		case R.id.btn_withdraw:  //提现
			// A true result means the amount was rejected and a toast has already been shown, so
			// nothing else runs.
			if( confirmWithdrawNum()){
				break;
			}
			// ListView returns -1 when no row is checked.
			rechargeType = this.lv_withdraw_type_select.getCheckedItemPosition();
			
			if(rechargeType == -1){
				Toast.makeText(this, "请选择支付方式！", Toast.LENGTH_SHORT).show();
			}else if(rechargeType == 0){
				bindAlipayAndWithdraw();
			}else if(rechargeType == 1){
				// Both WeChat checks run before the bind or password steps, so a missing or
				// unsupported app stops the flow early.
				if (!wxapi.isWXAppInstalled()) {
					Toast.makeText(this, "微信未安装，无法支付！", Toast.LENGTH_SHORT).show();
					break;
				}
				if (!wxapi.isWXAppSupportAPI()) {
					Toast.makeText(this, "当前版本不支持支付功能", Toast.LENGTH_SHORT).show();
					break;
				}
				weixin_pay_check();
			}
			break;
			
		default:
			break;
		}
	}
	
	//支付宝提现
	public void bindAlipayAndWithdraw(){
		// The raw text of the amount is passed as it was typed; the Alipay screen receives it
		// under the key withdrawNum.
		Intent intent = new Intent(this,WithdrawBindAlipay.class);
		intent.putExtra("withdrawNum", this.et_withdraw_num.getText().toString());
		startActivityForResult(intent, ALIPAY_BIND_RESULT);
	}
	
	//检查提现的金额是否低于平台限制金额
	public boolean confirmWithdrawNum(){
		// Returns true when the amount is rejected. The limit and balance checks are both
		// evaluated, so one input can raise two toasts. With a limit of 1.0 and a balance of 50,
		// "0.5" fails the limit check, "80" fails the balance check, "abc" returns at once from
		// the parse, and "10" passes.
		boolean isNumLimit = false;
		String rechargeNumStr = this.et_withdraw_num.getText().toString();
		if (TextUtils.isEmpty(rechargeNumStr)) {
			Toast.makeText(this, "提现失败, 提现金额不能为空!!", Toast.LENGTH_SHORT).show();
			isNumLimit = true;
		} else {
			Double rechargeNum; // 提现金额
			try {
				rechargeNum = Double.parseDouble(rechargeNumStr);
			} catch (NumberFormatException e) {
				Toast.makeText(this, "提现失败, 提现金额格式不正确!!", Toast.LENGTH_SHORT).show();
				return true;
			}
			// A negative compare result is read as the amount being below the limit.
			if (MathUtil.compare(rechargeNum, withdrawMoneyLimit) < 0) {
				Toast.makeText(this, "提现失败, 当前提现金额小于"+withdrawMoneyLimit+"元", Toast.LENGTH_SHORT).show();
				isNumLimit = true;
			}
			// The cached balance is read back from its string form to get a Double for comparison.
			Double userBalance = Double.parseDouble(MyPreferences.getUserBalance(this)+"");
			if (MathUtil.compare(rechargeNum, userBalance) > 0) {
				Toast.makeText(this, "提现金额不能大于用户余额。", Toast.LENGTH_SHORT).show();
				isNumLimit = true;
			}
		}
		return isNumLimit;
	}
	
	//微信提现的检查
	public void weixin_pay_check(){  
		// An empty stored openid means WeChat is not yet bound, so the user is offered binding
		// instead of the password prompt.
		String wxOpenid = MyPreferences.getWxOpenid(this);
		if(TextUtils.isEmpty(wxOpenid)){
			showBindDialog();
		}else{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_passward_item, null);
			dialog.setView(layout);
			final EditText et_pw = (EditText) layout.findViewById(R.id.et_pw);
			
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					// The check runs off the UI thread; only a successful check with result true
					// goes on to weixinWithdraw.
					new pay_passward_check(et_pw.getText().toString()).execute();
				}
			});
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * 提现完后刷新用户的余额信息
	 */
	public void afterWithDrawUserBalance(){
		// Re-reads the user record so the stored balance reflects the withdrawal.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", MyPreferences.getUserId(this)+"");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl("userService/query_user_content"), params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(PersonalWithdraw.this, "刷新用户余额信息失败！！", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> info) {
                if(!TextUtils.isEmpty(info.result)){
                    JSONObject data = JSON.parseObject(info.result);
                    if(data.getBoolean("success")){
                    	JSONObject result = data.getJSONObject("result");
                    	// The new balance is written to preferences and the screen closes only on
                    	// a successful response; on failure a toast is shown and the screen stays
                    	// open.
                    	afterWithBalance = result.getFloat("balance");
                    	MyPreferences.setUserBalance(PersonalWithdraw.this, afterWithBalance);
                    	finish();
                    }
                }
			}
        });
	}
	
	/**
	 * 如未绑定微信号，是否需要绑定弹出框
	 */
	public void showBindDialog() {
		// Arms the receiver before the user chooses, so a broadcast that arrives after this dialog
		// opens is handled.
		isBindWeixinOpenId = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您没有绑定微信账号, 是否需要现在绑定?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				weixinlogin();  //微信登陆
				// The progress dialog is created after the request is sent; the receiver dismisses
				// it.
				pd = CreateDialog.progressdialog(PersonalWithdraw.this, "正在登陆，请稍后……");
				pd.show();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 微信授权登陆
	 */
	public void weixinlogin(){
		 // The authorization result is not returned here; it is expected to arrive as a
		 // WEIXIN_BIND_LOGIN broadcast carrying a JSON "result" extra.
		 final SendAuth.Req req = new SendAuth.Req();
         req.scope = "snsapi_userinfo";
         req.state = "wechat_sdk_demo_test";
		 wxapi.sendReq(req);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(weixinBindReceiver != null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(weixinBindReceiver);
		}
	}

	//支付宝提现界面返回后刷新余额
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
				case ALIPAY_BIND_RESULT:
					// The refresh is asynchronous, so finish below runs before the reply; the
					// callback still writes the new balance to preferences.
					afterWithDrawUserBalance();
					//关闭当前界面
					finish();
					break;
	
				default:
					break;
			}
		}
	}
	
	/**
	 * 微信广播接收者，用于获取信息
	 */
	public class WeixinBindReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(isBindWeixinOpenId){
				// The raw result is saved under "result" in the "WeixinReceiver" preferences
				// before the action is checked.
				SharedPreferences mPrefs = getSharedPreferences("WeixinReceiver", 0);
				String result = intent.getStringExtra("result");
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putString("result", result);
				editor.commit();
				if(intent.getAction().equals(WEIXIN_BIND_LOGIN)){
					// An empty result is treated as a failed authorization and ends the progress
					// dialog.
					if (TextUtils.isEmpty(result)) {
						Toast.makeText(context, "授权获取失败，请重新获取！", Toast.LENGTH_SHORT).show();
						pd.dismiss();
						return;
					}
					try{
						// Expects the fields openid, nickname and headimgurl in the authorization
						// JSON.
						JSONObject obj = JSONObject.parseObject(result);   
						openId = obj.getString("openid");
						nickname = obj.getString("nickname");
			            headphoto = obj.getString("headimgurl");
			            
			            editor = mPrefs.edit();
						// Stored as one colon-joined string of openid, nickname and head photo.
						editor.putString("account", openId+":"+nickname+":"+headphoto);
						editor.commit();
		            
			            // The server receives a JSON string in userStr that holds the user id and
			            // the new wxOpenid.
			            JSONObject saveUserJson = new JSONObject();
			            saveUserJson.put("id", MyPreferences.getUserId(PersonalWithdraw.this)); 
			            saveUserJson.put("wxOpenid", openId);
						RequestParams params = new RequestParams();
			            params.addBodyParameter("userStr", saveUserJson.toJSONString());
			            HttpUtils httpUtils = new HttpUtils();
			            httpUtils.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl("userService/modify_user_all"), params, new RequestCallBack<String>() {
			                @Override
			                public void onFailure(HttpException arg0, String arg1) {
			                	Toast.makeText(PersonalWithdraw.this, arg1, Toast.LENGTH_SHORT).show();
			                }
			
			                @Override
			                public void onSuccess(ResponseInfo<String> info) {
			                    if(!TextUtils.isEmpty(info.result)){
			                        JSONObject data = JSON.parseObject(info.result);
			                        // Both success and result must be true. Only then is the
			                        // openid saved locally, so the next WeChat withdrawal goes to
			                        // the password prompt.
			                        if(data.getBoolean("success") && data.getBooleanValue("result")){
			                    		Toast.makeText(PersonalWithdraw.this, "绑定微信账号成功！！", Toast.LENGTH_SHORT).show();
			                    		MyPreferences.setWxOpenId(PersonalWithdraw.this, openId);
			                    	}else{
			                        	Toast.makeText(PersonalWithdraw.this, "绑定微信账号失败！！", Toast.LENGTH_SHORT).show();
			                        }
			                    }
			                }
			            });
					}catch (Exception e) {
						// Any parsing error is recorded as text under the key "onReceive
						// Exception1" instead of being shown.
						editor = mPrefs.edit();
						editor.putString("onReceive Exception1", e.toString());
						editor.commit();
					}finally{
						// Runs as soon as the save request has been sent, before the server
						// replies.
						pd.dismiss();
					}
				}
			}
		}
	}
	
	//微信提现
	public void weixinWithdraw(){
		// Sends the amount as the typed text and builds a description string that contains it; the
		// server endpoint performs the transfer.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", MyPreferences.getUserId(this)+"");
		params.addBodyParameter("amount", this.et_withdraw_num.getText().toString());
		params.addBodyParameter("productDesc", "用户微信提现: "+this.et_withdraw_num.getText().toString()+"元");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl("wxpayService/transfers"), params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(PersonalWithdraw.this, "提现失败, 请确认账户金额充足", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
                if(!TextUtils.isEmpty(info.result)){
                    JSONObject data = JSON.parseObject(info.result);
                    // A successful transfer is followed by a balance refresh, which closes the
                    // screen when it succeeds.
                    if(data.getBoolean("success")){
                        Toast.makeText(PersonalWithdraw.this, "成功提现至微信账户", Toast.LENGTH_SHORT).show();
                        afterWithDrawUserBalance();
                    }
                }
			}
        });
	}
	
	//检查用户的支付密码是否正确
	public class pay_passward_check extends AsyncTask<Void, Integer, JSONObject> {
		/**
		 * Holds the parsed response that is also returned to onPostExecute.
		 */
		private JSONObject retObj; // 返回对象
		/**
		 * A separate progress dialog from the activity's pd field, used only while the password
		 * check runs.
		 */
		ProgressDialog pd;
		String payPassword;
		
		pay_passward_check(String payPassword){
			this.payPassword = payPassword;
		}
		
		@Override
		protected void onPreExecute() { // 后台线程执行前，会在UI线程执行
			super.onPreExecute();
			this.pd = CreateDialog.progressdialog(PersonalWithdraw.this, "正在提交数据，请稍后……");
			this.pd.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) { // 后台干活的
			try {
				String userName = MyPreferences.getUserName(PersonalWithdraw.this);
				// A blocking HTTP call, which is why it runs in doInBackground.
				String res = HttpUtil.getInstance().pay_passward_check(userName, this.payPassword);
				this.retObj = JSON.parseObject(res);
				Log.e("LogOut res", res);
				return this.retObj;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception in the request or the parsing leads here, and onPostExecute then shows
			// the generic error.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			this.pd.dismiss(); // 取消进度框
			// There are three outcomes. A null result shows the generic error. success with result
			// true starts the withdrawal, while success with result false shows a wrong-password
			// message. If success is false, the server's message text is shown.
			if (result == null) {
				Toast.makeText(PersonalWithdraw.this, R.string.unknowen_error, Toast.LENGTH_SHORT).show();
				return;
			} else if (result.getBooleanValue("success")) {
				if(result.getBooleanValue("result")){
					weixinWithdraw();
				}else{
					Toast.makeText(PersonalWithdraw.this, "密码错误，请重新输入", Toast.LENGTH_SHORT).show();
				}
				return;
			} else {
				Toast.makeText(PersonalWithdraw.this, result.getString("message"),Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

}
