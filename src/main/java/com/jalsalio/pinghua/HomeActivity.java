/*
 * Turns a push notification or an intent from another screen into entry to a live room. onCreate
 * reads cid and crid, and queryRoom fetches the room record into instance fields. When the anchor
 * is online the flow runs login if needed, then enterChannel, loginIMServer and enterChatRoom,
 * which opens the player or the waiting screen. Each step starts the next only from its
 * asynchronous callback, so the fields that queryRoom sets are ready before later steps read them.
 * A failed query or channel request opens the room list and finishes; onActivityResult picks the
 * flow up after login and after the room screen returns.
 */
package com.jalsalio.pinghua;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.jalsalio.pinghua.live.activity.ActivityRoomsList;
import com.jalsalio.pinghua.live.activity.NEVideoPlayerActivity;
import com.jalsalio.pinghua.live.activity.WaitAnchor;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.util.MyPreferences;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.zxinsight.MLink;
import com.zxinsight.Session;

public class HomeActivity extends FragmentActivity{
	
	/**
	 * Filled from the first result object in queryRoom and later copied into the room-screen
	 * intent; code alone comes from the enterChannel response.
	 */
	private String fee,http_pull_url,cid,crid,creator,cover,photo,creatorNickName,creatorRealName,userCount,status,code;
	/**
	 * One HttpUtils instance serves both the room query and the channel request.
	 */
	private HttpUtils httpUtils = new HttpUtils();
	private String roomid;
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLink.getInstance(this).deferredRouter();
		// The extra defaults to 0 when absent, so an intent without Flag takes the notification
		// path.
		int flag = getIntent().getIntExtra("Flag", 0);//Flag == 0 表示从通知跳转过来
		if (flag == 0){//notifation上的
					Bundle bundle = getIntent().getExtras();
					if (bundle != null) {
						// Only the push extra key is acted on. If its JSON fails to parse, cid and
						// crid keep their prior values and the query below still runs.
						for (String key : bundle.keySet()) {
							if (key.equals(JPushInterface.EXTRA_EXTRA)
									&& !bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
			                    try {
			                        JSONObject json = JSON.parseObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
			                        cid = json.getString("cid");
			                        crid = json.getString("crid");
			                    } catch (JSONException e) {
	
		                    	}
			                }
						}
					}
		}else {
			// Screens inside the app pass the ids directly as string extras.
			cid = getIntent().getStringExtra("cid");
			crid = getIntent().getStringExtra("crid");
		}
		
		queryRoom();//第一个操作，获取对应的房间信息
	}
	
	/*查询房间信息*/
	private void queryRoom(){
		// The filter goes as one JSON string parameter, for example {"cid":"12","crid":"34"}.
		// fastjson leaves out null values by default, so a missing id is simply absent.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("cid",cid);
		jsonObject.put("crid", crid);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("neteaseChannelSearch", jsonObject.toJSONString());
		httpUtils.send(HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("neteaseVCloudServices/queryPage"),
				params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("tag","查询房间信息Success");
				if (!TextUtils.isEmpty(responseInfo.result)) {
					JSONObject jb = JSON.parseObject(responseInfo.result);
					// Only the first element of the result array is used; any others are ignored.
					JSONArray json_array  = jb.getJSONArray("result");
					if (json_array != null && json_array.size() > 0) {
						roomid = json_array.getJSONObject(0).getString("roomid");
						 cid = json_array.getJSONObject(0).getString("cid");
						 http_pull_url = json_array.getJSONObject(0).getString("http_pull_url");
						 fee = json_array.getJSONObject(0).getString("fee");
						 crid = json_array.getJSONObject(0).getString("crid");
						 cover= json_array.getJSONObject(0).getString("cover");
						 photo= json_array.getJSONObject(0).getString("photo");
						 creatorNickName = json_array.getJSONObject(0).getString("creatorNickName");
						 creatorRealName = json_array.getJSONObject(0).getString("creatorRealName");
						 status = json_array.getJSONObject(0).getString("status");
						 userCount = json_array.getJSONObject(0).getString("userCount");
						 creator= json_array.getJSONObject(0).getString("creator");
						 // Status "1" means the anchor is online. A logged-out user goes to
						 // LoginPage with request code 0, and onActivityResult calls enterChannel
						 // after RESULT_OK.
						 if (status.equals("1")) {
									if (!HttpUtil.getInstance().isLogin()) {
										Intent intent_login = new Intent(HomeActivity.this, LoginPage.class);
										startActivityForResult(intent_login, 0);
									} else {
										enterChannel();
									}
								} else {
									Toast.makeText(HomeActivity.this, "主播不在线", Toast.LENGTH_SHORT).show();
									startActivity(new Intent(HomeActivity.this,ActivityRoomsList.class));
									finish();
								}
								// Skips the room-list fallback below, which is reached only when
								// the body is empty or the result array is empty or missing.
								return;
					}
				}
				startActivity(new Intent(HomeActivity.this,ActivityRoomsList.class));
				finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("tag","查询房间信息Failure");
				// Closes the progress dialog, if one is showing, before leaving for the room list.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				startActivity(new Intent(HomeActivity.this,ActivityRoomsList.class));
				finish();
			}
		});
	}
	
	
	public void enterChannel(){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cid", cid);
		// Appending "" turns the stored user id into the string the parameter needs.
		params.addQueryStringParameter("userId", MyPreferences.getUserId(getApplicationContext()) + "");
		params.addQueryStringParameter("crid",crid);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("neteaseVCloudServices/enterChannel"),
				params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("tag","第一次進入频道sucess");
				if (!TextUtils.isEmpty(responseInfo.result)) {
					JSONObject json = JSON.parseObject(responseInfo.result);
					if (json != null) {
						// The server code is kept only to be forwarded to the player as the "code"
						// extra. The IM login goes ahead whatever its value.
						code = json.getString("code");
						loginIMServer();
						
					}
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network or HTTP failure here falls back to the room list, as a failed room
				// query does.
				Log.d("tag","第一次進入频道false");
				startActivity(new Intent(HomeActivity.this,ActivityRoomsList.class));
				finish();
			}
		});
	}
	
	
	private void loginIMServer(){
		// The IM account is the app user id, and the token is the IM password stored in
		// preferences.
		String accid = MyPreferences.getUserId(getApplicationContext()) + "";
		String token = MyPreferences.getPassWordIM(getApplicationContext());
		EMClient.getInstance().login(accid,token,new EMCallBack() {
			
			@Override
			public void onSuccess() {
				Log.d("tag","登录环信服务器onSuccess");
				EMClient.getInstance().groupManager().loadAllGroups();
				EMClient.getInstance().chatManager().loadAllConversations();
				enterChatRoom();
				
			}
			
			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			@Override
			public void onError(int code, String message) {
				Log.d("tag","登录环信服务器onError");
				// The error path does the same as success, so the chat room join is tried even
				// when IM login fails.
				EMClient.getInstance().groupManager().loadAllGroups();
				EMClient.getInstance().chatManager().loadAllConversations();
				enterChatRoom();
				
			}
		});
	}
	
	
	
	/**
	 * Both callbacks open the same screen, so a failed join does not stop the user from reaching
	 * the room.
	 */
	public void enterChatRoom(){
		EMClient.getInstance().chatroomManager().joinChatRoom(roomid, new EMValueCallBack<EMChatRoom>() {

		@Override
		public void onSuccess(EMChatRoom value) {
			Log.d("tag","加入聊天室onSuccess");
			// Sends every room field to the player, with mMediaType fixed to "livestream" and
			// mVideoPath taken from http_pull_url. Request code 1 brings the result back to
			// onActivityResult.
			if(status.equals("1")){//主播在线
				Intent intent = new Intent(HomeActivity.this,NEVideoPlayerActivity.class);
				intent.putExtra("code", code);
				intent.putExtra("status", status);
				intent.putExtra("roomid", roomid);
				intent.putExtra("cid", cid);
				intent.putExtra("crid", crid);
				intent.putExtra("mVideoPath", http_pull_url);
				intent.putExtra("fee", fee);
				intent.putExtra("cover", cover);
				intent.putExtra("photo", photo);
				intent.putExtra("creatorNickName", creatorNickName);
				intent.putExtra("creatorRealName", creatorRealName);
				intent.putExtra("mMediaType", "livestream");
				intent.putExtra("userCount", userCount);
				intent.putExtra("creator", creator);
				startActivityForResult(intent, 1);
			}else{//主播不在线
				// The waiting screen gets only the room id.
				Intent intent = new Intent(HomeActivity.this,WaitAnchor.class);
				intent.putExtra("roomid", roomid);
				startActivityForResult(intent, 1);
			}
		}
		
		@Override
		public void onError(int error, String errorMsg) {
			Log.d("tag","加入聊天室onError");
			if(status.equals("1")){//主播在线
				Intent intent = new Intent(HomeActivity.this,NEVideoPlayerActivity.class);
				intent.putExtra("code", code);
				intent.putExtra("status", status);
				intent.putExtra("roomid", roomid);
				intent.putExtra("cid", cid);
				intent.putExtra("crid", crid);
				intent.putExtra("mVideoPath", http_pull_url);
				intent.putExtra("fee", fee);
				intent.putExtra("cover", cover);
				intent.putExtra("photo", photo);
				intent.putExtra("creatorNickName", creatorNickName);
				intent.putExtra("creatorRealName", creatorRealName);
				intent.putExtra("mMediaType", "livestream");
				intent.putExtra("userCount", userCount);
				intent.putExtra("creator", creator);
				startActivityForResult(intent, 1);
			}else{//主播不在线
				Intent intent = new Intent(HomeActivity.this,WaitAnchor.class);
				intent.putExtra("roomid", roomid);
				startActivityForResult(intent, 1);
				
			}
			
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the login screen, and 1 is the player or waiting screen.
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {//登录结果通知
				enterChannel();
			}
			break;
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// RESULT_OK from the room screen sends the user to MainActivity. Any other result
				// leaves this activity open.
				startActivity(new Intent(this,MainActivity.class));
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume hook for the deep-link session, analytics and push SDKs has a matching call
		// in onPause.
		Session.onResume(this);
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Session.onPause(this);
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	
}
