/*
 * Shows a paged list of live rooms and, when one is tapped, runs the steps that enter it. The
 * initRooms task fetches page pageNumber off the main thread. Its onPostExecute then builds,
 * replaces or extends the shared data array behind RecyclerViewAdapter_Live, and the
 * pull-to-refresh and load-more listeners each start a new task. A tap copies the room's fields
 * into instance fields, and enterChannel, loginIMServer and enterChatRoom then run strictly in
 * that order, each started from the previous one's callback and reading those fields. The
 * adapter's slideshow is started when the page becomes visible or resumes, and stopped when it is
 * hidden, paused or destroyed.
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
import com.jalsalio.pinghua.live.adapter.RecyclerViewAdapter_Live;
import com.jalsalio.pinghua.live.fragment.base.BaseViewPageFragment;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.SlideShowView;
import com.jalsalio.pinghua.widget.recyclerview.VerticalRefreshLoadRecyclerView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class FragmentRoomListLive extends BaseViewPageFragment {
    private VerticalRefreshLoadRecyclerView alxRecyclerView;
    private RecyclerViewAdapter_Live adapter;
    private ProgressBar pb;


    /**
     * Next page to request. INIT and REFRESH reset it to 0, and every task advances it by one,
     * even when the request fails. Example: INIT requests page 0 and leaves 1, so the first LOAD
     * requests page 1 and leaves 2.
     */
    private int pageNumber;


    /**
     * One of these three tags is given to each initRooms task and decides how onPostExecute merges
     * the returned page.
     */
    private static final String INIT = "InitListView";
    private static final String LOAD = "LoadListView";
    private static final String REFRESH = "RefreshListView";
    private Context context;
    private SlideShowView lunbo;
    /**
     * Media type tag, saved under "mMediaType" so initView can restore it when the fragment is
     * recreated through the no-argument constructor. It is also forwarded to the player.
     */
    private String flag;

    private HttpUtils httpUtils = new HttpUtils();

    private String res;

    /**
     * The same array instance the adapter was built with, so REFRESH clears and refills it in
     * place and LOAD appends to it, without giving the adapter a new list.
     */
    private JSONArray data;
    private ProgressDialog pd;
    /**
     * These fields hold the most recently tapped room. They are set in onItemClick and read later
     * from inside the asynchronous callbacks of the enter-room steps.
     */
    private String roomid;
    private String cid;
    private String crid;
    private String userCount;
    private String photo;
    private String creatorRealName;
    private String creatorNickName;
    private String http_pull_url;
    private String fee;
    private String status;
    /**
     * Taken from the enterChannel reply before the IM login starts, and passed to the player
     * activity.
     */
    private String code;
    private String creator;
    private String cover;


    /**
     * Used when the system recreates the fragment; context and flag are then filled in by
     * initView.
     */
    public FragmentRoomListLive() {
    }

    public FragmentRoomListLive(Context context, String flag) {
        this.context = context;
        this.flag = flag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mMediaType", flag);
    }


    /**
     * When the page becomes visible it is marked visible and lazyLoad is called. The getState
     * check keeps an already running slideshow from being started twice, and stops only a running
     * one when the page is hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();

            if (adapter != null) {
                lunbo = adapter.getLunbo();
                if (lunbo != null && !lunbo.getState()) {
                    lunbo.startPlay();
                    Log.d("tag", "轮播启动成功");
                }
            }

        } else {
            if (adapter != null) {
                lunbo = adapter.getLunbo();
                if (lunbo != null
                        && lunbo.getState()) {
                    lunbo.stopPlay();
                    Log.d("tag", "轮播关闭成功");
                }
            }
        }
    }


    /**
     * Restarts the slideshow after the fragment returns to the foreground, but only if the adapter
     * exists and the slideshow is stopped.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            lunbo = adapter.getLunbo();
            if (lunbo != null && !lunbo.getState()) {
                lunbo.startPlay();
                Log.d("tag", "轮播启动成功");
            }
        }
    }

    /**
     * Stops the slideshow while the fragment is in the background; onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            lunbo = adapter.getLunbo();
            if (lunbo != null && lunbo.getState()) {
                lunbo.stopPlay();
                Log.d("tag", "轮播关闭成功");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            lunbo = adapter.getLunbo();
            if (lunbo != null && lunbo.getState()) {
                lunbo.stopPlay();
                Log.d("tag", "轮播关闭成功");
            }
        }
    }

    /**
     * Fills in context and flag when the no-argument constructor left them null. The flag comes
     * from the state saved in onSaveInstanceState.
     */
    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {
            context = getActivity();
        }
        if (flag == null && savedInstanceState != null) {
            flag = savedInstanceState.getString("mMediaType");
        }
        this.view = inflater.inflate(R.layout.fragment_roomlist, container, false);
        pb = (ProgressBar) view.findViewById(R.id.forumDisplayProgressBar);
        alxRecyclerView = (VerticalRefreshLoadRecyclerView) view.findViewById(R.id.alx_recyclerView);
    }


    /**
     * Loads the first page; its result creates the adapter.
     */
    @Override
    public void initData() {
        // 后台线程初始化及全部刷新RecyclerView
        new initRooms(INIT).execute();
    }


    @Override
    protected void initEvent() {

        // Scrolling to the end requests the next page, and onPostExecute appends it.
        alxRecyclerView.setLoadMoreListener(new VerticalRefreshLoadRecyclerView.LoadMoreListener() {
            /**加载对应page的项目处理*/
            public void onLoadMore() {
                new initRooms(LOAD).execute();

            }
        });

        alxRecyclerView.setOnRefreshListener(new VerticalRefreshLoadRecyclerView.OnRefreshListener() {
            public void onRefresh() {
                // Load-more is turned back on here because an empty page turns it off.
                alxRecyclerView.setPullLoadEnable(true);
                new initRooms(REFRESH).execute();
            }
        });
    }


    /**
     * First step of entering a room. It registers this user with the channel and, on a non-empty
     * reply, proceeds to the IM login. An empty reply or a network failure stops the chain and
     * closes the progress dialog.
     */
    public void enterChannel() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cid", cid);
        // The numeric user id is joined with an empty string so it is sent as text.
        params.addQueryStringParameter("userId", MyPreferences.getUserId(context)+"");
        params.addQueryStringParameter("crid", crid);
        httpUtils.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl("neteaseVCloudServices/enterChannel"), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("tag", "第一次進入頻道sucess");
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    Log.d("tag", "enterChannel_obj:" + obj);
                    // Stored before the chain continues so enterChatRoom can pass it to the
                    // player.
                    code = obj.getString("code");
                    if (obj != null) {
                        loginIMServer();
                    }
                } else if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("tag", "第一次進入頻道false");
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
    }

    /**
     * Logs into EMClient with the stored user id and IM password. Success, error and a thrown
     * exception all continue to enterChatRoom, so the room is entered whether or not the login
     * works. Both callbacks also load the group and conversation lists before joining.
     */
    private void loginIMServer() {
        try {

            final String account = MyPreferences.getUserId(context) + "";
            final String token = MyPreferences.getPassWordIM(context);
            // The callbacks run asynchronously, so enterChatRoom starts only after the login
            // attempt finishes.
            EMClient.getInstance().login(account, token, new EMCallBack() {
                @Override
                public void onSuccess() {
                    Log.d("tag", "登录环信服务器onSuccess");
                    //加载当前用户的群组列表
                    EMClient.getInstance().groupManager().loadAllGroups();
                    //加载当前用户的会话列表
                    EMClient.getInstance().chatManager().loadAllConversations();
                    enterChatRoom();
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String message) {
                    Log.d("tag", "登录环信服务器onError");
                    //加载当前用户的群组列表
                    EMClient.getInstance().groupManager().loadAllGroups();
                    //加载当前用户的会话列表
                    EMClient.getInstance().chatManager().loadAllConversations();
                    enterChatRoom();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            enterChatRoom();
        }


    }

    /**
     * Joins the chat room roomid. Success and error do the same thing: they dismiss the progress
     * dialog and choose the next screen by status. An exception thrown while starting the join
     * only dismisses the dialog and opens nothing.
     */
    public void enterChatRoom() {
        try {
            EMClient.getInstance().chatroomManager().joinChatRoom(roomid, new EMValueCallBack<EMChatRoom>() {
                @Override
                public void onSuccess(EMChatRoom value) {
                    Log.d("tag", "加入聊天室onSuccess");
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    // Status "1" opens NEVideoPlayerActivity with every stored room field. Any
                    // other value opens WaitAnchor with only the room id.
                    if (status.equals("1")) {
                        Intent intent = new Intent(context, NEVideoPlayerActivity.class);
                        intent.putExtra("roomid", roomid);
                        intent.putExtra("cid", cid);
                        intent.putExtra("mVideoPath", http_pull_url);
                        intent.putExtra("fee", fee);
                        intent.putExtra("crid", crid);
                        intent.putExtra("userCount", userCount);
                        intent.putExtra("cover", cover);
                        intent.putExtra("photo", photo);
                        intent.putExtra("creatorNickName", creatorNickName);
                        intent.putExtra("creatorRealName", creatorRealName);
                        intent.putExtra("status", status);
                        intent.putExtra("code", code);
                        intent.putExtra("mMediaType", flag);
                        intent.putExtra("creator", creator);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, WaitAnchor.class);
                        intent.putExtra("roomid", roomid);
                        startActivity(intent);
                    }

                }

                @Override
                public void onError(int error, String errorMsg) {
                    Log.d("tag", "加入聊天室onError");
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    if (status.equals("1")) {
                        Intent intent = new Intent(context, NEVideoPlayerActivity.class);
                        intent.putExtra("roomid", roomid);
                        intent.putExtra("cid", cid);
                        intent.putExtra("mVideoPath", http_pull_url);
                        intent.putExtra("fee", fee);
                        intent.putExtra("crid", crid);
                        intent.putExtra("userCount", userCount);
                        intent.putExtra("cover", cover);
                        intent.putExtra("photo", photo);
                        intent.putExtra("creatorNickName", creatorNickName);
                        intent.putExtra("creatorRealName", creatorRealName);
                        intent.putExtra("status", status);
                        intent.putExtra("code", code);
                        intent.putExtra("mMediaType", flag);
                        intent.putExtra("creator", creator);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, WaitAnchor.class);
                        intent.putExtra("roomid", roomid);
                        startActivity(intent);
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    /**
     * Fetches one page of rooms in the background, and on the main thread merges it into data
     * according to the state it was created with.
     */
    private class initRooms extends AsyncTask<Void, Void, JSONArray> {
        private String state;

        public initRooms(String state) {
            this.state = state;

        }

        @Override
        protected JSONArray doInBackground(Void... arg0) {
            // INIT and REFRESH always start again from the first page; LOAD keeps counting.
            if (state.equals(REFRESH) || state.equals(INIT)) {
                pageNumber = 0;
            }
            JSONArray jsonArray;
            try {
                // The post-increment requests the current page and then advances the counter,
                // before the call can throw.
                res = HttpUtil.getInstance().getLiveRooms(pageNumber++, HttpUtil.PAGESIZE);


                JSONObject jsonObject = JSONObject.parseObject(res);
                jsonArray = jsonObject.getJSONArray("result");

            } catch (Exception ex) {
                ex.printStackTrace();
                jsonArray = new JSONArray();
            }
            return jsonArray;
        }

        @Override
        protected void onPostExecute(JSONArray result) {

            // The progress bar is shown only until the first page arrives; later results hide it
            // again without effect.
            pb.setVisibility(View.GONE);
            // An empty page on INIT leaves the adapter null, so the next result with rows builds
            // it as INIT does.
            if (result != null && result.size() > 0) {
                if (state.equals(INIT) || adapter == null) {
                    data = new JSONArray();
                    data.addAll(result);
                    adapter = new RecyclerViewAdapter_Live(data, true, context);
                    adapter.setOnItemClickListener(new myOnRecyclerViewItemClickListener());
                    adapter.setPullLoadMoreEnable(true);
                    alxRecyclerView.setPullLoadEnable(true);
                    alxRecyclerView.setAdapter(adapter);
                    alxRecyclerView.scrollToPosition(2);
                    // A REFRESH reaches this branch when the adapter was never built, so the
                    // refresh state still has to be ended here.
                    if (state.equals(REFRESH)) {
                        alxRecyclerView.stopRefresh();
                    }
                } else if (state.equals(REFRESH)) {
                    // Cleared and refilled in place so the adapter, which holds this array, sees
                    // the new page after notifyDataSetChanged.
                    data.clear();
                    data.addAll(result);
                    adapter.notifyDataSetChanged();
                    alxRecyclerView.stopRefresh();
                } else if (state.equals(LOAD)) {
                    data.addAll(result);
                    // Room rows sit one before their data index (getItem reads position + 1), so
                    // the appended rows start at data.size() - result.size() - 1.
                    adapter.notifyItemRangeInserted(data.size() - result.size() - 1, result.size());
                    alxRecyclerView.stopLoadMore();
                }
            } else {
                // An empty page ends paging, and only a pull-to-refresh turns load-more back on.
                // A refresh that returns nothing still ends the refresh state.
                alxRecyclerView.setPullLoadEnable(false);
                alxRecyclerView.stopLoadMore();
                if (state.equals(REFRESH)) {
                    alxRecyclerView.stopRefresh();
                }
            }
        }
    }


    private class myOnRecyclerViewItemClickListener implements RecyclerViewAdapter_Live.RecyclerViewOnItemClickListener_Live {

        @Override
        public void onItemClick(View view, int position) {

            // Position 1 opens the live search screen, and positions above 2 are rooms; positions
            // 0 and 2 do nothing when tapped.
            if (position == 1) {
                Intent intent = new Intent();
                intent.setClass(context, ActivitySearch.class);
                intent.putExtra("tag", ActivitySearch.LIVE);
                startActivity(intent);
            } else if (position > 2) {

                // A user who is not logged in is sent to the login page, and no room fields
                // change.
                if (!HttpUtil.getInstance().isLogin()) {
                    context.startActivity(new Intent(context, LoginPage.class));
                } else {
                    // The dialog stays up until enterChannel fails or enterChatRoom finishes, and
                    // is dismissed on those paths.
                    pd = CreateDialog.progressdialog(context, "正在进入房间，请稍后...");
                    pd.show();
                    // adapter.getItem maps the adapter position to the room shown there.
                    JSONObject obj = adapter.getItem(position);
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
                    creator = obj.getString("creator");
                    // Starts the enter-room steps, which read the fields copied above.
                    enterChannel();
                }
            }
        }
    }

}
