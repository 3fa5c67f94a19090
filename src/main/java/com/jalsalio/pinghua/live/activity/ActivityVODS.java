/*
 * Lists one user's video-on-demand items and opens the chosen one in a player screen. On creation
 * it fetches the user's videos in one POST, keeps the raw JSON array and shows each item's short
 * name. A click copies that item's details into shared fields, shows a progress dialog, then
 * chains two POST calls: entering the channel stores the returned code, and the follow check then
 * launches VODNEVideoPlayerActivity with every field as an extra. The fields are written by one
 * step and read by the next, so the order click, enter, check must hold.
 */
package com.jalsalio.pinghua.live.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.live.adapter.BaseAdapter_MyVOD;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.MyPreferences;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人点播集
 */

public class ActivityVODS extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Short video names in the same order as arr, so a list position indexes both.
	 */
	private List<String> data;
	private ListView lv;
	private HttpUtils httpUtils;
	private String userId;
	/**
	 * Raw content array from the list response; onItemClick reads the clicked item from it by
	 * position.
	 */
	private JSONArray arr;
	private String photo;
	private String videoName;
	private String videoName1;
	private String creator;
	private String http_pull_url;
	private String cover;
	private String crid;
	private Context context;
	private ProgressBar pb;
	private int pageNumber = 0;
	private RadioGroup rg;
	private String userCount;
	private String roomid;
	private String creatorNickName;
	private String creatorRealName;
	private String needCharge;
	private static final String VOD = "videoondemand";
	/**
	 * Sent to the player as media_type, so it is always the value of VOD here.
	 */
	private String flag = VOD;
	private String code;
	private String videoPath;
	private String fee;
	private String status;
	/**
	 * Created on each click; dismissed on failure in either request or just before the player
	 * starts.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_vods);
		lv = (ListView) findViewById(R.id.lv);
		TextView tv = (TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title);
		tv.setText("点播");
		// Whose videos are listed; the viewer's own id comes from MyPreferences instead.
		userId = getIntent().getStringExtra("userId");
		lv.setOnItemClickListener(this);
		httpUtils = new HttpUtils();
		getvods();
	}

	/**
	 * Fetches the whole list in one request rather than paging.
	 */
	private void getvods() {
		RequestParams param = new RequestParams();
		param.addQueryStringParameter("userId", userId);
		// Page 0 with a page size of 10000 asks for every item at once, up to that limit.
		param.addQueryStringParameter("pageNumber", "0");
		param.addQueryStringParameter("pageSize", "10000");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("neteaseVCloudServices/getChannelVideoList"), param,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("tag", "获取个人点播集sucess");
						if (!TextUtils.isEmpty(responseInfo.result)) {
							JSONObject object = JSON.parseObject(responseInfo.result);
							JSONObject obj = object.getJSONObject("result");
							if (obj != null) {
								// If result is missing, nothing is stored and the list stays
								// empty.
								arr = obj.getJSONArray("content");
								data = new ArrayList<String>();
								// Each pass overwrites the shared video fields, so after the loop
								// they hold the last item's values until a click replaces them.
								for (int i = 0; i < arr.size(); i++) {
									JSONObject obj_item = arr.getJSONObject(i);
									videoName1 = obj_item.getString("videoName");
									creator = obj_item.getString("userId");
									fee = obj_item.getString("fee");
									needCharge = obj_item.getString("needCharge");
									videoName = obj_item.getString("shortVideoName");
									data.add(videoName);
								}
								// The adapter gets the short names only; the other details stay in
								// arr.
								lv.setAdapter(new BaseAdapter_MyVOD(ActivityVODS.this, data));

							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("tag", "获取个人点播集false");
					}
				});
	}

	/**
	 * Needs videoName1, creator and needCharge set by onItemClick; the viewer's id comes from
	 * stored preferences.
	 */
	public void enterVODChannel() {
		RequestParams param = new RequestParams();
		param.addQueryStringParameter("videoName", videoName1);
		param.addQueryStringParameter("userId", MyPreferences.getUserId(this) + "");
		param.addQueryStringParameter("creator", creator);
		param.addQueryStringParameter("needCharge", needCharge);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("neteaseVCloudServices/enterVodChannel"), param,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("tag", "第一次進入点播频道sucess");
						if (!TextUtils.isEmpty(responseInfo.result)) {
							JSONObject object = JSON.parseObject(responseInfo.result);
							// Kept in a field because checkFollow passes it on to the player as
							// code.
							code = object.getString("code");
							if (object != null) {
								// The follow check runs only after this reply, so code is already
								// set when the intent is built.
								checkFollow();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("tag", "第一次進入点播频道false");
						if (pd.isShowing())
							pd.dismiss();
					}
				});
	}

	/**
	 * Asks whether the viewer (from) follows the video's creator (to), then starts the player with
	 * the result.
	 */
	public void checkFollow() {
		RequestParams param = new RequestParams();
		param.addQueryStringParameter("from", MyPreferences.getUserId(this) + "");
		param.addQueryStringParameter("to", creator);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("followServices/checkIsFollowed"), param,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("tag", "检查关注sucess");
						if (!TextUtils.isEmpty(responseInfo.result)) {
							JSONObject object = JSON.parseObject(responseInfo.result);
							// getBooleanValue yields false when result is absent, so followed is
							// never null here.
							Boolean followed = object.getBooleanValue("result");
							if (object != null) {
								if (pd.isShowing())
									pd.dismiss();

								// Carries the fields filled by onItemClick and enterVODChannel,
								// plus followed from this reply.
								Intent intent1 = new Intent(ActivityVODS.this, VODNEVideoPlayerActivity.class);
								intent1.putExtra("videoPath", videoPath);
								intent1.putExtra("media_type", flag);
								// Fixed hardware decoding for every video opened from this list.
								intent1.putExtra("decode_type", "hardware");
								intent1.putExtra("videoName", videoName1);
								intent1.putExtra("creator", creator);
								intent1.putExtra("needCharge", needCharge);
								intent1.putExtra("code", code);
								intent1.putExtra("fee", fee);
								intent1.putExtra("followed", followed);
								startActivity(intent1);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						Log.d("tag", "检查关注false");
						if (pd.isShowing())
							pd.dismiss();
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Keeps position inside the loaded names; for 3 items only positions 0 to 2 pass.
		if (position >= 0 && position <= data.size() - 1) {
			HttpUtil httpUtil = HttpUtil.getInstance();
			boolean islogin = httpUtil.isLogin();
			if (!islogin) {

				// Opens the login screen without opening the video.
				context.startActivity(new Intent(context, LoginPage.class));

			} else {

				pd = CreateDialog.progressdialog(this, "正在进入房间，请稍后...");
				pd.show();

				// use the clicked video's details, not the last one loaded
				JSONObject item = arr.getJSONObject(position);
				videoName1 = item.getString("videoName");
				creator = item.getString("userId");
				fee = item.getString("fee");
				needCharge = item.getString("needCharge");
				videoName = item.getString("shortVideoName");

				// The playback URL is the item's origUrl, read from the same position as the other
				// details.
				videoPath = arr.getJSONObject(position).getString("origUrl");

				// Starts the request chain; the player opens only after both requests succeed.
				enterVODChannel();
			}
		}
	}

}
