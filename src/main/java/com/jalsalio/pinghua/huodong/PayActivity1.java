/*
 * Runs checkout for an event sign-up. On creation it posts an order built from the launching
 * Intent's extras. The server answers with the total, the part covered by the in-app balance and
 * the part left for a third-party payment. The button first registers the user for the event; a
 * flag skips this on later taps. It then either tells the server to settle the balance, when
 * nothing is left to pay, or pays the remainder through Alipay or WeChat as chosen in the list. A
 * confirmed payment leads to the paySuccess call, which returns RESULT_OK and closes the activity.
 */
package com.jalsalio.pinghua.huodong;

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

public class PayActivity1 extends Activity {
	private TextView tv_name,tv_detail;
	private MyListView lv;
	private BaseAdapter_Pay_New ba;
	private ArrayList<HashMap<String, Object>> data;
	private Button bt;
	private TextView tv_pay,tv_total,tv_balance;
	/**
	 * The three amounts are filled only from the add_order_info response and stay 0 until it
	 * arrives.
	 */
	private double realMoney;//订单总额
	private double balancePayMoney;//平华币支付金额
	private double thirdPartyMoney;//第三方支付金额
	private boolean isPaySuccess=false;
	/**
	 * Generated once per activity instance and reused by the order, the Alipay order info, the
	 * WeChat unified order and the paySuccess call, so all of them refer to the same trade.
	 */
	private String tradeNo=AlipayUtil.getOutTradeNo();
	private IWXAPI api;
	/**
	 * Server id of the order from add_order_info; queryOrder looks up payment status by it.
	 */
	private int tradeId;
	private HttpUtils httpUtils=new HttpUtils();
	private String price,name,phone,address,orderType,num,productName,productDetail,productDesc;
	/**
	 * id is the registration id returned by submitEventRegistration and sent to paySuccess;
	 * eventId defaults to 0 when the extra is absent.
	 */
	private int id,eventId;
	private PayReceiver receiver;
	/**
	 * Set once registration succeeds, so a retry after a failed payment goes straight to payment
	 * instead of registering again.
	 */
	private boolean isBaomingSucess=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		
		Intent intent=getIntent();
		// All extras except eventId are strings; a missing extra leaves the field null.
		price=intent.getStringExtra("price");
		name=intent.getStringExtra("name");
		phone=intent.getStringExtra("mobile");
		address=intent.getStringExtra("address");
		orderType=intent.getStringExtra("orderType");
		eventId=intent.getIntExtra("eventId", 0);
		num=intent.getStringExtra("num");
		productName=intent.getStringExtra("productName");
		productDetail=intent.getStringExtra("productDetail");
		productDesc=intent.getStringExtra("productDesc");
		//1.微信支付常规操作
		api=WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		((TextView)findViewById(R.id.rl_title).findViewById(R.id.tv_title)).setText("订单详情");
		ImageButton ib_back=(ImageButton)findViewById(R.id.rl_title).findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_name.setText(productName);
		
		tv_detail=(TextView)findViewById(R.id.tv_detail);
		tv_detail.setText(productDetail);
		
		lv=(MyListView)findViewById(R.id.lv);
		data=new ArrayList<HashMap<String,Object>>();
		// Each row carries name, icon and state; row 0 is Alipay and row 1 is WeChat, and the
		// click handler and startPay depend on that order.
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("name", "支付宝");
		map.put("icon", R.drawable.icon_alipay);
		map.put("state", true);
		data.add(map);
		
		HashMap<String, Object> map1=new HashMap<String, Object>();
		map1.put("name", "微信");
		map1.put("icon", R.drawable.icon_wx_pay);
		map1.put("state", false);
		data.add(map1);
		
		ba=new BaseAdapter_Pay_New(PayActivity1.this,data);
		lv.setAdapter(ba);
		// Preselects Alipay, so getCheckedItemPosition returns 0 unless the user picks another
		// row.
		lv.setItemChecked(0, true);
		// The WeChat outcome arrives as this broadcast action rather than as a return value;
		// onDestroy unregisters the receiver.
		receiver=new PayReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.jalsalio.weixin.pay");
		registerReceiver(receiver, filter);
		
		
		tv_total=(TextView)findViewById(R.id.tv_total);
		tv_pay=(TextView)findViewById(R.id.tv_pay);
		tv_balance=(TextView)findViewById(R.id.tv_balance);
		
		
		// Asynchronous; amounts and views are filled only when the response comes back.
		submitOrder();//提交订单
		
		
		
		bt=(Button)findViewById(R.id.button1);
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// tv_pay gets text only after the order response parsed, so empty text means the
				// amounts are unknown, and the activity closes rather than paying with zero
				// amounts.
				if(TextUtils.isEmpty(tv_pay.getText())){
					Toast.makeText(PayActivity1.this, "数据获取失败，请重新获取！", Toast.LENGTH_SHORT).show();
					finish();
				}
				else{
					// A third-party amount of 0 or less means the balance covers everything, so no
					// payment method is needed. For example, a total of 50 with 50 from the
					// balance goes straight to registration and then paySuccess.
					if(MathUtil.compare(thirdPartyMoney, Double.parseDouble("0"))<=0){//该判断表示第三方支付金额为0;
						submitEventRegistration();//报名,根据返回结果是否成功，决定是否要通知后台操作余额
					}
					else{
						// -1 means no row is checked.
						int position=lv.getCheckedItemPosition();
						if(position==-1){
							Toast.makeText(PayActivity1.this, "请选择支付方式！", Toast.LENGTH_SHORT).show();
						}
						else{
							if(position==0){//支付宝
								submitEventRegistration();//报名,根据返回结果是否成功，决定是否要通知后台操作余额
							}
							else if(position==1){//微信
								// Both WeChat checks run before registration, so no registration
								// is submitted for a payment that cannot start.
								if(!api.isWXAppInstalled()){
									Toast.makeText(PayActivity1.this,"微信未安装，无法支付！", Toast.LENGTH_SHORT).show();
								}
								else if(!api.isWXAppSupportAPI()){
									Toast.makeText(PayActivity1.this,"当前版本不支持支付功能", Toast.LENGTH_SHORT).show();
								}
								else{
									submitEventRegistration();//报名,根据返回结果是否成功，决定是否要通知后台操作余额
								}
							}
						}
					}
				}
			}
		});
		
	}
	
	/**
	 * 提交订单
	 */
	private void submitOrder(){
		RequestParams params=new RequestParams();
		JSONObject obj=new JSONObject();
		// Same tradeNo the payment tasks use later.
		obj.put("phTradeNo", tradeNo);
		obj.put("productDesc", productDesc);
		// Only the Intent's price string is sent; the server decides the balance and third-party
		// split.
		obj.put("realMoney", price);
		
		
		
		JSONObject user=new JSONObject();
		user.put("id", MyPreferences.getUserId(getApplicationContext())+"");
		obj.put("user", user);
		
		JSONObject shippingAddress=new JSONObject();
		shippingAddress.put("name", name);;
		shippingAddress.put("mobile", phone);
		shippingAddress.put("address", address);
		obj.put("shippingAddress", shippingAddress);
		
		obj.put("orderType", orderType);
		
		String orderStr=obj.toJSONString();
		// The whole order travels as one JSON string in the orderStr query parameter.
		params.addQueryStringParameter("orderStr", orderStr);
		params.addQueryStringParameter("productName", productName);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl("orderService/add_order_info"), params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("tag", "上传商品订单到服务器sucess");
				if(!TextUtils.isEmpty(responseInfo.result)){
					
					JSONObject obj=JSON.parseObject(responseInfo.result);
					// A missing result object leaves the amounts at 0 and tv_pay empty, so a later
					// button tap closes the activity.
					if(obj==null||obj.getJSONObject("result")==null) return;
					realMoney=obj.getJSONObject("result").getDoubleValue("realMoney");
					balancePayMoney=obj.getJSONObject("result").getDoubleValue("balancePayMoney");
					thirdPartyMoney=obj.getJSONObject("result").getDoubleValue("thirdPartyMoney");
					// Doubles are shown by string concatenation, e.g. 12.5 becomes "12.5" and 10
					// becomes "10.0".
					tv_total.setText(obj.getJSONObject("result").getDoubleValue("realMoney")+"");
					tv_balance.setText(obj.getJSONObject("result").getDoubleValue("balancePayMoney")+"");
					tv_pay.setText(obj.getJSONObject("result").getDoubleValue("thirdPartyMoney")+"");
					tradeId=obj.getJSONObject("result").getIntValue("id");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("tag", "上传商品订单到服务器false");
			}
		});
		
	}

	
	public class queryOrder extends AsyncTask<String, Integer, Boolean>{

		/**
		 * Asks the server for the trade status by tradeId. Only SUCCESS or TRADE_SUCCESS count as
		 * paid, and any exception, including a missing result object, yields false. The execute
		 * argument is not read.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			try{
				String res=HttpUtil.getInstance().queryOrder(tradeId);
				JSONObject obj=JSONObject.parseObject(res);
				if(obj.getJSONObject("result").getString("tradeStatus").equals("SUCCESS")||obj.getJSONObject("result").getString("tradeStatus").equals("TRADE_SUCCESS")){
					return true;
				}
				else
					return false;
				
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			// On false nothing is shown and the activity stays open.
			if(result){//后台查询订单状态得知订单已支付成功，则通知后台进行用户平华币的余额操作
				Log.d("tag", "后台查询订单状态sucess");
				Toast.makeText(PayActivity1.this, "支付成功", Toast.LENGTH_SHORT).show();
				deductBalancePayMoney();
			}
		}
	}
	
	/**
	 * 手动通知后台操作余额
	 */
	public void deductBalancePayMoney(){
		// Sends tradeNo and the registration id. Any non-empty reply is treated as success: it
		// sets RESULT_OK with isPaySuccess true and finishes. A failure only logs, leaving the
		// user on the page.
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("tradeNo", tradeNo);
		params.addQueryStringParameter("id", id+"");
		httpUtils.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl("eventRegistrationServices/paySuccess"), params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("tag", "手动通知后台操作余额sucess");
				if(!TextUtils.isEmpty(responseInfo.result)){
					JSON.parseObject(responseInfo.result);
					
					Intent intent=new Intent();
					isPaySuccess=true;
					intent.putExtra("isPaySuccess", isPaySuccess);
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
	
	private void startPay(){
		// Called only after registration has succeeded. A row other than 0 is treated as WeChat.
		if(MathUtil.compare(thirdPartyMoney, Double.parseDouble("0"))<=0) deductBalancePayMoney();
		else if(lv.getCheckedItemPosition()==0) new pay_ali().execute();
		else new pay_weixin().execute();
	}
	
	private void submitEventRegistration(){
		// The flag is set in the registration success callback below.
		if(isBaomingSucess){//已报名则直接支付
			startPay();
			return;
		}
		RequestParams params=new RequestParams();
		JSONObject obj=new JSONObject();
		obj.put("name", name);
		obj.put("mobile", phone);
		obj.put("num", num);
		obj.put("eventId", eventId);
		obj.put("tradeNo", AlipayUtil.getOutTradeNo());
		obj.put("userId", MyPreferences.getUserId(getApplicationContext())+"");
		
		String eventRegistrationStr=obj.toJSONString();
		params.addQueryStringParameter("eventRegistrationStr", eventRegistrationStr);
		httpUtils.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl("eventRegistrationServices/submitEventRegistration"), params, new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("tag", "报名sucess");
				if(!TextUtils.isEmpty(responseInfo.result)){
					JSONObject obj=JSON.parseObject(responseInfo.result);
					Log.d("tag", "obj:"+obj);
					// A null reply, success false or a missing result all count as failure; the
					// flag stays false, so the next tap registers again.
					if(obj==null||!obj.getBooleanValue("success")||obj.getJSONObject("result")==null){
						Toast.makeText(PayActivity1.this, "报名失败！！", Toast.LENGTH_SHORT).show();
						return;
					}
					id=obj.getJSONObject("result").getIntValue("id");
					isBaomingSucess=true;
					Toast.makeText(PayActivity1.this, "报名成功！！", Toast.LENGTH_SHORT).show();
					// 报名成功后再支付：余额足够时通知后台操作余额，否则按选中的方式支付
					startPay();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("tag", "报名false");
				Toast.makeText(PayActivity1.this, "报名失败！！", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	/**
     * 支付宝异步任务
     */
    public class pay_ali extends AsyncTask<Void, Integer, Boolean>{
    	private String orderInfo;
    	private String res;
		@Override
		protected Boolean doInBackground(Void... params) {
			try{
				// Alipay is charged only the third-party part; e.g. a total of 50 with 30 from the
				// balance gives the string "20.0".
				orderInfo=AlipayUtil.getOrderInfo(productName, productDetail, thirdPartyMoney+"", tradeNo);
	        	String sign=AlipayUtil.sign(orderInfo);
	        	try{
	        		// The signature is URL-encoded before insertion; if UTF-8 were unsupported the
	        		// raw signature would be used.
	        		sign=URLEncoder.encode(sign,"UTF-8");
	        	}
	        	catch(UnsupportedEncodingException e){
	        		e.printStackTrace();
	        	}
	        	// Builds orderInfo&sign="…"& followed by the sign-type pair.
	        	final String payInfo=orderInfo+"&sign=\""+sign+"\"&"+AlipayUtil.getSignType();
	        	PayTask alipay=new PayTask(PayActivity1.this);
	        	// PayTask.pay blocks until the Alipay flow ends, which is why it runs in
	        	// doInBackground.
	        	res=alipay.pay(payInfo);
	        	return true;
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			
			// false only when an exception was thrown; then nothing is shown.
			if(result){
				PayResult pay=new PayResult(res);
				pay.getResult();
				String resultStatus=pay.getResultStatus();
				
				//判定资金是否收到
				if(TextUtils.equals(resultStatus, "9000")){
					Toast.makeText(PayActivity1.this, "支付成功", Toast.LENGTH_SHORT).show();
					deductBalancePayMoney();
				}
				else if(TextUtils.equals(resultStatus, "8000")){
					Toast.makeText(PayActivity1.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					new queryOrder().execute("alipay");
				}
				else{
					Toast.makeText(PayActivity1.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
    }
    
    /**
     * 微信任务
     */
    public class pay_weixin extends AsyncTask<Void, Integer, JSONObject>{
    	private String res;
    	private ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is dismissed in the finally block of onPostExecute on every path.
			pd=CreateDialog.progressdialog(PayActivity1.this, "获取订单中...");
		}
		
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			try{
				// The server prepares the WeChat prepay order for this tradeNo; an exception or
				// unparsable reply yields null.
				res=HttpUtil.getInstance().unifiedOrder(tradeNo, productName);
				return JSONObject.parseObject(res);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(JSONObject result){
			super.onPostExecute(result);
			try{
				if(result!=null){
					// On success the result object's fields are copied into PayReq; otherwise the
					// server's message is shown.
					boolean isSuccess=result.getBooleanValue("success");
        			if(isSuccess==true){
        				JSONObject json=result.getJSONObject("result");
        				PayReq req=new PayReq();
        				req.appId=json.getString("appid");
    					req.partnerId=json.getString("partnerid");
    					req.prepayId=json.getString("prepayid");
    					req.nonceStr=json.getString("noncestr");
    					req.timeStamp=json.getString("timestamp");
    					req.packageValue=json.getString("package");
    					req.sign=json.getString("paysign");
    					req.extData="app data";
    					// Hands control to the WeChat app; the outcome comes back through the
    					// com.jalsalio.weixin.pay broadcast.
    					api.sendReq(req);
    					
        			}
        			else{
        				String message=result.getString("message");
        				Toast.makeText(PayActivity1.this, message, Toast.LENGTH_SHORT).show();
        			}
				}
				else{
					Toast.makeText(PayActivity1.this, "发起微信支付请求失败，请重新提交支付！", Toast.LENGTH_SHORT).show();
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally{
				pd.dismiss();
			}
		}
    }
	
	@Override
	public void onResume()
   {
       super.onResume();
       // Pairs with the onPause call for the analytics session.
       MobclickAgent.onResume(this);
   }	
	public void onPause()
   {
       super.onPause();
       MobclickAgent.onPause(this);
   }
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}
	
	public class PayReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.jalsalio.weixin.pay")){
				// The toast appears on any receipt of the action; queryOrder still checks the
				// server before paySuccess is called.
				Toast.makeText(PayActivity1.this, "支付成功", Toast.LENGTH_SHORT).show();
				new queryOrder().execute("weixinpay");
			}
		}
		
	}
	
	public class closeOrder extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		
	}
}
