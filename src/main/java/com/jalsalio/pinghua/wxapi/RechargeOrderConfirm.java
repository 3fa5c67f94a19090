/*
 * Shows a recharge confirmation screen. On creation it registers an order with the server and
 * shows the amount to pay, then hands payment to Alipay or WeChat depending on the rechargeType
 * extra. onCreate reads the extras, registers a broadcast receiver and the WeChat API, then calls
 * init. The init callback fills tradeNo-linked state (thirdPartyMoney, orderId) that both payment
 * paths read later. Alipay reports its status directly to the background task; WeChat results
 * arrive as a WEIXIN_RECHARGE broadcast, which triggers a server query by orderId. A confirmed
 * payment sets RESULT_OK and finishes the activity.
 */
package com.jalsalio.pinghua.wxapi;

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
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.MyPreferences;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RechargeOrderConfirm extends Activity implements View.OnClickListener {
	/**
	 * Action matched by RechargeReceiver; a sender must use this exact string for the WeChat path
	 * to reach the order query.
	 */
	public static final String WEIXIN_RECHARGE="com.jalsalio.weixin.recharge";
	private static final String TAG = "RechargeOrderConfirm";
	/**
	 * Generated once in init and reused in the order, the WeChat unified order and the Alipay
	 * order info, so all three carry the same trade number.
	 */
	private String tradeNo;
	private ImageButton ib_back;
	private TextView tv_pay, tv_name, tv_balance;
	private Button btn_confirm_recharge;
	private ProgressDialog pd;
	private double rechargeMoney;
	/**
	 * Set only from the order response and used as the Alipay amount instead of rechargeMoney; it
	 * stays 0.0 until that response arrives.
	 */
	private double thirdPartyMoney;
	private String productDesc;
	/**
	 * In onClick, 0 selects Alipay and 1 selects WeChat; any other value makes the confirm button
	 * do nothing.
	 */
	private int rechargeType;
	private IWXAPI wxapi;
	/**
	 * Boxed so that null means no order response has been stored yet; weixinRecharge refuses to
	 * continue on null or 0.
	 */
	private Integer orderId;
	private RechargeReceiver rechargeReceiver;
	
	/**
	 * Only the action is checked and no extras are read, so confirmation always comes from the
	 * server query rather than from the broadcast itself.
	 */
	public class RechargeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context,Intent intent){
			if(intent.getAction().equals(WEIXIN_RECHARGE)){
				Toast.makeText(RechargeOrderConfirm.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				queryResultFromOrder();
			}
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.recharge_order_confirm);
		View rl_title = findViewById(R.id.rl_title);
		((TextView)rl_title.findViewById(R.id.tv_title)).setText("充值确认");
		this.ib_back = (ImageButton) rl_title.findViewById(R.id.ib_back);
		this.ib_back.setVisibility(View.VISIBLE);
		this.ib_back.setOnClickListener(this);
		this.tv_name = (TextView) findViewById(R.id.tv_name);
		this.tv_pay = (TextView) findViewById(R.id.tv_pay);
		this.tv_balance = (TextView) findViewById(R.id.tv_balance);
		this.btn_confirm_recharge = (Button) findViewById(R.id.btn_confirm_recharge);
		this.btn_confirm_recharge.setOnClickListener(this);
		// Missing extras read as 0.0 and 0, so an absent rechargeType falls through to the Alipay
		// branch.
		Bundle bundle = getIntent().getExtras();
		this.rechargeMoney = bundle.getDouble("rechargeMoney");
		this.rechargeType = bundle.getInt("rechargeType");
		this.rechargeReceiver=new RechargeReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(WEIXIN_RECHARGE);
		// Registered for the whole life of the screen; onDestroy unregisters it, and the two calls
		// must stay paired.
		this.registerReceiver(this.rechargeReceiver,filter);
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		this.wxapi.registerApp("YOUR_WEIXIN_APP_ID");
		// Starts an asynchronous request, so the confirm button can be pressed before orderId and
		// thirdPartyMoney are filled in.
		init();
	}
	
	public void init() {
		this.tradeNo = AlipayUtil.getOutTradeNo();
		JSONObject obj_order = new JSONObject();
		obj_order.put("orderType", "1");
		obj_order.put("phTradeNo", this.tradeNo);
		obj_order.put("realMoney", this.rechargeMoney);
		JSONObject user = new JSONObject();
		user.put("id", MyPreferences.getUserId(this));
		obj_order.put("user", user);

		String orderstr = obj_order.toJSONString();
		Log.d("orderstr", orderstr);
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderStr", orderstr);
		// Double concatenation keeps the decimal, e.g. rechargeMoney 50.0 gives "用户充值: 50.0元"; the
		// same text is sent later as the WeChat productName and used in the Alipay order info.
		this.productDesc = "用户充值: " + rechargeMoney + "元";
		params.addBodyParameter("productName", this.productDesc);

		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl("ailpayService/add_order_info"), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String message) {
						Toast.makeText(RechargeOrderConfirm.this, message, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// On an empty body or success false, nothing is shown and orderId stays
						// null.
						if (!TextUtils.isEmpty(info.result)) {
							JSONObject data = JSON.parseObject(info.result);
							if (data.getBoolean("success")) {
								JSONObject json = data.getJSONObject("result");
								RechargeOrderConfirm.this.thirdPartyMoney = json.getDoubleValue("thirdPartyMoney");
								// fastjson getIntValue yields 0 when "id" is absent, which is why
								// weixinRecharge also rejects 0.
								RechargeOrderConfirm.this.orderId = json.getIntValue("id");
								tv_name.setText("用户充值服务");
								tv_pay.setText(thirdPartyMoney+"");
								tv_balance.setText(MyPreferences.getUserBalance(RechargeOrderConfirm.this)+"");
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			this.finish();
			break;
		case R.id.btn_confirm_recharge:
			if(this.rechargeType==0){
				new pay_ali().execute();
			}else if(this.rechargeType==1){
				// The installed check runs before the API-support check, so an uninstalled app
				// always gets the first message.
				if(!this.wxapi.isWXAppInstalled()){
					Toast.makeText(this, "微信未安装，无法支付！", Toast.LENGTH_SHORT).show();
				}else if(!this.wxapi.isWXAppSupportAPI()){
					Toast.makeText(this, "当前版本不支持支付功能", Toast.LENGTH_SHORT).show();
				}else{
					weixinRecharge();
				}
				
			}
			break;
		}
	}
	
	public void weixinRecharge(){
		// Guards against pressing confirm before init's response stored an order id.
		if (orderId==null||orderId==0) {
			Toast.makeText(this, "生成订单失败, 无法进行充值操作!!", Toast.LENGTH_SHORT).show();
		} else {
			pd = CreateDialog.progressdialog(this, "正在登陆，请稍后……");
			pd.show();
		
			RequestParams params = new RequestParams();
			params.addBodyParameter("phTradeNo", this.tradeNo);
			params.addBodyParameter("productName", this.productDesc);

			HttpUtils utils = new HttpUtils();
			utils.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl("wxpayService/unifiedOrder"), params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception, String message) {
							pd.dismiss();
							Toast.makeText(RechargeOrderConfirm.this, message, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							if (!TextUtils.isEmpty(info.result)) {
								JSONObject data = JSON.parseObject(info.result);
								if (data.getBoolean("success")) {
									JSONObject json=data.getJSONObject("result");
									// Copies the server's prepared payment fields into the WeChat
									// request; the response keys are lowercase and the signature
									// comes from "paysign".
									PayReq req = new PayReq();
									req.appId=json.getString("appid");
									req.partnerId=json.getString("partnerid");
									req.prepayId=json.getString("prepayid");
									req.nonceStr=json.getString("noncestr");
									req.timeStamp=json.getString("timestamp");
									req.packageValue = json.getString("package");
									req.sign=json.getString("paysign");
									req.extData="app data"; 
									Log.d(TAG,"appId:"+req.appId+",partnerId:"+req.partnerId+",prepayId:"+req.prepayId+",nonceStr："+req.nonceStr+
											",timeStamp:"+req.timeStamp+",sign:"+req.sign);
									// sendReq only hands off to WeChat; the outcome returns later
									// as the WEIXIN_RECHARGE broadcast, so the dialog is dismissed
									// whatever re is.
									Boolean re=RechargeOrderConfirm.this.wxapi.sendReq(req);
									pd.dismiss();
									Log.d(TAG, "go to weixin pay result:"+re);
								} else {
									// Each branch dismisses pd, so the dialog never stays up after
									// a response.
									pd.dismiss();
									Toast.makeText(RechargeOrderConfirm.this, data.getString("message"),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								pd.dismiss();
								Toast.makeText(RechargeOrderConfirm.this, "未知错误，请重新支付！", Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
		}
	}
	
	public void queryResultFromOrder() {
		RequestParams params = new RequestParams();
		// String concatenation turns orderId 123 into the body value "123".
		params.addBodyParameter("id", "" + this.orderId);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl("orderService/query_order_by_id"), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String message) {
						Toast.makeText(RechargeOrderConfirm.this, message, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (!TextUtils.isEmpty(info.result)) {
							JSONObject data = JSON.parseObject(info.result);
							// If success is false or the body is empty, the screen stays open with
							// no message.
							if (data.getBoolean("success")) {
								Toast.makeText(RechargeOrderConfirm.this, "支付成功", Toast.LENGTH_SHORT)
										.show();
								// Unlike the Alipay success path, no tradeNo extra is attached to
								// the result.
								setResult(Activity.RESULT_OK);
								finish();
							}
						}
					}

				});

	}

	/**
	 * onPreExecute shows the dialog on the UI thread, doInBackground builds, signs and submits the
	 * order off the main thread, and onPostExecute reads the returned status string.
	 */
	public class pay_ali extends AsyncTask<Void, Integer, Boolean> {
		private String orderInfo;
		private String res;

		@Override
		protected void onPreExecute() {
			pd = CreateDialog.progressdialog(RechargeOrderConfirm.this, "正在登陆，请稍后……");
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Any exception while building, signing or paying makes the task return false.
			// onPostExecute then only dismisses the dialog, without any message.
			try {
				// 产生订单的信息
				orderInfo = AlipayUtil.getOrderInfo("用户阿里充值服务", RechargeOrderConfirm.this.productDesc, RechargeOrderConfirm.this.thirdPartyMoney+"",
						tradeNo);
				Log.e("orderInfo", orderInfo);
				String sign = AlipayUtil.sign(orderInfo);
				Log.e("sign", sign);
				try {
					/**
					 * 仅需对sign 做URL编码
					 */
					sign = URLEncoder.encode(sign, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// start the pay.
				final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
						+ AlipayUtil.getSignType();
				Log.e("payInfo", payInfo);
				// pay blocks until the Alipay flow returns, which is why it runs inside
				// doInBackground.
				PayTask alipay = new PayTask(RechargeOrderConfirm.this);
				res = alipay.pay(payInfo);
				Log.e("result", res);
				// true only means the call returned; success is decided from res in onPostExecute.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Dismissed before the status is checked, so every outcome clears the dialog.
			pd.dismiss();
			if (result) {
				PayResult payResult = new PayResult(res);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				Log.e("resultStatus", resultStatus);
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(RechargeOrderConfirm.this, "支付成功", Toast.LENGTH_SHORT)
							.show();
					Intent data=new Intent();
					// The caller receives the trade number along with RESULT_OK.
					data.putExtra("tradeNo", RechargeOrderConfirm.this.tradeNo);
					setResult(Activity.RESULT_OK, data);
					finish();
				} else {
					// “8000”代表支付结果还在等待确认，向服务端查询订单
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(RechargeOrderConfirm.this, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();
						// Falls back to the same server query used by the WeChat path, keyed by
						// orderId.
						queryResultFromOrder();
					} else {
						// 其他值判断为支付失败
						Toast.makeText(RechargeOrderConfirm.this, "支付失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}

	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		this.unregisterReceiver(this.rechargeReceiver);
	}
}
