/*
 * Shows the details of one work for sale, given by the "topicId" intent extra, and collects the
 * buyer's name, phone and address before starting PayActivity. onCreate wires up the views and
 * starts a background task that fetches the work info. When that task finishes, it fills in the
 * text fields and the price. The pay button stays refused until the price has arrived and all
 * three buyer fields are non-empty. It then passes the price, the buyer's details and fixed
 * product strings on to the payment screen.
 */
package com.jalsalio.pinghua.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.MediaManager;
import com.lidroid.xutils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

public class Buy_Detail extends Activity {
	private HttpUtils httpUtils = new HttpUtils();
	private TextView tv_author;
	private TextView tv_workName;
	private TextView tv_price;
	private TextView tv_workType;
	private TextView tv_material;
	private TextView tv_specifications;
	
	private EditText et_buyer;//用户姓名
	private EditText et_phone;//联系电话
	private EditText et_address;//配送地址
	private ImageButton ib_share;
	private Button bt_pay;
	
	/**
	 * The work id comes from the launching intent and is 0 when the extra is absent.
	 */
	private int topicId; 
	/**
	 * Stays null until onPostExecute stores the loaded price. The pay button's null check depends
	 * on this.
	 */
	private String price;
	private String name;
	private String phone;
	private String address;
	private String tradeNo;//订单号
	
	private String productName;
	private String productDetail;
	private String productDesc;
	
	public BaseAdapter_Forum_Detail ba;
	public int pageNumber;
	
	@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.buy_detail);        
	        topicId = getIntent().getIntExtra("topicId", 0);
	        tv_author= (TextView) findViewById(R.id.tv_author);    
	        tv_workName = (TextView) findViewById(R.id.tv_workName);    	        
	        tv_price= (TextView) findViewById(R.id.tv_price);       
	        tv_workType = (TextView) findViewById(R.id.tv_workType);    
	        tv_material = (TextView) findViewById(R.id.tv_material); 
	        tv_specifications = (TextView) findViewById(R.id.tv_specifications); 
	        et_buyer= (EditText) findViewById(R.id.et_buyer);
	        et_phone= (EditText) findViewById(R.id.et_phone);
	        et_address = (EditText) findViewById(R.id.et_address);
	        bt_pay = (Button) findViewById(R.id.bt_pay);
	        bt_pay.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// price is filled only once the background load finishes, so a tap before then
					// is refused.
					if(price == null){
						Toast.makeText(Buy_Detail.this, "作品信息尚未加载", Toast.LENGTH_SHORT).show();
						return;
					}
					// The buyer fields are read again here rather than from the name/phone/address
					// fields, so the payment screen always gets the text as it is at the moment of
					// the tap.
					if(checkOrder()){						
						Intent intent = new Intent(Buy_Detail.this, PayActivity.class);
						intent.putExtra("price", price);
						intent.putExtra("name", et_buyer.getText().toString());
						intent.putExtra("phone", et_phone.getText().toString());
						intent.putExtra("address", et_address.getText().toString());
						intent.putExtra("orderType", "5");
						intent.putExtra("productName", "用户购买画作");
						intent.putExtra("productDetail", "用户购买画作");
						intent.putExtra("productDesc", "用户购买画作");
						startActivity(intent);
					};
				}				
	        });
	        // 初始化
	        new init().execute();
	    }   

	 public void onBackBtnClick(View v) {
		  finish();
	 }
	 
	    /**
	     * 检查订单是否合法
	     * @return false表示不合法
	     */
	    private boolean checkOrder(){
	    	// The fields are checked in the order name, phone, address. Only the first empty field
	    	// gets a toast and focus. Text made only of spaces counts as filled, because only a
	    	// length of 0 is refused.
	    	if(et_buyer.getText().toString().length()==0){
	    		Toast.makeText(this, "用户姓名不能为空", Toast.LENGTH_SHORT).show();
	    		et_buyer.requestFocus();
	    	}else if(et_phone.getText().toString().length()==0){
	    		Toast.makeText(this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
	    		et_phone.requestFocus();
	    	}else if(et_address.getText().toString().length()==0){
	    		Toast.makeText(this, "配送地址不能为空", Toast.LENGTH_SHORT).show();
	    		et_address.requestFocus();
	    	}else{
	    		return true;
	    	}
	    	return false;
	    }
	    
	    private void controlKeyboardLayout(final View root, final View scrollToView) {
	        root.getViewTreeObserver().addOnGlobalLayoutListener(
	                new ViewTreeObserver.OnGlobalLayoutListener() {
	                    @Override
	                    public void onGlobalLayout() {
	                    	
	                    	int[] location=new int[2];
	                    	scrollToView.getLocationInWindow(location);

	                        int srollViewB = location[1] + scrollToView.getHeight();
	                    }
	                });
	    }
	    
		@Override
		protected void onPause() {
			super.onPause();
			// Umeng session tracking needs onPause and onResume to be called in matching pairs for
			// each activity.
			MobclickAgent.onPause(this);
			MediaManager.pause();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			MediaManager.resume();
			MobclickAgent.onResume(this);
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// MediaManager is released when the activity is destroyed, after being paused and
			// resumed alongside it.
			MediaManager.release();
		}

	 
		/**
		 * Runs the network request off the UI thread and updates the views on it.
		 */
		private class init extends AsyncTask<Void, Void, JSONObject> {
			
			@Override 
	        protected JSONObject doInBackground(Void... arg0) { 
				JSONObject jsonObject = null;	
				try{
					String res = HttpUtil.getInstance().sellWorkInfo(topicId);
					// If the response has no "result" key, this is null, and onPostExecute leaves
					// the screen unchanged.
					jsonObject = JSONObject.parseObject(res).getJSONObject("result");
				}catch(Exception ex){
					ex.printStackTrace();
					// After any failure an empty object is returned, so every field below is set
					// from null and price stays null. The pay button therefore keeps being
					// refused.
					jsonObject = new JSONObject();
				}
				
				return jsonObject;
			}      

			@Override 
	        protected void onPostExecute(JSONObject result) {  
				if(result!=null){
					Log.d("tag", "result:"+result);
					tv_author.setText(result.getString("author"));
					tv_workName.setText(result.getString("workName"));
					tv_price.setText("¥" + result.getString("price"));
					// Only the number is kept for the payment screen. The "¥" sign is added only
					// for display.
					price = result.getString("price");
					tv_workType.setText(result.getString("workType"));
					tv_material.setText(result.getString("material"));
					tv_specifications.setText(result.getString("specifications"));
				}
			}
			
		}
	    
	}
