/*
 * Shows a student's income figures (points, recharge total, balance) and lets the user recharge,
 * withdraw or invite friends. onCreate shows a loading dialog and calls init. init POSTs the
 * stored user id to student_income_center and, when the success flag is true, fills the views from
 * the "result" object; the dialog is dismissed in both callbacks. The recharge and withdrawal
 * screens are opened for a result, and returning from either calls init again so the figures
 * reload. A withdrawal first runs payment_passward_exist1 to choose between the password screen
 * and the withdrawal screen.
 */
package com.jalsalio.pinghua.personal.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.Personal_Password;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.MyPreferences;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 我的收益
 *
 */
public class Personal_Integral extends Activity implements View.OnClickListener{

	TextView tvTitle;
	TextView tv_reply_count;
	TextView tv_total_point;
	TextView tv_percent;
	TextView tv_total_recharge;
	TextView tv_user_balance;
	TextView tv_cur_point;
	TextView tv_friend_count;
	TextView tv_withdraw_num;
	
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_integral);
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("我的收益");
		
		tv_reply_count = (TextView) findViewById(R.id.tv_reply_count);
		tv_total_point = (TextView) findViewById(R.id.tv_total_point);
		tv_percent = (TextView) findViewById(R.id.tv_percent);
		tv_user_balance = (TextView) findViewById(R.id.tv_user_balance);
		tv_total_recharge = (TextView) findViewById(R.id.tv_total_recharge);
		tv_cur_point = (TextView) findViewById(R.id.tv_cur_point);
		tv_friend_count = (TextView) findViewById(R.id.tv_friend_count);
		tv_withdraw_num = (TextView) findViewById(R.id.tv_withdraw_num);
		
		Button btn_invite = (Button) findViewById(R.id.btn_invite);
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		Button btn_recharge = (Button) findViewById(R.id.btn_recharge);
		Button btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
		
		ib_back.setVisibility(View.VISIBLE);
		btn_recharge.setOnClickListener(this);
		btn_withdraw.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		btn_invite.setOnClickListener(this);
		
		
		// Shown only here, so a reload from onActivityResult runs with no dialog; the extra
		// dismiss in the callbacks then does nothing.
		pd = CreateDialog.progressdialog(this, "正在加载，请稍后...");
		pd.show();
		
		init();
	}
	
	public void init(){

		final RequestParams params = new RequestParams();
		params.addBodyParameter("userId", MyPreferences.getUserId(this) + "");
		
		HttpUtils util = new HttpUtils();
		util.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl("userService/student_income_center"), params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error,String msg) {
				Toast.makeText(Personal_Integral.this, msg, Toast.LENGTH_SHORT).show();
				pd.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// An empty body skips every update but still reaches the dismiss below; a body
				// whose success flag is false also leaves the views as they were.
				if (!TextUtils.isEmpty(info.result)) {
					JSONObject b = JSON.parseObject(info.result);
					boolean success = b.getBoolean("success");
					if (success) {
						JSONObject result = b.getJSONObject("result");
						
						String replyCount = result.getString("replyCount");
						tv_reply_count.setText("您在评画累计点评 " + replyCount + " 条");
						
						String totalPoint = result.getString("totalPoint");
						tv_total_point.setText(totalPoint);
						
						String percent = result.getString("percent");
						tv_percent.setText("您已经打败了评画" + percent + "%的老师");
						
						String totalRecharge = result.getString("totalRecharge");
						tv_total_recharge.setText(totalRecharge);
						
						String balance = result.getString("balance");
						tv_user_balance.setText(balance);
						
						String point = result.getString("point");
						tv_cur_point.setText(point);
						
						String friendCount = result.getString("friendCount");
						// Unlike the other counts, the friend count gets a label prefix here.
						tv_friend_count.setText("好友人数:" + friendCount);
						
						// Reuses the balance field shown in tv_user_balance, with a yuan suffix.
						tv_withdraw_num.setText("可提现: " + result.getString("balance") + " 元");
					}
				}
				pd.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_invite:
			goActivity(Personal_Share.class);
			break;
		case R.id.btn_withdraw:
			new payment_passward_exist1().execute();
			break;
		case R.id.btn_recharge:
			// Request code 2 marks the recharge screen, so onActivityResult reloads the figures
			// when it returns, whatever the result code.
			startActivityForResult(new Intent(this,PersonalRecharge.class),2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1||requestCode==2){//第一个1表示提现，第二个2是充值
			init();
		}
	}
	
	public void goActivity(Class<?> o){
		startActivity(new Intent(this,o));
	}
	
	
	/**
	 * Calls payment_exist off the UI thread and routes on the JSON flags: the password screen, the
	 * withdrawal screen, or a toast with the server's message.
	 */
	public class payment_passward_exist1 extends AsyncTask<Void, Integer, JSONObject>
	{
		/**
		 * Separate from the activity's pd; it covers only this check and is dismissed in
		 * onPostExecute.
		 */
		ProgressDialog pd;
		private JSONObject retObj;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = CreateDialog.progressdialog(Personal_Integral.this, "正在提交数据，请稍后……");
			pd.show();
	    }

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				String userId = MyPreferences.getUserId(getApplicationContext()) + "";
				String res = HttpUtil.getInstance().payment_exist(userId);
				retObj = JSON.parseObject(res);
				
				// A response that fails to parse throws before this line and lands in the catch,
				// which returns null.
				Log.d("tag", "检验是否存在提现密码之字段：" + retObj);
				
				Log.e("LogOut res", res);
				return retObj;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
	    }

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result == null) {
				Toast.makeText(Personal_Integral.this, R.string.unknowen_error, Toast.LENGTH_SHORT).show();
			} else {
				// getBooleanValue treats a missing key as false, so an absent "success" shows the
				// server message and an absent "result" leads to PersonalWithdraw.
				if (result.getBooleanValue("success")) {
					
					if(result.getBooleanValue("result")){//显示 -> 设置提现密码
						Intent intent = new Intent();
						intent.setClass(Personal_Integral.this, Personal_Password.class);
						intent.putExtra("flag", 1);//提现密码
						intent.putExtra("from", 2);//总收益
						startActivity(intent);
					}else{//显示 -> 设置用户账号
						// Started with code 1, so its return triggers init and the balance
						// reloads.
						startActivityForResult(new Intent(Personal_Integral.this,PersonalWithdraw.class),1);
					}
				}else{
					Toast.makeText(Personal_Integral.this, result.getString("message"), Toast.LENGTH_SHORT).show();
				}
			}
	    }
	}

}
