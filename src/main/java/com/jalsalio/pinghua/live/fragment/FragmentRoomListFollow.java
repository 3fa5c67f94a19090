/*
 * Shows a paginated list of the user's followed live rooms and opens a room when one is tapped. An
 * AsyncTask fetches pages through HttpUtil.getMyLiveRooms and either rebuilds the adapter or
 * appends to it. A tap copies that room's fields into instance fields and starts a chain of calls:
 * enterChannel posts to the server, then loginIMServer runs, then enterChatRoom. At the end of the
 * chain, the status field decides between the video player and a waiting screen. The progress
 * dialog pd is shown on the tap and dismissed by whichever step of the chain ends it.
 */
package com.jalsalio.pinghua.live.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.live.activity.ActivitySearch;
import com.jalsalio.pinghua.live.activity.NEVideoPlayerActivity;
import com.jalsalio.pinghua.live.activity.WaitAnchor;
import com.jalsalio.pinghua.live.adapter.Adapter_ActivityRoomsListFollow;
import com.jalsalio.pinghua.live.fragment.base.BaseViewPageFragment;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.AutoListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class FragmentRoomListFollow extends BaseViewPageFragment implements AdapterView.OnItemClickListener{
	private static final String INIT = "InitListView";
	private static final String REFRESH = "RefreshListView";
	private static final String LOAD = "LoadListView";
	private AutoListView lv;
	private ProgressBar pb;
	/**
	 * Zero-based index of the next page to request. A refresh resets it to 0 and each request
	 * advances it, so the first load fetches page 0 and the next scroll-load fetches page 1.
	 */
	private int pageNumber = 0;
	/**
	 * Rooms gathered across all loaded pages. It stays null until the first result arrives and is
	 * discarded on every refresh.
	 */
	private JSONArray data = null;
	private Adapter_ActivityRoomsListFollow ba;
	private HttpUtils httpUtils = new HttpUtils();
	private ProgressDialog pd;
	/**
	 * Details of the clicked room, set in onItemClick and read later by the async callbacks. code
	 * is filled from the enterChannel reply instead.
	 */
	private String creator,roomid, cid, http_pull_url, fee, crid, cover,status,
			creatorNickName, creatorRealName, res, code,photo,userCount;
	private Context context;
	/**
	 * Media type passed to the player as mMediaType. It is saved in onSaveInstanceState so it
	 * survives recreation.
	 */
	private String flag;

	public FragmentRoomListFollow() {
	}

	/**
	 * A fragment rebuilt through the no-arg constructor lacks both values, so initView restores
	 * them from the activity and the saved bundle.
	 */
	public FragmentRoomListFollow(Context context,String flag) {
		this.context = context;
		this.flag = flag;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mMediaType", flag);
	}

	@Override
	public void initView(final LayoutInflater inflater, final ViewGroup container,
                         final Bundle savedInstanceState) {
		// Falls back to the host activity when the fragment was created without a context.
		if (context == null) {
			context = getActivity();
		}
		// Only reads the saved value when no flag was given, so a constructor-supplied flag takes
		// precedence.
		if (flag == null && savedInstanceState != null) {
			flag = savedInstanceState.getString("mMediaType");
		}
		view = inflater.inflate(R.layout.fragment_roomlist_follow, container,
				false);
		lv = (AutoListView) view.findViewById(R.id.lv);
		pb = (ProgressBar) view.findViewById(R.id.forumDisplayProgressBar);
	}

	@Override
	public void initData() {
		// The initial load runs in refresh mode, so paging starts at 0 and a fresh adapter is
		// created.
		new initRooms(true).execute();
	}

	@Override
	protected void initEvent() {
		lv.setOnRefreshListener(new AutoListView.OnRefreshListener() {

            @Override
			public void onRefresh() {
            	
                new initRooms(true).execute();
            }
        });
 
        lv.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
            	// A scroll-load appends the next page instead of replacing the list.
            	new initRooms(false).execute();
				
            }
        });
        lv.setOnItemClickListener(this);

	}
	/**
	 * Posts cid, user id and crid. A non-empty, parseable reply stores its code and continues to
	 * the IM login. An empty reply only dismisses the dialog and stops the chain.
	 */
	public void enterChannel() {//第一次进入频道
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cid", cid);
		params.addQueryStringParameter("userId",
				"" + MyPreferences.getUserId(context));
		params.addQueryStringParameter("crid", crid);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("neteaseVCloudServices/enterChannel"), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						Log.d("tag","第一次進入频道"+"sucess");
						if (!TextUtils.isEmpty(responseinfo.result)) {
							JSONObject object = JSON
									.parseObject(responseinfo.result);
							if (object != null) {
								code = object.getString("code");
								// 登录环信聊天服务器
								loginIMServer();
							}
						} else if(pd.isShowing()){
							pd.dismiss();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("tag","第一次進入频道"+"false");
						if(pd.isShowing()){
							pd.dismiss();
						}
					}
				});
	}


	
/**
	 * 登录环信聊天服务器
	 */
	private void loginIMServer() {
		try {
			String account = MyPreferences.getUserId(context) + "";
			String token = MyPreferences.getPassWordIM(context);
			// Both the success and error callbacks load local groups and conversations and then
			// call enterChatRoom, so the room is entered whether or not login succeeds.
			EMClient.getInstance().login(account, token, new EMCallBack() {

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
					EMClient.getInstance().groupManager().loadAllGroups();
					EMClient.getInstance().chatManager().loadAllConversations();
					enterChatRoom();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Even when login throws, the flow still moves on to joining the chat room.
			enterChatRoom();
		}
	}
/**
 * 加入聊天室
 */
public void enterChatRoom(){
	try {
        // The join result does not change where the user goes: both callbacks dismiss the dialog
        // and then route by status.
        EMClient.getInstance().chatroomManager().joinChatRoom(roomid, new EMValueCallBack<EMChatRoom>() {
            @Override
            public void onSuccess(EMChatRoom value) {
				Log.d("tag","加入聊天室onSuccess");
                if(pd.isShowing()){
                	pd.dismiss();
                }
                // A status of "1" opens the player with every room detail plus code and flag. Any
                // other status opens WaitAnchor with only the room id.
                if(status.equals("1")){
					Intent i = new Intent(context,
							NEVideoPlayerActivity.class);
					i.putExtra("roomid", roomid);
					i.putExtra("cid", cid);
					i.putExtra("mVideoPath", http_pull_url);
					i.putExtra("fee", fee);
					i.putExtra("crid", crid);
					i.putExtra("userCount", userCount);
					i.putExtra("cover", cover);
					i.putExtra("photo", photo);
					i.putExtra("creatorNickName", creatorNickName);
					i.putExtra("creatorRealName", creatorRealName);
					i.putExtra("status", status);
					i.putExtra("code", code);
					i.putExtra("mMediaType", flag);
					i.putExtra("creator", creator);
					startActivity(i);
					}
					else {
						Intent i=new Intent(context,
								WaitAnchor.class);
						i.putExtra("roomid", roomid);
						startActivity(i);
					}
            }
            @Override
            public void onError(int error, String errorMsg) {
				Log.d("tag","加入聊天室onError");
                if(pd.isShowing()){
                	pd.dismiss();
                }
                // Same routing as onSuccess, so a failed chat-room join still opens the room.
                if(status.equals("1")){
					Intent i = new Intent(context,
							NEVideoPlayerActivity.class);
					i.putExtra("roomid", roomid);
					i.putExtra("cid", cid);
					i.putExtra("mVideoPath", http_pull_url);
					i.putExtra("fee", fee);
					i.putExtra("crid", crid);
					i.putExtra("userCount", userCount);
					i.putExtra("cover", cover);
					i.putExtra("photo", photo);
					i.putExtra("creatorNickName", creatorNickName);
					i.putExtra("creatorRealName", creatorRealName);
					i.putExtra("status", status);
					i.putExtra("code", code);
					i.putExtra("mMediaType", flag);
					i.putExtra("creator", creator);
					startActivity(i);
					}
					else {
						Intent i=new Intent(context,
								WaitAnchor.class);
						i.putExtra("roomid", roomid);
						startActivity(i);
					}
            }
        });
    } catch (Exception e) {
        e.printStackTrace();
        // Only the exception path ends without opening any screen.
        if(pd.isShowing()){
			pd.dismiss();
		}
    }
}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View itemView, final int position,
                            final long id) {
		// Position 1 is the search entry and room rows begin at 2, so the data index is position -
		// 2. For example, position 2 maps to data[0]. Position 0 does nothing here.
		if (position >= 1 && position <= (data.size() + 1)){
			if (position == 1){
				Intent i = new Intent();
				i.setClass(context, ActivitySearch.class);
				i.putExtra("tag", ActivitySearch.FOLLOW);
				startActivity(i);
			}else{
				// A logged-out user is sent to the login page and no room data is read.
				if(HttpUtil.getInstance().isLogin()){
					// The dialog is created before any request, and the later enterChannel, login
					// or join steps close it.
					pd = CreateDialog.progressdialog(context, "正在进入房间，请稍后...");
					pd.show();
					JSONObject obj = data.getJSONObject(position - 2);
					roomid = obj.getString("roomid");
					cid = obj.getString("cid");
					http_pull_url = obj.getString("http_pull_url");
					fee = obj.getString("fee");
					crid = obj.getString("crid");
					cover = obj.getString("cover");
					photo = obj.getString("photo");
					creatorNickName = obj.getString("creatorNickName");
					creatorRealName = obj.getString("creatorRealName");
					status = obj.getString("status");
					userCount = obj.getString("userCount");
					creator=obj.getString("creator");
					// Starts the enterChannel, loginIMServer, enterChatRoom chain using the fields
					// just set.
					enterChannel();
				}else{
					context.startActivity(new Intent(context,LoginPage.class));
				}
			}
		}
	}
	
	/*
	 * 加载数据
	 */
	private class initRooms extends AsyncTask<Void,Void,JSONArray>{
		private Boolean refresh;
		public initRooms(Boolean refresh) {
			this.refresh = refresh;
		}
		@Override
		protected JSONArray doInBackground(Void... params) {
			if (refresh){//刷新
				pageNumber = 0;
			}
				JSONArray result;
				try {
					// The post-increment sends the current page and advances the counter even if
					// the request later fails.
					String res = HttpUtil.getInstance().getMyLiveRooms(pageNumber++,HttpUtil.PAGESIZE,MyPreferences.getUserId(context)+"");
					JSONObject json = JSONObject.parseObject(res);
					result = json.getJSONArray("result");
				} catch (Exception e){ //解析异常
					e.printStackTrace();
					// On a request or parse failure the task returns an empty array, so
					// onPostExecute still ends the refresh or load state and reports a size of 0.
					result = new JSONArray(); //传递空数据
				}
				return result;
		}

		@Override
		protected void onPostExecute(final JSONArray result) {
			pb.setVisibility(View.GONE); // 隐藏进度条
			if (refresh)
				lv.onRefreshComplete();
			else
				lv.onLoadComplete();
			// Reports how many rooms this single page returned, not the running total.
			lv.setResultSize(result.size());
			if (refresh)
				data = null;
			if (data == null) {
				data = new JSONArray();
				data.addAll(result);
				ba = new Adapter_ActivityRoomsListFollow(context, data);
				lv.setAdapter(ba);
				// Position 2 is the first room row under the same mapping used in onItemClick.
				lv.setSelection(2); // 滚动条出现，向下滚动
			} else { // 数据添加
				// The adapter holds this same data array, so appending and notifying is enough to
				// show the new page.
				data.addAll(result);
				ba.notifyDataSetChanged();
			}
		}
	}

}
