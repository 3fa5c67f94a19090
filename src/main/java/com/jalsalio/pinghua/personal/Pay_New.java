/*
 * Checkout screen that creates a paid-topic order and settles its external share through Alipay or
 * WeChat. onCreate registers a receiver for the WeChat result action and starts init, which
 * submits the order and fills the total, balance and third-party amounts. The pay button then
 * calls updateTopic directly when nothing is owed to a third party, or else runs pay_ali or
 * pay_weixin depending on the checked row. A pending Alipay result and every WeChat broadcast go
 * through queryOrder, which asks the server for the trade status. Each path that sees a completed
 * payment calls updateTopic, which finishes with RESULT_OK only when the server reports success.
 */
package com.jalsalio.pinghua.personal;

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
import android.widget.AdapterView;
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

public class Pay_New extends Activity {

	private BaseAdapter_Pay_New ba;
	private ArrayList<HashMap<String, Object>> data;
	private Button bt;
	private MyListView lv;
	private TextView tv_total;
	private TextView tv_pay;
	private TextView tv_balance;
	private TextView tv_name;
	private TextView tv_detail;
	/**
	 * Read from the "Quantity" extra with a default of 1, sent as the order quantity and
	 * multiplied by real_price after init.
	 */
	private int Quantity;

	/**
	 * Both prices start at 0.01 and real_price is replaced by the product's realPrice once init
	 * succeeds.
	 */
	private double real_price = 0.01;
	private double totle_price = 0.01;
	/**
	 * Trade number generated in init and reused by the Alipay order info, the WeChat unified order
	 * and updateTopic.
	 */
	private String tradeNo;
	private String productName = "发表作品收费服务产品";
	private String productDetail = "发表作品收费服务产品";

	/**
	 * Returned to the caller in the result intent, both from the back button and from a successful
	 * updateTopic.
	 */
	private boolean isPaySuccess = false;

	private HttpUtils httpUtils = new HttpUtils();
	/**
	 * Amounts parsed from the submitOrder response: realMoney is shown as the total,
	 * balancePayMoney as the balance part and thirdPartyMoney as the part paid through Alipay or
	 * WeChat.
	 */
	private double thirdPartyMoney;
	private double balancePayMoney;
	private double realMoney;

	private PayReceiver receiver;
	public static final String WEIXIN_PAY_RESULT_SUCESS = "com.jalsalio.weixin.pay";

	/**
	 * Server-side order id from init, used by queryOrder and closeOrder; it stays 0 if init fails.
	 */
	private int tradeId;

	private IWXAPI api;
	private int topicId;
	private int expertId;

	private static final String TAG = "Pay_New";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_new);

		bt = (Button) findViewById(R.id.button1);
		lv = (MyListView) findViewById(R.id.lv);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_detail = (TextView) findViewById(R.id.tv_detail);

		tv_name.setText(productName);
		tv_detail.setText(productDetail);

		// Row order matters: index 0 is Alipay and index 1 is WeChat, matching the position
		// branches in the pay button handler.
		data = new ArrayList<>();
		HashMap<String, Object> map = new HashMap<>();
		map.put("name", "支付宝");
		map.put("icon", R.drawable.icon_alipay);
		map.put("state", true);
		data.add(map);
		HashMap<String, Object> map1 = new HashMap<>();
		map1.put("name", "微信");
		map1.put("icon", R.drawable.icon_wx_pay);
		map1.put("state", false);
		data.add(map1);
		ba = new BaseAdapter_Pay_New(Pay_New.this, data);
		lv.setAdapter(ba);

		// Preselects Alipay, so getCheckedItemPosition returns 0 unless the user checks the other
		// row.
		lv.setItemChecked(0, true);

		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// tv_pay is only filled by init's onPostExecute after a successful response, so
				// empty text means order creation failed or is still running, and the screen
				// closes as cancelled.
				if (TextUtils.isEmpty(tv_pay.getText())) {
					Toast.makeText(Pay_New.this, "数据获取失败，请重新获取！",
							Toast.LENGTH_SHORT).show();
					setResult(RESULT_CANCELED);
					finish();
				} else {
					// When the compare result is zero or less there is nothing for Alipay or
					// WeChat to collect, so the topic is updated straight away.
					if (MathUtil.compare(thirdPartyMoney, Double.parseDouble("0")) <= 0) {
						updateTopic();
					} else {
						int position = lv.getCheckedItemPosition();
						if (position == AdapterView.INVALID_POSITION) {
							Toast.makeText(Pay_New.this, "请选择支付方式！",
									Toast.LENGTH_SHORT).show();
						} else if (position == 0) {
							// 支付宝支付逻辑
							new pay_ali().execute();

						} else if (position == 1) {
							// 微信支付逻辑

							if (!api.isWXAppInstalled())
								Toast.makeText(Pay_New.this, "微信未安装，无法支付！",
										Toast.LENGTH_SHORT).show();
							else if (!api.isWXAppSupportAPI())
								Toast.makeText(Pay_New.this, "当前版本不支持支付功能",
										Toast.LENGTH_SHORT).show();
							else {
								// Only reached when the WeChat app is installed and reports API
								// support.
								new pay_weixin().execute();
							}

						}
					}

				}
			}
		});

		((TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title))
				.setText("订单详情");
		ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title)
				.findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				{
					Intent intent = new Intent();
					// The result stays RESULT_CANCELED even when isPaySuccess is true, which
					// happens if payment succeeded but updateTopic did not finish.
					intent.putExtra("isPaySuccess", isPaySuccess);
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			}
		});

		// Extras are read before init starts, so init sees them; an expertId of 0 is treated by
		// updateTopic as no expert.
		Quantity = getIntent().getIntExtra("Quantity", 1);
		topicId = getIntent().getIntExtra("topicId", 0);
		expertId = getIntent().getIntExtra("expertId", 0);

		receiver = new PayReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WEIXIN_PAY_RESULT_SUCESS);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(receiver, filter);

		// The app id is registered before any sendReq in pay_weixin uses this api.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");

		// 初始化请求数据
		new init().execute();

	}

	/**
	 * Posts topicId, tradeNo and, when it is non-zero, expertId to change_ord_topic_to_feetopic.
	 * Only a response whose success field is true sets isPaySuccess and finishes with RESULT_OK; a
	 * network failure shows a toast, and an empty body or false success leaves the screen open
	 * with no message.
	 */
	public void updateTopic() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("topicId", topicId + "");
		params.addBodyParameter("tradeNo", tradeNo);
		if (expertId != 0)
			params.addBodyParameter("expertId", expertId + "");
		httpUtils
				.send(HttpRequest.HttpMethod.POST,
						HttpUtil.getInstance().getServiceFullUrl("forumService/change_ord_topic_to_feetopic"),
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								Toast.makeText(Pay_New.this,
										"更新付费作品状态信息失败。", Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> info) {
								if (!TextUtils.isEmpty(info.result)) {
									JSONObject obj = JSON.parseObject(info.result);
									if(obj.getBoolean("success")) {
										isPaySuccess = true;
										Intent intent = new Intent();
										intent.putExtra("isPaySuccess",isPaySuccess);
										setResult(Activity.RESULT_OK,intent);
										finish();
									}
								}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Instead of acting on the broadcast alone, it runs queryOrder so the server's trade status
	 * decides whether payment succeeded.
	 */
	public class PayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WEIXIN_PAY_RESULT_SUCESS)) {
				new queryOrder().execute("weixinpay");

			}
		}

	}


	/**
	 * Asks the server on a background thread to close order tradeId, printing and otherwise
	 * ignoring any exception.
	 */
	public class closeOrder extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpUtil.getInstance().closeOrder(tradeId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
	
	
	
	/**
	 * Builds the order JSON (orderType "0", phTradeNo, productDesc, quantity and the user id),
	 * submits it with productName and expertId, then reads the prices and id from "result". Any
	 * exception, such as a network error or a missing result object, returns false, leaving the
	 * amount views empty.
	 */
	public class init extends AsyncTask<Void, Integer, Boolean> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = CreateDialog.progressdialog(Pay_New.this, "正在初始化数据，请稍后……");
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// A new trade number is made on every run, so each init creates a distinct order.
				tradeNo = AlipayUtil.getOutTradeNo();

				JSONObject obj_order = new JSONObject();
				obj_order.put("orderType", "0");
				obj_order.put("phTradeNo", tradeNo);
				obj_order.put("productDesc", productDetail);
				obj_order.put("quantity", Quantity);

				JSONObject user = new JSONObject();
				user.put("id", MyPreferences.getUserId(Pay_New.this));

				obj_order.put("user", user);

				String orderstr = obj_order.toJSONString();

				String res = HttpUtil.getInstance().submitOrder(orderstr,
						productName, expertId);

				JSONObject obj = JSONObject.parseObject(res);

				real_price = obj.getJSONObject("result")
						.getJSONObject("product").getDoubleValue("realPrice");

				realMoney = obj.getJSONObject("result").getDoubleValue(
						"realMoney");

				balancePayMoney = obj.getJSONObject("result").getDoubleValue(
						"balancePayMoney");

				thirdPartyMoney = obj.getJSONObject("result").getDoubleValue(
						"thirdPartyMoney");
				
				// Kept for queryOrder and closeOrder, which address the order by this id rather
				// than by tradeNo.
				tradeId = obj.getJSONObject("result").getIntValue("id");
				
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result) {
				// For example Quantity 2 and realPrice 0.5 give 1.0; the views show doubles
				// through string concatenation, so 1.0 appears as "1.0".
				totle_price = Quantity * real_price;
				tv_total.setText(realMoney + "");
				tv_balance.setText(balancePayMoney + "");
				tv_pay.setText(thirdPartyMoney + "");
			}
		}

	}

	/**
	 * Builds order info with thirdPartyMoney as the amount, signs it, URL-encodes the signature
	 * and appends it with the sign type. PayTask.pay then blocks this background thread until
	 * Alipay returns its result string.
	 */
	public class pay_ali extends AsyncTask<Void, Integer, Boolean> {

		private String orderInfo;
		private String res;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				orderInfo = AlipayUtil.getOrderInfo(productName, productDetail,
						thirdPartyMoney + "", tradeNo);
				Log.e("orderInfo", orderInfo);

				String sign = AlipayUtil.sign(orderInfo);
				Log.e("sign", sign);
				try {
					// If UTF-8 encoding fails the raw signature is appended unchanged.
					sign = URLEncoder.encode(sign, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// The result has the form orderInfo&sign="encoded"& followed by the sign type
				// string.
				final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
						+ AlipayUtil.getSignType();
				Log.e("payInfo", payInfo);
				PayTask alipay = new PayTask(Pay_New.this);
				res = alipay.pay(payInfo);
				Log.e("result", res);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A false result comes from an exception in doInBackground and shows nothing to the
			// user.
			if (result) {
				PayResult payResult = new PayResult(res);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(Pay_New.this, "支付成功", Toast.LENGTH_SHORT)
							.show();
					isPaySuccess = true;
					updateTopic();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000"代表支付结果还在等待确认，需查询订单状态
					if (TextUtils.equals(resultStatus, "8000")) {
						new queryOrder().execute("alipay");
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(Pay_New.this, "支付失败", Toast.LENGTH_SHORT)
								.show();

					}
				}
			}

		}

	}

	/**
	 * Returns true only when result.tradeStatus is SUCCESS or TRADE_SUCCESS; any other status, a
	 * missing field or an exception gives false, and onPostExecute then does nothing. The server
	 * is asked once, with no retry.
	 */
	public class queryOrder extends AsyncTask<String, Integer, Boolean> {
		String payType;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				payType = params[0];
				String res = HttpUtil.getInstance().queryOrder(tradeId);

				JSONObject obj = JSONObject.parseObject(res);
				return obj.getJSONObject("result").getString("tradeStatus")
						.equals("SUCCESS")
						|| obj.getJSONObject("result").getString("tradeStatus")
								.equals("TRADE_SUCCESS") ? true : false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				isPaySuccess = true;
				updateTopic();
				// The toast appears while updateTopic's request is still in flight, before the
				// screen finishes.
				Toast.makeText(Pay_New.this, "支付成功", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * Requests a unified order for tradeNo and, on a success flag, copies the returned WeChat
	 * fields into a PayReq and hands it to the WeChat app. The payment outcome is not read here;
	 * it arrives later as the WEIXIN_PAY_RESULT_SUCESS broadcast.
	 */
	public class pay_weixin extends AsyncTask<Void, Integer, JSONObject> {

		private ProgressDialog pd;
		private String res;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = CreateDialog.progressdialog(Pay_New.this, "获取订单中...");
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				String res = HttpUtil.getInstance().unifiedOrder(tradeNo,
						productName);
				Log.e("result", res);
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
					// When success is false the server's message field is shown as the toast text.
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
						req.extData = "app data";
						Log.e("onPostExecute", "appId:" + req.appId
								+ ",partnerId:" + req.partnerId + ",prepayId:"
								+ req.prepayId + ",nonceStr：" + req.nonceStr
								+ ",timeStamp:" + req.timeStamp + ",sign:"
								+ req.sign);
						// The return value only tells whether the request was handed to WeChat and
						// is just logged.
						Boolean re = api.sendReq(req);
						Log.e(TAG, "weixin pay result: " + re);
					} else
						Toast.makeText(Pay_New.this, result.getString("message"),
								Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(Pay_New.this, "发起微信支付请求失败，请重新提交支付！",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Dismissed in finally so the dialog is cleared even when reading the response
				// throws.
				pd.dismiss();
			}
		}

	}

}
