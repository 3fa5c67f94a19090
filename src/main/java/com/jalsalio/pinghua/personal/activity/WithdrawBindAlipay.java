/*
 * Shows a screen where the user binds a payout account and confirms a withdrawal. The account and
 * real name are prefilled from preferences, where they are stored as "account,realName". A tap on
 * the bind button first runs pay_passward_check to verify the payment password in the background.
 * Only a true password result calls bindAlipay, which posts the withdrawal with the amount passed
 * in by the launching Intent. On server success it saves the pair back to preferences, returns
 * RESULT_OK and finishes.
 */
package com.jalsalio.pinghua.personal.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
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
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.MyPreferences;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 绑定支付宝界面
 */
public class WithdrawBindAlipay extends Activity implements View.OnClickListener{
	private EditText et_alipay_account, et_alipay_realname;
	private EditText et_alipay_pay_passward;
	private Button bt_bind_alipay;
	/**
	 * Amount string from the "withdrawNum" Intent extra; it is sent as given, with no parsing or
	 * range check here, and is null when the extra is absent.
	 */
	private String withdrawNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_withdraw_bind_alipay);
		
		((TextView)findViewById(R.id.tv_title)).setText("绑定支付宝");
		et_alipay_account = (EditText)findViewById(R.id.et_alipay_account);
		et_alipay_realname = (EditText)findViewById(R.id.et_alipay_realname);
		et_alipay_pay_passward=(EditText)findViewById(R.id.et_alipay_pay_passward);
		bt_bind_alipay = (Button)findViewById(R.id.bt_bind_alipay);
		bt_bind_alipay.setOnClickListener(this);
		
		ImageButton ib_back = (ImageButton)findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(this);
		
		withdrawNum = getIntent().getStringExtra("withdrawNum");
		init();
	}
	
	public void init(){
		String alipayAccount = MyPreferences.getAlipayAccount(this);
		if(!TextUtils.isEmpty(alipayAccount) && alipayAccount.split(",").length >= 2){
			String[] alipayAccountAry = alipayAccount.split(",");
			et_alipay_account.setText(alipayAccountAry[0]);
			et_alipay_realname.setText(alipayAccountAry[1]);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.bt_bind_alipay:
			// Binding never starts from here directly; the password check must succeed first.
			new pay_passward_check().execute();
			break;
		default:
			break;
		}
	}
	/**
	 * 绑定支付宝
	 */
	public void bindAlipay(){
		final String account = et_alipay_account.getText().toString();
		final String realName = et_alipay_realname.getText().toString();
		// Validation stops here before any network call; the password field is not checked here
		// because pay_passward_check has already used it.
		if(TextUtils.isEmpty(account) || TextUtils.isEmpty(realName)){
			Toast.makeText(this, "阿里账号、 姓名不能为空!!", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		// Concatenating with "" turns the stored user id into the string the request body needs.
		params.addBodyParameter("userId", MyPreferences.getUserId(this) + "");
		params.addBodyParameter("amount", withdrawNum);
		params.addBodyParameter("productDesc", "用户阿里提现: " + withdrawNum + "元");
		// Joined with a comma in the same format that init splits and that the success callback
		// saves.
		params.addBodyParameter("alipayAccount", new StringBuilder(account).append(",").append(realName).toString());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, 
				HttpUtil.getInstance().getServiceFullUrl("ailpayService/transfers"), 
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Only a toast is shown; the screen stays open so the user can retry.
						Toast.makeText(WithdrawBindAlipay.this, "提现失败, 请确认账户及提现金额是否正确。", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						// An empty body, or "success" false, shows nothing and leaves the screen
						// open.
						if(!TextUtils.isEmpty(result.result)){
							JSONObject jsonResult = JSON.parseObject(result.result);
							if(jsonResult.getBoolean("success")){
								MyPreferences.setAlipayAccount(WithdrawBindAlipay.this, new StringBuilder(account).append(",").append(realName).toString());
								Toast.makeText(WithdrawBindAlipay.this, "提现操作成功, 请耐心等待我们的人工处理", Toast.LENGTH_SHORT).show();
								// RESULT_OK tells the calling screen that the withdrawal was
								// submitted.
								setResult(Activity.RESULT_OK);
								finish();
							}
						}
					}
		});
	}
	/*
	 * 验证支付密码是否正确
	 */
	public class pay_passward_check extends AsyncTask<Void, Integer , JSONObject>{
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, so it covers the whole check.
		 */
		ProgressDialog pd;
		private JSONObject retObj;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=CreateDialog.progressdialog(WithdrawBindAlipay.this, "正在提交数据，请稍后……");
			pd.show();
		}
		@Override
		protected JSONObject doInBackground(Void... para) {
				try {
					String userName=MyPreferences.getUserName(WithdrawBindAlipay.this);
					String userPassword=et_alipay_pay_passward.getText().toString();
					
					String res=HttpUtil.getInstance().pay_passward_check(userName,userPassword);
					retObj=JSON.parseObject(res);
					Log.d("tag","检验支付密码是否正确之字段："+ retObj);
					Log.e("LogOut res", res);
				} catch (Exception e) {
					e.printStackTrace();
				return null;
			}
			return retObj;
			}
		@Override
		protected void onPostExecute(JSONObject result) {

			super.onPostExecute(result);
			pd.dismiss();
			if(result==null){
				Toast.makeText(WithdrawBindAlipay.this, R.string.unknowen_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// getBooleanValue yields false for a missing key, so a reply without "success" shows
			// the server's "message".
			boolean success=result.getBooleanValue("success");
			if(success){
				// "success" only says the request was handled; "result" carries whether the
				// password matched.
				boolean res=result.getBooleanValue("result");
				if(res){//支付密码输入正确
					bindAlipay();
				}else{//密码错误
					Toast.makeText(WithdrawBindAlipay.this, "密码错误，请重新输入", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(WithdrawBindAlipay.this, result.getString("message"), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
