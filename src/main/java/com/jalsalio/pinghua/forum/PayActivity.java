/*
 * Handles checkout for one order. The activity sends the order from its intent extras to the
 * server on creation, and the server's reply sets how much is paid from the balance and how much
 * by a third party. The pay button sends the third-party share through Alipay or WeChat. When no
 * third-party share is owed, it asks the server to settle the order from the balance instead. One
 * tradeNo, generated when the activity is constructed, ties the submission, both payment channels
 * and the balance settlement together, while tradeId from the server reply drives the status
 * query. Every success path returns RESULT_OK with an isPaySuccess extra and finishes. A WeChat
 * outcome arrives as a broadcast that triggers the status query.
 */
package com.jalsalio.pinghua.forum;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.AlipayUtil;
import com.alipay.sdk.pay.PayResult;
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
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class PayActivity extends Activity {

	private TextView tv_name, tv_detail, tv_total,tv_pay,tv_balance;
	private MyListView lv;

	private BaseAdapter_Pay_New ba;

	private ArrayList<HashMap<String, Object>> data;
	private Button bt;

	/**
	 * Amounts are filled only by submitOrder's success callback. They stay 0 until the reply
	 * arrives or if it has no result object.
	 */
	private double realMoney, balancePayMoney, thirdPartyMoney;
	private PayReceiver receiver;
	private IWXAPI api;
	private boolean isPaySuccess = false;
	/**
	 * tradeNo is generated once per activity instance when fields initialise. The same value goes
	 * to the server order, the Alipay order string, the WeChat unified order and the balance
	 * settlement.
	 */
	private String productName,productDetail,price,tradeNo = AlipayUtil.getOutTradeNo(),
			name,phone,address,orderType,productDesc;
	/**
	 * tradeId is the server id taken from the submitOrder reply, and queryOrder looks the order up
	 * by it. It stays 0 if that reply never supplies one.
	 */
	private int tradeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		Intent intent = getIntent();
		price = intent.getStringExtra("price");
		name = intent.getStringExtra("name");
		phone = intent.getStringExtra("phone");
		address = intent.getStringExtra("address");
		orderType = intent.getStringExtra("orderType");
		productName=intent.getStringExtra("productName");
		productDetail = intent.getStringExtra("productDetail");
		productDesc = intent.getStringExtra("productDesc");
		// The app must be registered with the WeChat API object before isWXAppInstalled and
		// sendReq are used on it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		((TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title))
				.setText("订单详情");
		ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title)
				.findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(productName);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		tv_detail.setText(productDetail);
		lv = (MyListView) findViewById(R.id.lv);
		data = new ArrayList<HashMap<String, Object>>();
		// Builds two payment rows, Alipay at index 0 and WeChat at index 1, matching the positions
		// tested in the button handler. Row 0 is checked by default.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", "支付宝");
		map.put("icon", R.drawable.icon_alipay);
		map.put("state", true);
		data.add(map);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("name", "微信");
		map1.put("icon", R.drawable.icon_wx_pay);
		map1.put("state", false);
		data.add(map1);
		ba = new BaseAdapter_Pay_New(PayActivity.this, data);
		lv.setAdapter(ba);
		lv.setItemChecked(0, true);
		// Registered here and unregistered in onDestroy. The receiver listens for the broadcast
		// sent after a WeChat payment.
		receiver = new PayReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalsalio.weixin.pay");
		registerReceiver(receiver, filter);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		// Runs after the total, pay and balance views are found, because its callback writes to
		// them.
		submitOrder();
		bt = (Button) findViewById(R.id.button1);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty pay amount means the submitOrder reply has not arrived or carried no
				// result, so the screen closes instead of paying.
				if(TextUtils.isEmpty(tv_pay.getText())){
					Toast.makeText(PayActivity.this, "数据获取失败，请重新获取！", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					// For example, a reply with realMoney 50, balancePayMoney 50 and
					// thirdPartyMoney 0 skips both payment channels and calls
					// deductBalancePayMoney. A thirdPartyMoney of 20 goes to the checked channel
					// instead.
					if(MathUtil.compare(thirdPartyMoney,Double.parseDouble("0"))>0){
						// -1 means no row is checked.
						int position = lv.getCheckedItemPosition();
						if (position == -1) {
							Toast.makeText(PayActivity.this, "请选择支付方式！",
									Toast.LENGTH_SHORT).show();
							return;
						} else if (position == 0) {
							new pay_ali().execute();
						} else if (position == 1) {
							if (!api.isWXAppInstalled()) {
								Toast.makeText(PayActivity.this, "微信未安装，无法支付！",
										Toast.LENGTH_SHORT).show();
							} else if (!api.isWXAppSupportAPI()) {
								Toast.makeText(PayActivity.this,
										"当前版本不支持支付功能", Toast.LENGTH_SHORT)
										.show();
							} else{
								new pay_weixin().execute();
							}
						}
					}else{
						deductBalancePayMoney();	
					}
				}
			}
		});
	}
	
	private HttpUtils httpUtils = new HttpUtils();
	
	// 上传商品订单到服务器
	private void submitOrder() {
		 // The order JSON is sent as a query-string parameter named orderStr on a POST. It carries
		 // tradeNo, the description, the price string from the intent, the user id as a string,
		 // the shipping contact and orderType.
		 RequestParams params = new RequestParams();
		 JSONObject obj= new JSONObject(); 
		 obj.put("phTradeNo", tradeNo);
		 obj.put("productDesc", productDesc);
		 obj.put("realMoney", price);
		 JSONObject user = new JSONObject();
		 user.put("id",MyPreferences.getUserId(getApplicationContext())+"");
		 obj.put("user", user);
		 JSONObject connect = new JSONObject();
		 connect.put("name", name);
		 connect.put("mobile", phone);
		 connect.put("address", address);
		 obj.put("shippingAddress", connect);
		 obj.put("orderType", orderType);
		 String orderStr = obj.toJSONString();
		 params.addQueryStringParameter("orderStr",orderStr);
		 params.addQueryStringParameter("productName",productName);
		 httpUtils.send(
		 HttpRequest.HttpMethod.POST,
		 HttpUtil.getInstance().getServiceFullUrl("orderService/add_order_info"), 
		 params, new RequestCallBack<String>() {
		 @Override
		 public void onSuccess(ResponseInfo<String> responseInfo) {
			 Log.d("tag", "上传商品订单到服务器sucess");
			 if(!TextUtils.isEmpty(responseInfo.result)){
				 JSONObject obj = JSON.parseObject(responseInfo.result);
				 // When the reply is missing or has no result, the amounts stay 0 and the text
				 // views stay empty, so a later click on the button closes the activity.
				 if (obj == null || obj.getJSONObject("result") == null) return;
				 realMoney = obj.getJSONObject("result").getDoubleValue("realMoney");
				 balancePayMoney = obj.getJSONObject("result").getDoubleValue("balancePayMoney");
				 thirdPartyMoney = obj.getJSONObject("result").getDoubleValue("thirdPartyMoney");
				 tv_total.setText(obj.getJSONObject("result").getDoubleValue("realMoney")+"");
				 tv_balance.setText(obj.getJSONObject("result").getDoubleValue("balancePayMoney")+"");
				 tv_pay.setText(obj.getJSONObject("result").getDoubleValue("thirdPartyMoney")+"");
				 // Saved for queryOrder, which identifies the order by this id rather than by
				 // tradeNo.
				 tradeId = obj.getJSONObject("result").getIntValue("id");
			 }         
		 }
		
		 @Override
		 public void onFailure(HttpException error, String msg) { 
		 Log.d("tag", "上传商品订单到服务器false"); 
		 }
		 });
	}
	
	//手动通知后台操作余额
	public void deductBalancePayMoney(){
		// Tells the server that tradeNo is paid from the balance. Any non-empty reply is treated
		// as success and closes the screen with RESULT_OK, while a failure only logs.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("tradeNo", tradeNo);
		httpUtils.send(
		 HttpRequest.HttpMethod.POST,
		 HttpUtil.getInstance().getServiceFullUrl("paintTradeServices/paySuccess"), 
		 params, new RequestCallBack<String>() {
		 @Override
		 public void onSuccess(ResponseInfo<String> responseInfo) {
			 Log.d("tag", "手动通知后台操作余额sucess");
			 if(!TextUtils.isEmpty(responseInfo.result)){
				 JSON.parseObject(responseInfo.result);
				 Intent intent = new Intent();
				 isPaySuccess=true;
				 intent.putExtra("isPaySuccess",isPaySuccess);
				 setResult(RESULT_OK, intent);
				 finish();
			 }         
		 }
		
		 @Override
		 public void onFailure(HttpException error, String msg) { 
		 Log.d("tag", "手动通知后台操作余额false"); 
		 }
		 });
	}
	
	public class closeOrder extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... params) {
			return null;
		}
	}

	/**
	 * Builds the Alipay order string with thirdPartyMoney as text (12.5 becomes "12.5"), signs it
	 * and appends the URL-encoded signature and sign type. It then calls PayTask.pay inside
	 * doInBackground and keeps the raw result for onPostExecute.
	 */
	public class pay_ali extends AsyncTask<Void, Integer, Boolean> {
		private String orderInfo;
		private String res;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				orderInfo = AlipayUtil.getOrderInfo(productName, productDetail,
						new StringBuilder().append(thirdPartyMoney).toString(),
						tradeNo);
				String sign = AlipayUtil.sign(orderInfo);
				try {
					// If UTF-8 encoding throws, the unencoded signature is used.
					sign = URLEncoder.encode(sign, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
						+ AlipayUtil.getSignType();
				PayTask alipay = new PayTask(PayActivity.this);
				res = alipay.pay(payInfo);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				// false means an exception occurred, and onPostExecute then shows nothing.
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				PayResult payResult = new PayResult(res);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// “9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					isPaySuccess=true;
					intent.putExtra("isPaySuccess", isPaySuccess);
					setResult(RESULT_OK, intent);
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// “8000”代表支付结果还在等待确认，向服务器查询订单状态
					Toast.makeText(PayActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
					new queryOrder().execute("alipay");
				} else {
					Toast.makeText(PayActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * The string argument ("alipay" or "weixin") is not read. The query uses tradeId, and either
	 * SUCCESS or TRADE_SUCCESS counts as paid. Any other status or an exception gives false, and
	 * nothing is shown in that case.
	 */
	public class queryOrder extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String res = HttpUtil.getInstance().queryOrder(tradeId);
				JSONObject obj = JSONObject.parseObject(res);
				if (obj.getJSONObject("result").getString("tradeStatus")
						.equals("SUCCESS")
						|| obj.getJSONObject("result").getString("tradeStatus")
								.equals("TRADE_SUCCESS")) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Toast.makeText(PayActivity.this, "支付成功",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				isPaySuccess=true;
				intent.putExtra("isPaySuccess", isPaySuccess);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * Shows a progress dialog, asks the server for a WeChat unified order for tradeNo and
	 * productName, then builds a PayReq from the returned fields and hands it to WeChat. The
	 * dialog is dismissed in the finally block on every outcome.
	 */
	public class pay_weixin extends AsyncTask<Void, Integer, JSONObject> {
		private ProgressDialog pd;

		private String res;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = CreateDialog.progressdialog(PayActivity.this,
					"获取订单中...");
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				String res = HttpUtil.getInstance().unifiedOrder(tradeNo,productName);
				// null, caused by an exception, leads to the "request failed" toast in
				// onPostExecute.
				return JSONObject.parseObject(res);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			try {
				if (result != null) {
					// If success is false, the server's message text is shown as a toast.
					if (result.getBooleanValue("success")) {
						JSONObject json = result.getJSONObject("result");
						PayReq req = new PayReq();
						req.appId = json.getString("appid");
						req.partnerId = json.getString("partnerid");
						req.prepayId = json.getString("prepayid");
						req.nonceStr = json.getString("noncestr");
						req.timeStamp = json.getString("timestamp");
						req.packageValue = json.getString("package");
						req.sign = json.getString("paysign");
						req.extData = "app data"; // optional
						// The final payment outcome is not known here. It arrives later through
						// the broadcast that PayReceiver handles.
						Boolean open = api.sendReq(req);
					} else {
						Toast.makeText(PayActivity.this,
								result.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(PayActivity.this, "发起微信支付请求失败，请重新提交支付！",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				pd.dismiss();
			}

		}
	}

	public class PayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action registered in onCreate triggers the order status query.
			if ("com.jalsalio.weixin.pay".equals(intent.getAction())) {
				// 向服务器查询订单状态，确认后再结束支付
				new queryOrder().execute("weixin");
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(receiver);
	}

}
