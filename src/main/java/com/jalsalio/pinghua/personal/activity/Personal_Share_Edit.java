/*
 * Edits the promotion name and description for the current user. Defaults arrive as intent extras
 * from Personal_Share and prefill the two fields. Save requires both fields to be non-empty. It
 * then posts them as one JSON string to the modify service and closes the screen on a successful
 * reply with a result. The calling screen reloads whenever this one returns.
 */
package com.jalsalio.pinghua.personal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class Personal_Share_Edit extends Activity implements View.OnClickListener {
	
	private TextView tv_title;
	private EditText et_nickname;
	private EditText et_detail;
	private Button btn_save;
	
	// 个人推广信息
	private Integer userId;
	private String nickName;
	private String detail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_card_edit);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		et_detail = (EditText) findViewById(R.id.et_desc);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		btn_save = (Button) findViewById(R.id.btn_save);
		
		ib_back.setVisibility(View.VISIBLE);
		
		tv_title.setText("编辑名片");
		btn_save.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		
		/*
		 * 从intent中获取页面默认值
		 */
		Bundle promotionInfo = getIntent().getExtras();
		// Bundle.getInt yields 0 when the "userId" extra is absent.
		userId = promotionInfo.getInt("userId");
		nickName = promotionInfo.getString("name");
		detail = promotionInfo.getString("detail");
		// Must run after the three fields are read, since it copies them into the inputs.
		init();
	}
	
	/**
	 * 监听事件处理，根据不同情况进行不同的处理操作。
	 * 返回按钮
	 * 保存按钮
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;
			case R.id.btn_save:
				editData();
				break;
		}
	}
	
	/**
	 * 初始化方法，提供名片的默认值
	 * 默认值来自于Personal_Share初始化设置，经由intent传递。
	 */
	public void init() {
		// 昵称
		if (!TextUtils.isEmpty(nickName)) {
			// Empty or null values leave the input as the layout defines it.
			et_nickname.setText(nickName);
		}
		// 详情
		if (!TextUtils.isEmpty(detail)) {
			et_detail.setText(detail);
		}
	}
	
	/**
	 * 编辑个人推广信息
	 */
	public void editData() {
		nickName = et_nickname.getText().toString();
		detail = et_detail.getText().toString();
		
		// TextUtils.isEmpty tests only null or zero length, so whitespace-only text passes.
		if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(detail)) {
			RequestParams params = new RequestParams();
			
			JSONObject promotionJson = new JSONObject();
			// The id is sent as text, e.g. 42 becomes "42".
			promotionJson.put("userId", userId+"");
			promotionJson.put("name", nickName);
			promotionJson.put("detail", detail);
			
			// All three values travel in the single form field "promotionStr".
			params.addBodyParameter("promotionStr", promotionJson.toJSONString());
			
			new HttpUtils().send(HttpRequest.HttpMethod.POST,
					HttpUtil.getInstance().getServiceFullUrl("promotionServices/modify"), params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(Personal_Share_Edit.this, arg1, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> info) {
							if (!TextUtils.isEmpty(info.result)) {
								JSONObject data = JSON.parseObject(info.result);
								if (data.getBoolean("success")) {
									JSONObject result = data.getJSONObject("result");
									// A successful flag with a null result shows nothing and keeps
									// the screen open.
									if (result != null) {
										Toast.makeText(Personal_Share_Edit.this, "成功编辑推广信息!!", Toast.LENGTH_SHORT)
												.show();
										// No result is set, so the caller receives RESULT_CANCELED
										// and still reloads its data.
										finish();
									}
								}
							}
						}
					});
		}
		else {
			// Nothing is sent when either field is empty.
			Toast.makeText(this, "推广昵称、推广描述信息不能为空!!", Toast.LENGTH_SHORT).show();
		}
	}
}
