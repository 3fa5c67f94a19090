/*
 * Lets the user name a live room, then asks the server to create a channel for the logged-in user.
 * On success it shows the returned room name and push URL in a dialog, and dismissing that dialog
 * closes the screen. The click handler checks the trimmed title before createChannel sends the
 * request, and a progress dialog covers the request until either callback dismisses it. Errors are
 * reported with a toast and leave the screen open, so the user can try again.
 */
package com.jalsalio.pinghua.live.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
 * 我要直播：输入标题，在服务器上创建自己的直播间(频道)，显示推流地址后关闭
 */
public class CreateLiveRoom extends Activity implements View.OnClickListener {
	private EditText et_room_name;
	/**
	 * Reassigned on each request; the callbacks dismiss the dialog that is current at that moment.
	 */
	private ProgressDialog pd;
	private HttpUtils httpUtils = new HttpUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_live_room);
		TextView tv = (TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title);
		tv.setText("我要直播");
		ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title).findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_room_name = (EditText) findViewById(R.id.et_room_name);
		findViewById(R.id.bt_create).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String name = et_room_name.getText().toString().trim();
		// Because of the trim above, a title made only of spaces is rejected too.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入直播间标题", Toast.LENGTH_SHORT).show();
			return;
		}
		createChannel(name);
	}

	/**
	 * 创建频道
	 */
	private void createChannel(String name) {
		pd = CreateDialog.progressdialog(this, "正在创建直播间，请稍后...");
		pd.show();
		RequestParams params = new RequestParams();
		// The parameters go in the query string even though the method is POST.
		params.addQueryStringParameter("userId", MyPreferences.getUserId(this) + "");
		params.addQueryStringParameter("name", name);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("neteaseVCloudServices/createChannel"), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						pd.dismiss();
						// An empty body is treated as a failure and reported with the generic
						// message.
						JSONObject obj = TextUtils.isEmpty(responseInfo.result) ? null
								: JSON.parseObject(responseInfo.result);
						if (obj != null && obj.getBooleanValue("success")) {
							// 显示推流地址，关闭后退出
							JSONObject result = obj.getJSONObject("result");
							// The room name and push URL are read from the result object; a
							// missing key is shown as null in the message.
							AlertDialog dialog = CreateDialog.WarningDialog(CreateLiveRoom.this, "直播间已创建",
									"房间：" + result.getString("name") + "\n推流地址：" + result.getString("pushUrl"));
							// finish runs on any dismissal, including the back key, so the screen
							// closes once the push URL has been shown.
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									finish();
								}
							});
							dialog.show();
						} else {
							// When the response parsed but success was false, the server's own
							// message is shown.
							Toast.makeText(CreateLiveRoom.this,
									obj == null ? "创建失败" : obj.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure also dismisses the progress dialog, so the user can
						// edit the title and retry.
						pd.dismiss();
						Toast.makeText(CreateLiveRoom.this, "创建失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
