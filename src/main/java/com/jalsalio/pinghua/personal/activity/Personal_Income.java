/*
 * Shows an expert's review income and lets the user withdraw, invite friends or go back to
 * reviewing. onCreate shows a loading dialog and calls init. init POSTs the stored user id to the
 * expert_income_center service and, on success, fills the views from the "result" object and
 * queues the comparison ticker. The ticker is compareExpertRunnable, which runs on a private
 * HandlerThread and loops while isScrollViewRunning is true, posting each scroll step back to the
 * ScrollView. onResume sets that flag before posting the ticker, and onStop clears it to end the
 * loop. A withdrawal first asks the server through payment_passward_exist, then opens one of two
 * screens.
 */
package com.jalsalio.pinghua.personal.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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

public class Personal_Income extends Activity implements View.OnClickListener{

	private static final String TAG = "Personal_Income";

	private TextView tvTitle;

	private TextView tv_reply_count;

	private TextView tv_percent;

	private TextView tv_total_income;

	private TextView tv_user_balance;

	private TextView tv_reply_user_count;

	private TextView tv_friend_count;

	private TextView tv_money_of_topic_need_reply; 
	
	private LinearLayout ll_compare_expert;
	
	private ScrollView sv_compare_expert;
	
	private TextView tv_compare_expert;
	
	/**
	 * Read by the ticker loop on the background thread and set by onResume and onStop on the UI
	 * thread; once false, the loop returns after its current sleep.
	 */
	private boolean isScrollViewRunning;
	
	/**
	 * Last scroll offset the ticker saw; -1 marks that it just jumped back to the top, so the next
	 * tick cannot look like a stall.
	 */
	private int oriPositon = 0;
	
	/**
	 * Bound to the looper of the "compareExpert" HandlerThread, so runnables posted here run off
	 * the UI thread and may block in Thread.sleep.
	 */
	private Handler compareExpertHandler;
	
	private TextView tv_withdraw_num;
	
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_income);

		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("点评收益");
		
		tv_reply_count = (TextView) findViewById(R.id.tv_reply_count);
		tv_total_income = (TextView) findViewById(R.id.tv_total_income);
		tv_percent = (TextView) findViewById(R.id.tv_percent);
		tv_user_balance = (TextView) findViewById(R.id.tv_user_balance);
		tv_reply_user_count = (TextView) findViewById(R.id.tv_reply_user_count);
		tv_friend_count = (TextView) findViewById(R.id.tv_friend_count);
		tv_money_of_topic_need_reply = (TextView) findViewById(R.id.tv_money_of_topic_need_reply);
		tv_withdraw_num = (TextView) findViewById(R.id.tv_withdraw_num);
		
		ll_compare_expert = (LinearLayout) findViewById(R.id.ll_compare_expert);
		sv_compare_expert = (ScrollView) findViewById(R.id.sv_compare_expert);
		sv_compare_expert.setVerticalScrollBarEnabled(false);  
		sv_compare_expert.setHorizontalScrollBarEnabled(false); 
		tv_compare_expert = (TextView) findViewById(R.id.tv_compare_expert);

		Button btn_comment = (Button) findViewById(R.id.btn_comment);
		Button btn_invite = (Button) findViewById(R.id.btn_invite);

		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		Button btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
		
		ib_back.setVisibility(View.VISIBLE);
		btn_withdraw.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		btn_comment.setOnClickListener(this);
		btn_invite.setOnClickListener(this);
		
		HandlerThread compareExpertThread = new HandlerThread("compareExpert");   
		compareExpertThread.start();   
		compareExpertHandler = new Handler(compareExpertThread.getLooper());
		
		// init's callback dismisses this on failure and on success, including when the success
		// flag is false.
		pd = CreateDialog.progressdialog(this, "正在加载，请稍后...");
		pd.show();
		tv_compare_expert.setText("金牌点评名师李华《评画》累计点评14条，总排名第一，获得奖励手机一部"
				+ "您还差10条点评即可超越第一名获得奖励：iphone 6s一部");
		
		init();
		
	}
	
	public void init(){

		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", MyPreferences.getUserId(this) + "");
		
		HttpUtils util = new HttpUtils();
		util.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl("userService/expert_income_center"), params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(Personal_Income.this, msg, Toast.LENGTH_SHORT).show();
				pd.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				if (!TextUtils.isEmpty(info.result)) {
					JSONObject b = JSON.parseObject(info.result);
					boolean success = b.getBoolean("success");
					if (success) {
						JSONObject result = b.getJSONObject("result");
						String totalIncome = result.getString("totalIncome");
						tv_total_income.setText(totalIncome);

						String percent = result.getString("percent");
						tv_percent.setText("您已经打败了评画" + percent + "%的老师");
						
						String moneyOfTopicNeedToBeReply = result.getString("moneyOfTopicNeedToBeReply");
						tv_money_of_topic_need_reply.setText(moneyOfTopicNeedToBeReply);
						
						String balance = result.getString("balance");
						tv_user_balance.setText(balance);
						// The withdrawable line reuses the same balance field shown in
						// tv_user_balance, with a yuan suffix.
						tv_withdraw_num.setText("可提现: " + result.getString("balance") + "元");
						
						String replyCount = result.getString("replyCount");
						tv_reply_count.setText("您在评画累计点评 " + replyCount + "条");
						
						String friendCount = result.getString("friendCount");
						tv_friend_count.setText(friendCount);
						
						String replyUserCount = result.getString("replyUserCount");
						tv_reply_user_count.setText(replyUserCount);
						
						result.getString("minusCount");
						
						// Queues the ticker on the background looper; it only loops if onResume
						// has already set isScrollViewRunning.
						compareExpertHandler.post(compareExpertRunnable);
						
					}
				}
				pd.dismiss();
			}
		});
	}
	
	// Keeps scrolling the expert comparison text while the screen is visible
	private Runnable compareExpertRunnable = new Runnable(){  
        @Override  
        public void run() {
        	Log.d("tag", "线程：" + Thread.currentThread().getId());
        	while (isScrollViewRunning) {
        		Log.d("Personal_Income", "compare expert thread running!");
        		// The ScrollView must be read and scrolled on the UI thread, so this thread only
        		// posts one step and paces the steps 200 ms apart.
        		sv_compare_expert.post(new Runnable() {
        			@Override
        			public void run() {
        				int nowYPosition = sv_compare_expert.getScrollY();
        				// Equal offsets mean the last step moved nothing, i.e. the end was
        				// reached. At start the offset 0 equals oriPositon 0, so it jumps to the
        				// top and stores -1. The next tick reads 0, which differs from -1, so it
        				// scrolls and stores 0, and it keeps scrolling until the offset stops
        				// changing.
        				if (oriPositon == nowYPosition) {
        					// scrollTo takes (x, y), so this sets the vertical offset to 0 and
        					// restarts the text from the top.
        					sv_compare_expert.scrollTo(nowYPosition, 0);
        					oriPositon = -1;
        				}else {
        					sv_compare_expert.smoothScrollBy(10, 2);
        					oriPositon = nowYPosition;
        				}
        			}
        		});
        		try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        	}
        }  
    };  


	@Override
	protected void onResume() {
		super.onResume();
		// The flag must be true before posting, or the runnable would return at once.
		isScrollViewRunning = true;
		compareExpertHandler.post(compareExpertRunnable);
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the flag ends a running loop after its sleep; removeCallbacks only drops a run
		// that is still queued, not one already running.
		isScrollViewRunning = false;
		compareExpertHandler.removeCallbacks(compareExpertRunnable);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		compareExpertHandler.removeCallbacks(compareExpertRunnable);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_comment:
			sendBroadcast(new Intent("com.jalsalio.pinghua.colsebox"));
			finish();
			break;
		case R.id.btn_invite:
			goActivity(Personal_Share.class);
			break;
		case R.id.btn_withdraw:
			
			// A new task is made on each click, since an AsyncTask can run only once; the server's
			// answer decides which screen opens.
			new payment_passward_exist().execute();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only PersonalWithdraw is started with code 1, so returning from it reloads the figures
		// whatever the result code.
		if(requestCode==1){
			init();
		}
	}
	
	public void goActivity(Class<?> c){
		startActivity(new Intent(this,c));
	}
	
	/**
	 * Calls payment_exist off the UI thread and routes on the JSON flags. If success and result
	 * are both true, it opens Personal_Password with flag 1 and from 2. If success is true and
	 * result false, it opens PersonalWithdraw for request code 1. If success is false, it toasts
	 * the server's message.
	 */
	public class payment_passward_exist extends AsyncTask<Void, Integer, JSONObject>
	{
		
		/**
		 * This dialog shadows the activity's pd, so the task only dismisses its own dialog.
		 */
		ProgressDialog pd;
		private JSONObject retObj;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = CreateDialog.progressdialog(Personal_Income.this, "正在提交数据，请稍后……");
			pd.show();
	    }

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				String userId = MyPreferences.getUserId(getApplicationContext()) + "";
				String res = HttpUtil.getInstance().payment_exist(userId);
				retObj = JSON.parseObject(res);
				Log.e("LogOut res", res);
				return retObj;
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including network and parse errors, becomes null, which
				// onPostExecute shows as the generic unknown-error toast.
				return null;
			}
	    }

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Dismissed before branching, so every outcome, null included, clears the dialog.
			pd.dismiss();
			if (result == null) {
				Toast.makeText(Personal_Income.this, R.string.unknowen_error, Toast.LENGTH_SHORT).show();
			} else {
				// getBooleanValue treats a missing key as false, so an absent "success" takes the
				// message-toast branch.
				if (result.getBooleanValue("success")) {
					
					if(result.getBooleanValue("result")){//显示-> 设置提现密码
						Intent intent = new Intent();
						intent.setClass(Personal_Income.this, Personal_Password.class);
						intent.putExtra("flag", 1);//提现密码
						intent.putExtra("from", 2);//总收益
						startActivity(intent);
					}else{//显示 -> 设置用户账号
						startActivityForResult(new Intent(Personal_Income.this, PersonalWithdraw.class), 1);
					}
				}else{
					Toast.makeText(Personal_Income.this, result.getString("message"), Toast.LENGTH_SHORT).show();
				}
			}
	    }
	}

}
