/*
 * Lets the user enter a top-up amount and pick one of two payment options, then passes both to
 * RechargeOrderConfirm through startActivityForResult. On creation the screen shows the balance
 * stored in MyPreferences. When the confirmation screen returns RESULT_OK, the balance is fetched
 * again from userService/query_user_content, shown on screen, saved to MyPreferences, and the
 * activity finishes. Any other result is only logged.
 */
package com.jalsalio.pinghua.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.BaseAdapter_Pay_New;
import com.jalsalio.pinghua.util.MathUtil;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.MyListView;
import com.jalsalio.pinghua.wxapi.RechargeOrderConfirm;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonalRecharge extends Activity implements View.OnClickListener {
	private static final String TAG = "PersonalRecharge";
	/**
	 * Request code that links the confirmation screen's result to the matching branch in
	 * onActivityResult.
	 */
	private static final int RECHARGE_PAY_RESULT = 1;

	private BaseAdapter_Pay_New ba;
	private MyListView lv_recharge_type_select;
	/**
	 * One map per payment option, holding its label, icon and a state flag. The list order sets
	 * the index later used as rechargeType.
	 */
	private ArrayList<HashMap<String, Object>> rechargeTypeSelectData;
	private int rechargeType;
	
	private TextView tv_balance;
	private Float afterWithBalance;
	private EditText et_recharge_num;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_recharge);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		rechargeTypeSelectData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", "支付宝");
		map.put("icon", R.drawable.icon_alipay);
		map.put("state", true);
		rechargeTypeSelectData.add(map);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("name", "微信");
		map1.put("icon", R.drawable.icon_wx_pay);
		map1.put("state", false);
		rechargeTypeSelectData.add(map1);
		lv_recharge_type_select = (MyListView) findViewById(R.id.lv_recharge_type_select);
		ba = new BaseAdapter_Pay_New(PersonalRecharge.this,
				rechargeTypeSelectData);
		lv_recharge_type_select.setAdapter(ba);
		// Pre-checks the first option so a choice already exists before the user touches the list.
		lv_recharge_type_select.setItemChecked(0, true);
		
		// 显示用户当前余额
		tv_balance = (TextView)findViewById(R.id.tv_balance);
		et_recharge_num = (EditText)findViewById(R.id.et_recharge_num);
		tv_balance.setText(MyPreferences.getUserBalance(PersonalRecharge.this)+"");
		
		Button recharge = (Button)findViewById(R.id.btn_recharge);		
		tvTitle.setText("充值");
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(this);
		recharge.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_recharge:
			// The checked row index becomes the payment type: 0 for the first option, 1 for the
			// second, and -1 when no row is checked.
			rechargeType = lv_recharge_type_select.getCheckedItemPosition();

			if (rechargeType == -1) {
				Toast.makeText(PersonalRecharge.this, "请选择支付方式！",
						Toast.LENGTH_SHORT).show();
			} else {
				confirmOrder(rechargeType);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 确认订单
	 */
	public void confirmOrder(int rechargeType) {
		String rechargeNumStr = et_recharge_num.getText().toString();

		if (TextUtils.isEmpty(rechargeNumStr)) {
			Toast.makeText(this, "充值金额不能为空!!", Toast.LENGTH_SHORT).show();
		} else {
			
			// Input that is not a number is rejected with a message, as the empty string is
			// above.
			Double rechargeNum;
			try {
				rechargeNum = Double.parseDouble(rechargeNumStr);
			} catch (NumberFormatException e) {
				Toast.makeText(this, "充值金额格式不正确!!", Toast.LENGTH_SHORT).show();
				return;
			}
			// Amounts that MathUtil.compare reports as below 0.01, such as 0.005, are refused with
			// a toast, and no screen is started.
			Double minNum = Double.parseDouble("0.01");
			// 充值金额
			if (MathUtil.compare(rechargeNum, minNum) < 0) {
				Toast.makeText(PersonalRecharge.this, "当前充值金额小于0.01",
						Toast.LENGTH_SHORT).show();				
			} else {
			
				Intent intent = new Intent(this, RechargeOrderConfirm.class);
				// The amount is sent as a Double extra and the type as an int extra, under the
				// keys rechargeMoney and rechargeType, for the confirmation screen to read.
				intent.putExtra("rechargeMoney", rechargeNum);
				intent.putExtra("rechargeType", rechargeType);
	
				startActivityForResult(intent, RECHARGE_PAY_RESULT);	
			}
		}

	}

	// 支付结果
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case RECHARGE_PAY_RESULT:
				if (resultCode == Activity.RESULT_OK) {
					// 刷新余额
					afterRechargeUserBalance();
					finish();
				} else {
					Log.d(TAG, "weixin recharge failed !!");
				}
			break;
		default:
			break;
		}
	} 
	
	/**
	 * 充值成功后更新用户余额
	 * 
	 */
	public void afterRechargeUserBalance() {
		// Posts the stored user id as text. Only a non-empty reply whose success flag is true
		// changes anything; a failed request just shows a toast.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId",
				MyPreferences.getUserId(this) + "");
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, 
				HttpUtil.getInstance().getServiceFullUrl("userService/query_user_content"),
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(PersonalRecharge.this, "刷新用户余额信息失败！！", Toast.LENGTH_SHORT).show();						
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!TextUtils.isEmpty(responseInfo.result)) {
							JSONObject data = JSON.parseObject(responseInfo.result);
							if (data.getBoolean("success")) {
								JSONObject result = data
										.getJSONObject("result");
								// The balance is read as a Float, then shown and saved, so later
								// screens that read MyPreferences see the new value.
								afterWithBalance = result.getFloat("balance");
								tv_balance.setText(afterWithBalance+"");
								MyPreferences.setUserBalance(PersonalRecharge.this, afterWithBalance);
								PersonalRecharge.this.finish();
							}
						}
					}
				});
	}
}
