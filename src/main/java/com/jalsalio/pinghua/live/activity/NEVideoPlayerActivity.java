/*
 * Plays a live or on-demand video stream inside an IM chat room, and makes the user pay before
 * entering a charged room. onCreate reads the room, channel and creator extras from the launching
 * Intent, configures and starts the video view, and registers the WeChat pay receiver. If the code
 * extra reports an uncharged channel, it then shows the payment dialog and creates an order;
 * otherwise it clears the dimming overlay. Chat messages and member join or leave events arrive on
 * IM SDK callbacks and are appended to myArrayList, the list behind the chat ListView, always on
 * the main thread. Payment by Alipay, a WeChat broadcast or a zero amount each ends in
 * enterChannel, which asks the server to admit the user and removes the overlay. onDestroy
 * releases the player, leaves the room and removes the receiver and listeners registered at
 * start-up.
 */
package com.jalsalio.pinghua.live.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.AlipayUtil;
import com.alipay.sdk.pay.PayResult;
import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.live.adapter.BaseAdapter_Member_RecyclerView;
import com.jalsalio.pinghua.live.player.NEMediaController;
import com.jalsalio.pinghua.live.player.NEVideoView;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.BaseAdapter_Pay_New;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.ImageDownLoader;
import com.jalsalio.pinghua.util.ImageUtils;
import com.jalsalio.pinghua.util.MathUtil;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.util.ShareUtil;
import com.jalsalio.pinghua.widget.CircleImageView;
import com.jalsalio.pinghua.widget.MyListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.netease.neliveplayer.NEMediaPlayer;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zxinsight.Session;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity that is also the single click listener for its buttons and the avatar; onClick
 * dispatches on the view id.
 */
public class NEVideoPlayerActivity extends FragmentActivity implements
		View.OnClickListener {
	public static final String TAG = "NELivePlayer/NEVideoPlayerActivity";

	/**
	 * Intent action that PayReceiver is registered for in onCreate; receiving it makes the
	 * activity call enterChannel.
	 */
	public static final String WEIXIN_PAY_RESULT_SUCESS = "com.jalsalio.weixin.pay";

	/** Log Level **/
	public static final int NELP_LOG_UNKNOWN = 0;
	public static final int NELP_LOG_DEFAULT = 1;
	public static final int NELP_LOG_VERBOSE = 2;
	public static final int NELP_LOG_DEBUG = 3;
	public static final int NELP_LOG_INFO = 4;
	public static final int NELP_LOG_WARN = 5;
	public static final int NELP_LOG_ERROR = 6;
	public static final int NELP_LOG_FATAL = 7;
	/**
	 * The only level used in this class: onCreate passes it to setLogLevel on mMediaPlayer.
	 */
	public static final int NELP_LOG_SILENT = 8;

	public NEVideoView mVideoView;
	private View mLoadingView;
	private ImageButton mPlayBack;
	private ImageButton exitroom;
	private RelativeLayout mPlayToolbar;
	private TextView mFileName;
	private RecyclerView mRecyclerView;

	/**
	 * Stream address from the mVideoPath extra, replaced by the Intent's data string when the
	 * activity is opened with ACTION_VIEW.
	 */
	private String mVideoPath;
	private Uri mUri;
	private String mMediaType;
	private String mDecodeType;
	private String mTitle;
	/**
	 * IM chat room id: the target of sendmessage, the filter for incoming messages in FirstHandler
	 * and the room left in exit.
	 */
	private String roomid;
	private String cid;
	private String crid;
	/**
	 * Room price as passed in by the caller; used only to build the order text and the realMoney
	 * field in uploadLiveOrder.
	 */
	private String fee;
	/**
	 * Entry status from the caller; the value error_live_channel_not_charged starts the payment
	 * flow, and onCreate calls equals on it, so it must not be null.
	 */
	private String code;
	/**
	 * User id of the room's creator, sent as userId in the profile request and as to in the follow
	 * requests.
	 */
	private String creator;
	private String cover;
	private String photo;

	private BaseAdapter_Member_RecyclerView mAdapter;

	private NEMediaController mMediaController;

	// 聊天列表
	private ListView lv_chat_record;
	private RelativeLayout rl__chat_record;

	// 底部bar
	private LinearLayout player_bar;
	private ImageButton Startchat;
	private LinearLayout textMessageEmoticonLayout;
	private EditText editTextMessage;
	private Button buttonSendMessage;

	private HttpUtils httpUtils = new HttpUtils();
	/**
	 * Rows of the chat ListView, each holding user_name and user_record keys that the
	 * SimpleAdapter from initIM maps to the row's two TextViews; every append is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> myArrayList;
	private Handler handler_chat;
	/**
	 * Not changed anywhere in this class, so every audience request asks for page 0 with a page
	 * size of 1000.
	 */
	private int pageNumber = 0;
	private boolean first = true;

	/**
	 * Copy of the last non-empty audience page, handed to a newly built adapter on each refresh.
	 */
	private JSONArray data;

	// 支付订单包含参数
	private String userCount;
	/**
	 * Set by uploadLiveOrder before its request goes out, and read later by pay_ali, pay_weixin
	 * and enterChannel.
	 */
	private String productName;
	private String productDetail;
	private String tradeNo;
	// 支付金额
	private double realMoney;
	/**
	 * Filled from the add_order_info response; until it arrives all three stay 0.0, which the pay
	 * button treats as nothing to pay.
	 */
	private double balancePayMoney;
	private double thirdPartyMoney;

	// 设置支付方式
	private ArrayList<HashMap<String, Object>> data_pay_way;
	private BaseAdapter_Pay_New ba_pay_way;
	private CircleImageView civ_head_img;
	private TextView tv_name;
	private MyListView lv_pay_way;
	/**
	 * Created each time the pay button is pressed with a positive amount; pay_weixin sends its
	 * PayReq through this instance.
	 */
	private IWXAPI api;
	private TextView tv_realMoney;
	private TextView tv_thirdPartyMoney;
	private TextView tv_balancePayMoney;
	private RelativeLayout rl;
	private String creatorNickName;
	private String creatorRealName;

	private int mScreenHeight;

	/**
	 * Read once in onCreate; the creator profile dialog is sized from these, e.g. a 1080 x 1920
	 * screen gives an 810 x 1280 dialog.
	 */
	private int mScreenWidth;

	/**
	 * Follow state from the last profile response, flipped by doFollow and cancelFollow; it
	 * decides which request the follow button sends.
	 */
	private boolean followed;

	/**
	 * Bound to the button of the most recently inflated profile dialog, so follow responses
	 * relabel that dialog.
	 */
	private Button bt_follow;

	private ImageButton share_live;
	private Bitmap originalimage_cover;
	/**
	 * Avatar bitmaps filled by imageDownload, one decoded as-is and one scaled copy that falls
	 * back to a bundled drawable; ShareUtil and the profile dialog read them.
	 */
	private Bitmap originalimage_photo;
	private Bitmap compressimage_cover;
	private Bitmap compressimage_photo;
	private String imagefilename_cover;
	private String imagefilename_photo;
	private TextView tv_number;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private PayReceiver receiver;

	private boolean mHardware = true;
	/**
	 * Not changed anywhere in this class, so the video view is told not to pause in the background
	 * and onPause and onResume leave playback alone.
	 */
	private boolean pauseInBackgroud = false;

	// 网易内核对象
	NEMediaPlayer mMediaPlayer = new NEMediaPlayer();

	/**
	 * Binds the views before reading the extras, starts playback, and registers the pay receiver
	 * before the payment dialog can start a WeChat payment. The screen size is read here, before
	 * any profile dialog needs it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_player);

		share_live = (ImageButton) findViewById(R.id.share_live);

		player_bar = (LinearLayout) findViewById(R.id.player_bar);
		Startchat = (ImageButton) findViewById(R.id.Startchat);
		textMessageEmoticonLayout = (LinearLayout) findViewById(R.id.textMessageEmoticonLayout);
		rl__chat_record = (RelativeLayout) findViewById(R.id.rl__chat_record);
		lv_chat_record = (ListView) findViewById(R.id.lv_chat_record);
		editTextMessage = (EditText) findViewById(R.id.editTextMessage);
		buttonSendMessage = (Button) findViewById(R.id.buttonSendMessage);

		mPlayBack = (ImageButton) findViewById(R.id.player_exit);
		mPlayBack.getBackground().setAlpha(0);
		mVideoView = (NEVideoView) findViewById(R.id.video_view);

		mLoadingView = findViewById(R.id.buffering_prompt);
		exitroom = (ImageButton) findViewById(R.id.exitroom);

		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_guanzhong);
		mRecyclerView
				.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
		civ_head_img = (CircleImageView) findViewById(R.id.civ_head_img);
		tv_name = (TextView) findViewById(R.id.tv_name);
		rl = (RelativeLayout) findViewById(R.id.rl);
		tv_number = (TextView) findViewById(R.id.tv_number);

		// 获取当前Activity所在的容器
		Intent intent = getIntent();

		// 接收参数
		mMediaType = intent.getStringExtra("mMediaType");
		// Decoding is fixed to software whatever the Intent holds, so the check below always
		// leaves mHardware false.
		mDecodeType = "software";
		mVideoPath = intent.getStringExtra("mVideoPath");
		roomid = intent.getStringExtra("roomid");
		cid = intent.getStringExtra("cid");
		fee = intent.getStringExtra("fee");
		crid = intent.getStringExtra("crid");
		cover = intent.getStringExtra("cover");
		photo = intent.getStringExtra("photo");
		creatorNickName = intent.getStringExtra("creatorNickName");
		creatorRealName = intent.getStringExtra("creatorRealName");
		userCount = intent.getStringExtra("userCount");
		code = intent.getStringExtra("code");
		creator = intent.getStringExtra("creator");

		// An ACTION_VIEW launch overrides the path extra with the Intent's data URI string.
		String scheme = intent.getAction();
		if (!TextUtils.isEmpty(scheme)) {
			if (scheme.equals(Intent.ACTION_VIEW)) {
				mVideoPath = intent.getDataString();
			}
		}

		if (mDecodeType.equals("hardware")) {
			mHardware = true;
		} else if (mDecodeType.equals("software")) {
			mHardware = false;
		}

		// Uri.parse throws on a null string, so the path extra or the ACTION_VIEW data must be
		// present.
		mUri = Uri.parse(mVideoPath);

		if (mUri != null) {
			List<String> paths = mUri.getPathSegments();
			String name = paths == null || paths.isEmpty() ? "null" : paths
					.get(paths.size() - 1);
		}

		// 绑定媒体控制器到VideoView上
		mMediaController = new NEMediaController(this, mMediaType, "",
				Boolean.valueOf(false));

		// Live streams get buffer strategy 0 and all other media types 1; mMediaType must be
		// non-null because equals is called on it.
		if (mMediaType.equals("livestream")) {
			mVideoView.setBufferStrategy(0);
		} else {
			mVideoView.setBufferStrategy(1);
		}
		// The controller, buffering indicator and decoder settings are applied before setVideoPath
		// and start, so they take effect for this stream.
		mVideoView.setMediaController(mMediaController);
		mVideoView.setBufferingIndicator(mLoadingView);
		mVideoView.setMediaType(mMediaType);
		mVideoView.setHardwareDecoder(mHardware);
		mVideoView.setPauseInBackground(pauseInBackgroud);
		mVideoView.setVideoPath(mVideoPath);
		mMediaPlayer.setLogLevel(NELP_LOG_SILENT);
		mVideoView.requestFocus();
		mVideoView.start();
		Log.d(TAG, "Version = " + mMediaPlayer.getVersion());

		//启动微信支付结果广播
    	receiver = new PayReceiver(); 
        // Listens only for the WeChat result action; PayReceiver turns it into an enterChannel
        // call.
        IntentFilter filter = new IntentFilter();  
        filter.addAction(WEIXIN_PAY_RESULT_SUCESS);
        registerReceiver(receiver, filter);  
		
		// 获取屏幕宽高
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

		// A charged room dims the overlay to alpha 200 of 255 and opens payment; otherwise the
		// overlay is fully transparent. enterChannel sets it back to 0 once the server admits the
		// user.
		if (code.equals("error_live_channel_not_charged")) {
			View v = findViewById(R.id.transparent);
			v.getBackground().setAlpha(200);
			// 支付界面
			setDialog();
			// 发起订单并上传到服务器支付
			uploadLiveOrder();
		} else {
			View v = findViewById(R.id.transparent);
			v.getBackground().setAlpha(0);
		}

		// Real name first, falling back to the nickname when the real name is null or empty.
		if (!TextUtils.isEmpty(creatorRealName)) {
			tv_name.setText(creatorRealName);
		} else {
			tv_name.setText(creatorNickName);
		}

		civ_head_img.setOnClickListener(this);
		// 获取主播头像图片
		new imageDownload().execute();
		// 第一次获取观众列表
		getAudienceList();
		// Must follow the view binding above, because it attaches the chat adapter and touch
		// listeners to lv_chat_record and mVideoView.
		initIM();

		// 返回
		mPlayBack.setOnClickListener(this);
		// 发表聊天开始
		Startchat.setOnClickListener(this);
		// 退出房间
		exitroom.setOnClickListener(this);
		// 分享直播间
		share_live.setOnClickListener(this);

	}

	/**
	 * Builds the chat adapter over an empty myArrayList, then hooks up the send button, the IM
	 * message and member listeners, and the keyboard-dismissing touch handlers. The adapter is set
	 * first because every later append casts lv_chat_record's adapter to SimpleAdapter.
	 */
	public void initIM() {
		myArrayList = new ArrayList<HashMap<String, String>>();

		SimpleAdapter mySimpleAdapter = new SimpleAdapter(this, myArrayList,
				R.layout.lv_chat_record, new String[] { "user_name",
						"user_record" }, new int[] { R.id.user_name,
						R.id.user_record });

		lv_chat_record.setAdapter(mySimpleAdapter);

		// 发送消息
		buttonSendMessage.setOnClickListener(this);

		getMessage();

		menberChanged();

		setKeyboard();

	}

	/**
	 * Touching the chat list or the video undoes the Startchat click: the bottom bar comes back,
	 * the text input row hides, and the keyboard is dismissed. Each listener returns whatever
	 * hideSoftInputFromWindow reports, and that value decides whether the touch counts as
	 * consumed.
	 */
	public void setKeyboard() {
		lv_chat_record.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				boolean bool = false;
				// Any failure here, such as having no focused view to take a window token from, is
				// caught and reported as not consumed.
				try {
					player_bar.setVisibility(View.VISIBLE);
					textMessageEmoticonLayout.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					bool = imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bool;
			}
		});

		mVideoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				player_bar.setVisibility(View.VISIBLE);
				textMessageEmoticonLayout.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				return imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
		});
	}

	/**
	 * Inflates the payment layout and keeps its three amount TextViews, which uploadLiveOrder's
	 * callback fills in. It then shows an AlertDialog whose single button chooses the payment
	 * path, so it must run before uploadLiveOrder.
	 */
	public void setDialog() {

		// 要填充的布局
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout ll = (LinearLayout) inflater.inflate(
				R.layout.dialog_player, null);

		tv_realMoney = (TextView) ll.findViewById(R.id.tv_realMoney);
		tv_thirdPartyMoney = (TextView) ll.findViewById(R.id.tv_thirdPartyMoney);
		tv_balancePayMoney = (TextView) ll.findViewById(R.id.tv_balancePayMoney);
		lv_pay_way = (MyListView) ll.findViewById(R.id.lv);

		data_pay_way = new ArrayList<HashMap<String, Object>>();

		// 支付宝
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The state flag marks the default choice for BaseAdapter_Pay_New; Alipay is on and WeChat
		// off.
		map.put("name", "支付宝");
		map.put("icon", R.drawable.icon_alipay);
		map.put("state", true);
		data_pay_way.add(map);

		// 微信
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("name", "微信");
		map1.put("icon", R.drawable.icon_wx_pay);
		map1.put("state", false);
		data_pay_way.add(map1);

		ba_pay_way = new BaseAdapter_Pay_New(this, data_pay_way);
		lv_pay_way.setAdapter(ba_pay_way);
		// Marks row 0 as checked so Alipay is the initial choice; the pay button reads
		// getCheckedItemPosition.
		lv_pay_way.setItemChecked(0, true);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setView(ll);
		dialog.setPositiveButton("立即支付", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				// 如果订单金额为0,不调起支付接口,直接调起再次进入频道接口
				if (MathUtil.compare(thirdPartyMoney, Double.parseDouble("0")) <= 0) {
					enterChannel();
					return;
				}
				// Built before the method check because the WeChat branch queries it for
				// installation and API support, and pay_weixin later sends through it.
				api = WXAPIFactory.createWXAPI(NEVideoPlayerActivity.this,
						"YOUR_WX_APP_ID", true);
				api.registerApp("YOUR_WX_APP_ID");

				// -1 means no row is checked; 0 and 1 follow the order in which rows were added to
				// data_pay_way.
				int position = lv_pay_way.getCheckedItemPosition();

				// 如果没有选中支付方式
				if (position == -1) {
					Toast.makeText(NEVideoPlayerActivity.this, "请选择支付方式！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// 如果选中支付宝
				if (position == 0) {
					new pay_ali().execute();
					return;
				}

				// 如果选中微信
				if (position == 1) {

					// 如果没安装微信
					if (!api.isWXAppInstalled()) {
						Toast.makeText(NEVideoPlayerActivity.this,
								"微信未安装，无法支付！", Toast.LENGTH_SHORT).show();
						return;
					}

					// 如果当前版本不支持支付功能
					if (!api.isWXAppSupportAPI()) {
						Toast.makeText(NEVideoPlayerActivity.this, "当前版本不支持支付功能",
								Toast.LENGTH_SHORT).show();
						return;
					}

					// 开始支付操作
					new pay_weixin().execute();

				}
			}
		});

		dialog.show();

	}

	/**
	 * Held in fields so onDestroy can remove exactly the instances registered here.
	 */
	private EMMessageListener messageListener;
	private EMChatRoomChangeListener roomListener;

	/**
	 * Creates handler_chat on the calling thread, the main thread when reached from onCreate, and
	 * only then registers the listener. Callbacks can fire as soon as registration returns and
	 * post each received batch to that handler as msg.obj with what 0.
	 */
	public void getMessage() {
		try {
			handler_chat = new FirstHandler();

			EMClient.getInstance().chatManager()
					.addMessageListener(messageListener = new EMMessageListener() {

						@Override
						public void onMessageChanged(EMMessage arg0,
								Object arg1) {

						}

						@Override
						public void onCmdMessageReceived(
								List<EMMessage> arg0) {

						}

						@Override
						public void onMessageDeliveryAckReceived(
								List<EMMessage> message) {

						}

						@Override
						public void onMessageReadAckReceived(
								List<EMMessage> arg0) {

						}

						@Override
						public void onMessageReceived(
								List<EMMessage> EMMmessages) {

							// 回调是非主线程,将结果随消息传回handler中
							Message msg = handler_chat.obtainMessage();
							msg.what = 0;
							msg.obj = EMMmessages;
							handler_chat.sendMessage(msg);

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the input text as a group-chat message to roomid, with the user's nickname as an
	 * attribute, then echoes it locally under a fixed label. The echo is needed because the
	 * message listener adds only received messages. Empty input does nothing; on an exception the
	 * text stays in the box.
	 */
	public void sendmessage() {
		try {
			if (!TextUtils.isEmpty(editTextMessage.getText().toString())) {
				EMMessage message = EMMessage.createTxtSendMessage(
						editTextMessage.getText().toString(), roomid);
				message.setAttribute("nickName",
						MyPreferences.getNickName(getApplicationContext()));
				message.setChatType(EMMessage.ChatType.GroupChat);
				EMClient.getInstance().chatManager().sendMessage(message);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_name", "我： ");
				map.put("user_record", editTextMessage.getText().toString());
				myArrayList.add(map);

				((SimpleAdapter) lv_chat_record.getAdapter()).notifyDataSetChanged();
				// Selecting position size, one past the last row, scrolls the list to the newest
				// entry.
				lv_chat_record.setSelection(myArrayList.size());

				// 消息发送完毕，清空发送输入框
				editTextMessage.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 聊天室改变
	public void menberChanged() {
		// Joins and exits each start a changeMenber task to post a notice row and re-request the
		// audience list; destroy events are only logged and kicks are ignored.
		try {
			EMClient.getInstance().chatroomManager()
					.addChatRoomChangeListener(roomListener = new EMChatRoomChangeListener() {
						@Override
						public void onChatRoomDestroyed(String arg0, String arg1) {
							Log.d("tag", "onChatRoomDestroyed");
						}

						@Override
						public void onMemberExited(String roomId,
								String roomName, String participant) {
							Log.d("tag", "onMemberExited");
							new changeMenber(participant, false).execute();
							getAudienceList();
						}

						@Override
						public void onMemberJoined(String roomId,
								String participant) {
							Log.d("tag", "onMemberJoined");
							new changeMenber(participant, true).execute();
							getAudienceList();
						}

						@Override
						public void onMemberKicked(String arg0, String arg1,
								String arg2) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the looper of the thread that created it, so list and adapter updates happen there.
	 * Messages addressed to other rooms are skipped; a missing nickname attribute yields the name
	 * "null: ".
	 */
	@SuppressLint("HandlerLeak")
	private class FirstHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			int i = msg.what;
			for (EMMessage message : (List<EMMessage>) msg.obj) {
				if (!roomid.equals(message.getTo())) {
					continue;
				}

				HashMap<String, String> map = new HashMap<String, String>();

				map.put("user_name", message.getStringAttribute("nickName",
						null) + ": ");
				// The text is cut from the body's string form by dropping its first five
				// characters and its last one, so it depends on that toString layout. A string
				// shorter than six characters throws StringIndexOutOfBoundsException out of
				// handleMessage.
				map.put("user_record", (message.getBody() + "").substring(5 , (message.getBody() + "").length()-1));

				myArrayList.add(map);

				((SimpleAdapter) lv_chat_record.getAdapter()).notifyDataSetChanged();
				lv_chat_record.setSelection(myArrayList.size());
			}

		}
	}

	/**
	 * 退出频道
	 */
	public void exit() {
		// Leaving the IM room is tried first, and a failure there does not stop the server
		// withdrawal request below; both outcomes are only logged.
		try {
			EMClient.getInstance().chatroomManager().leaveChatRoom(roomid);
		} catch (Exception e) {

			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("crid", crid);
		params.addQueryStringParameter("userId",
				MyPreferences.getUserId(getApplicationContext()) + "");
		httpUtils
				.send(HttpRequest.HttpMethod.POST,
						HttpUtil.getInstance().getServiceFullUrl("neteaseVCloudServices")
								+ "/channelWithdraw", params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Log.d("tag", "退出频道sucess");

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Log.d("tag", "退出频道false");
							}
						});

	}

	/**
	 * 获取观众列表
	 */
	public void getAudienceList() {
		// Each call sends one request. A non-empty content array replaces the adapter with a new
		// one over a fresh copy of the list; an empty or missing result leaves the current list on
		// screen.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cid", cid);
		params.addQueryStringParameter("crid", crid);
		params.addQueryStringParameter("pageNumber", pageNumber + "");
		params.addQueryStringParameter("pageSize", "1000");

		httpUtils.send(HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("neteaseVCloudServices") + "/getChannelUserPage",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("tag", "获取观众Success");
						if (!TextUtils.isEmpty(responseInfo.result)) {
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj != null) {
								JSONArray jsonArray = null;
								// A missing result object becomes an empty array, so the size
								// check below skips the update.
								if (obj.getJSONObject("result") != null) {
									jsonArray = obj.getJSONObject("result")
											.getJSONArray("content");
								} else {
									jsonArray = new JSONArray();
								}
								if (jsonArray != null && jsonArray.size() > 0) {
									data = null;
									data = new JSONArray();
									data.addAll(jsonArray);

									mAdapter = new BaseAdapter_Member_RecyclerView(
											NEVideoPlayerActivity.this,
											data);

									// Looks up the same RecyclerView again and resets its
									// horizontal single-row layout manager before attaching the
									// new adapter.
									mRecyclerView = null;
									mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_guanzhong);
									mRecyclerView
											.setLayoutManager(new StaggeredGridLayoutManager(
													1,
													StaggeredGridLayoutManager.HORIZONTAL));
									mRecyclerView.setAdapter(mAdapter);
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("tag", "获取观众Failure");
					}
				});

	}

	/**
	 * 上传直播间订单到服务器
	 */
	public void uploadLiveOrder() {
		// Generates the trade number and product text right away, so the payment tasks and
		// enterChannel can use them, while the three amounts arrive only with the server's
		// response. The order goes out as a JSON string with orderType "3" and the user's id
		// nested under user.
		RequestParams params = new RequestParams();
		tradeNo = AlipayUtil.getOutTradeNo(); // 生成订单号
		JSONObject obj = new JSONObject();
		obj.put("phTradeNo", tradeNo);
		// With crid 12 and fee 5, the description is the fixed prefix followed by "12 : 5元";
		// productName below gets the same text.
		productDetail = "用户进入付费直播间" + crid + " : " + fee + "元";
		obj.put("productDesc", "用户进入付费直播间" + crid + " : " + fee + "元");
		obj.put("realMoney", fee);
		JSONObject user = new JSONObject();
		user.put("id", MyPreferences.getUserId(getApplicationContext()) + "");
		obj.put("user", user);
		obj.put("orderType", "3");
		String orderStr = obj.toJSONString();
		params.addQueryStringParameter("orderStr", orderStr);
		productName = "用户进入付费直播间" + crid + " : " + fee + "元";
		params.addQueryStringParameter("productName", "用户进入付费直播间" + crid
				+ " : " + fee + "元");
		
		httpUtils.send(HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("orderService/add_order_info"), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("tag", "上传直播订单到服务器sucess");

						if (!TextUtils.isEmpty(responseInfo.result)) {
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// A reply without a result object leaves the amounts as they were;
							// absent keys inside it read as 0.0 through getDoubleValue.
							if (obj == null || obj.getJSONObject("result") == null) return;
							realMoney = obj.getJSONObject("result")
									.getDoubleValue("realMoney");
							balancePayMoney = obj.getJSONObject("result")
									.getDoubleValue("balancePayMoney");
							thirdPartyMoney = obj.getJSONObject("result")
									.getDoubleValue("thirdPartyMoney");
							tv_realMoney.setText("房间收费：" + realMoney);
							tv_balancePayMoney.setText("账户余额：" + balancePayMoney);
							tv_thirdPartyMoney.setText("应付金额：" + thirdPartyMoney);

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("tag", "上传直播订单到服务器false");
					}
				});

	}

	/**
	 * 再次进入频道
	 */
	public void enterChannel() {
		// Sends the tradeNo generated by uploadLiveOrder along with the channel and room ids.
		// Success clears the overlay dimmed in onCreate; failure only shows a toast and leaves the
		// overlay dimmed.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cid", cid);
		params.addQueryStringParameter("userId",
				MyPreferences.getUserId(getApplicationContext()) + "");
		params.addQueryStringParameter("tradeNo", tradeNo);
		params.addQueryStringParameter("crid", crid);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("neteaseVCloudServices")
						+ "/enterChannel", params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("tag", "再次登入频道sucess");
						View v = findViewById(R.id.transparent);
						v.getBackground().setAlpha(0);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("tag", "再次登入频道false");
						Toast.makeText(NEVideoPlayerActivity.this, "进入频道失败",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	@Override
	protected void onStop() {
		Log.d(TAG, "NEVideoPlayerActivity onStop");
		super.onStop();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "NEVideoPlayerActivity onPause");
		// Paired with Session.onResume in onResume.
		Session.onPause(this);
		if (pauseInBackgroud) {
			mVideoView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the player, leaves the room, then undoes each registration made during onCreate
		// in turn.
		mVideoView.release_resource();
		exit();
		unregisterReceiver(receiver);
		EMClient.getInstance().chatManager().removeMessageListener(messageListener);
		EMClient.getInstance().chatroomManager().removeChatRoomChangeListener(roomListener);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		Session.onResume(this);
		if (pauseInBackgroud) {
			// 后台暂停开启且当前未暂停时继续播放
			if (!(mVideoView.isPaused())) {
				mVideoView.start();
			}
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	// 按钮点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button finishes without setting a result, while exitroom reports RESULT_OK to
		// the caller.
		case R.id.player_exit: // 返回按钮
			mVideoView.release_resource();
			// 销毁当前Activity
			finish();
			break;
		case R.id.Startchat: // 聊天按钮
			// 使系统主动弹出输入法
			InputMethodManager inputManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles the keyboard open, then focuses the input and swaps the bottom bar for the
			// input row; setKeyboard's touch handlers reverse this.
			inputManager.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
			// 得到焦点
			editTextMessage.requestFocus();
			// 不显示发送聊天按钮
			player_bar.setVisibility(View.GONE);
			// 显示发送按钮
			textMessageEmoticonLayout.setVisibility(View.VISIBLE);

			break;
		case R.id.buttonSendMessage: // 发送按钮
			sendmessage();
			break;
		case R.id.exitroom: // 退出按钮
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.share_live: // 分享直播
			// Shares the avatar bitmaps and saved file name from imageDownload; until that task
			// finishes they are still null.
			String shorttitle = "美术写生直播中";
			String fulltitle="美术写生直播中";
			String targeurl = "http://a.mlinks.cc/AAwt?" + "cid=" + cid + "&crid="
			+ crid;
			ShareUtil shareUtil = new ShareUtil(NEVideoPlayerActivity.this,shorttitle,fulltitle,
			targeurl, originalimage_photo,compressimage_photo,imagefilename_photo);
			shareUtil.ShareWindow(getCurrentFocus());
			break;
		case R.id.civ_head_img:
			// 点击主播头像,获取主播信息
			getHeaderInfo();
			break;
		}
	}
	
	/**
	 * Fetches the creator's profile as seen by the current user. Each success builds a new dialog,
	 * rebinding bt_follow and refreshing followed, so the follow button always acts on the latest
	 * dialog.
	 */
	private void getHeaderInfo() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("curUserId",
				MyPreferences.getUserId(getApplicationContext()) + "");
		params.addQueryStringParameter("userId", creator);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("userService/getNeteaseVCloudUserInfo"), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("tag", "获取主播信息sucess");
						if (!TextUtils.isEmpty(responseInfo.result)) {
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// A response whose success flag is false shows nothing.
							if (obj.getBooleanValue("success")) {
								JSONObject result = obj
										.getJSONObject("result");
								followed = result.getBooleanValue("followed");

								LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
								View view = inflater.inflate(
										R.layout.zhubo_head, null);

								ImageView im_close = (ImageView) view
										.findViewById(R.id.im_close);
								CircleImageView civ_head_img = (CircleImageView) view
										.findViewById(R.id.civ_head_img);
								TextView tv_name = (TextView) view
										.findViewById(R.id.tv_name);
								TextView tv_follow_number = (TextView) view
										.findViewById(R.id.tv_follow_number);
								TextView tv_fans_number = (TextView) view
										.findViewById(R.id.tv_fans_number);
								TextView tv_writing_number = (TextView) view
										.findViewById(R.id.tv_writing_number);
								bt_follow = (Button) view
										.findViewById(R.id.bt_follow);

								tv_follow_number.setText(result
										.getString("friendCount"));
								tv_fans_number.setText(result
										.getString("fansCount"));
								tv_writing_number.setText(result
										.getString("topicCount"));

								if (!TextUtils.isEmpty(creatorRealName)) {
									tv_name.setText(creatorRealName);
								} else {
									tv_name.setText(creatorNickName);
								}
								if (compressimage_photo != null) {
									civ_head_img
											.setImageBitmap(compressimage_photo);
								}

								// Only the followed case relabels the button; otherwise the
								// layout's own label stays.
								if (followed) {
									bt_follow.setText("已关注");
								}

								bt_follow
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// Reads followed at click time, so a finished follow
												// or unfollow changes what the next click sends.
												if (followed) {
													cancelFollow();
												} else {
													doFollow();
												}
											}
										});

								AlertDialog.Builder builder = new AlertDialog.Builder(
										NEVideoPlayerActivity.this);
								builder.setView(view);
								final AlertDialog headerDialog = builder
										.create();
								// Alpha 0.8 is applied before show; width and height are set after
								// show from the screen size read in onCreate.
								Window window = headerDialog.getWindow();
								WindowManager.LayoutParams wmParams = window.getAttributes();
								wmParams.alpha = 0.8F;
								window.setAttributes(wmParams);
								headerDialog.show();
								WindowManager.LayoutParams lp = headerDialog.getWindow()
										.getAttributes();

								lp.width = mScreenWidth * 3 / 4;
								lp.height = mScreenHeight * 2 / 3;

								headerDialog.getWindow().setAttributes(lp);
								im_close.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										headerDialog.dismiss();

									}
								});

							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("tag", "获取主播信息false");
					}
				});

	}
	
	/**
	 * 取消关注
	 */
	private void cancelFollow() {

		// Removes the follow from the current user to creator; only a success response flips
		// followed and relabels the button.
		RequestParams params = new RequestParams();

		params.addQueryStringParameter("from", MyPreferences
				.getUserId(getApplicationContext())
				+ "");
		params.addQueryStringParameter("to", creator);

		httpUtils.send(HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("followServices/remove_follow"), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("tag", "取消关注sucess");
						if (!TextUtils.isEmpty(responseInfo.result)) {
							JSONObject obj = JSON.parseObject(responseInfo.result);
							boolean success = obj.getBooleanValue("success");
							if (success) {
								bt_follow.setText("关注Ta");
								followed = false;
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("tag", "取消关注false");

					}
				});
	}

	/**
	 * 执行关注
	 */
	private void doFollow() {
		// Adds a follow from the current user to creator; only a success response sets followed
		// and relabels the button.
		RequestParams params = new RequestParams();

		params.addQueryStringParameter("from", MyPreferences
				.getUserId(getApplicationContext())
				+ "");
		params.addQueryStringParameter("to", creator);

		httpUtils.send(HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("followServices/add_follow"), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("tag", "执行关注sucess");
						if (!TextUtils.isEmpty(responseInfo.result)) {
							JSONObject obj = JSON.parseObject(responseInfo.result);
							boolean success = obj.getBooleanValue("success");
							if (success) {
								bt_follow.setText("取消关注");
								followed = true;
							}
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("tag", "执行关注false");
					}
				});

	}
	
	// 异步获取头像图片
	private class imageDownload extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs on a worker thread. It resolves the creator's photo to a URL, downloads it,
			// decodes an original and a scaled copy, and saves the scaled copy under the URL's
			// last path segment. Any exception leaves the result false, so the header keeps its
			// current image.
			Boolean b = false;
			try {
				// 获取头像url
				String imageurl_photo = HttpUtil.getInstance().getImageUrl(
						photo);
				Log.d("tag", "photo:" + photo);
				Log.d("tag", "imageurl_photo:" + imageurl_photo);
				String path_photo = ImageDownLoader
						.DownLoadImage(imageurl_photo);
				originalimage_photo = BitmapFactory.decodeFile(path_photo);
				compressimage_photo = ImageUtils.getScareImage(path_photo);
				if (compressimage_photo == null) {
					compressimage_photo = BitmapFactory.decodeResource(
							getResources(), R.drawable.pinghua);

				}
				// lastIndexOf keeps the slash, e.g. ".../a/b.jpg" gives "/b.jpg".
				imagefilename_photo = imageurl_photo.substring(
						imageurl_photo.lastIndexOf("/"), imageurl_photo.length());
				// Replaced by the name returned from savaBitmap, which is what sharing uses.
				imagefilename_photo = ImageUtils.savaBitmap(imagefilename_photo,
						compressimage_photo);

				b = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// 刷新头像
			if (result) {
				civ_head_img.setImageBitmap(compressimage_photo);
			}

		}

	}

	/**
	 * Looks up a participant's nickname off the main thread, then posts a row saying they entered
	 * or left; statue true means joined.
	 */
	private class changeMenber extends AsyncTask<Void, Void, JSONObject> {
		String userId;
		Boolean statue;

		public changeMenber(String participant, Boolean Statue) {
			userId = participant;
			statue = Statue;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				String res = HttpUtil.getInstance().getNickName(userId);

				JSONObject obj = JSONObject.parseObject(res);
				if (obj != null && obj.getBooleanValue("success")) {
					return obj.getJSONObject("result");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Failures return an empty object rather than null, so onPostExecute still adds a row,
			// named "null ".
			return new JSONObject();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (result != null) {
				String nickName = result
						.getString("nickName");
				if (statue) {
					// 进入房间

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("user_name", nickName + " ");
					map.put("user_record", "进入房间");
					myArrayList.add(map);

					((SimpleAdapter) lv_chat_record.getAdapter()).notifyDataSetChanged();
					lv_chat_record.setSelection(myArrayList.size());

				} else {
					// 离开房间
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("user_name", nickName + " ");
					map.put("user_record", "离开房间");
					myArrayList.add(map);

					((SimpleAdapter) lv_chat_record.getAdapter()).notifyDataSetChanged();
					lv_chat_record.setSelection(myArrayList.size());
				}
			}

		}

	}

	/**
	 * Builds and signs an order string from productName, productDetail, thirdPartyMoney and
	 * tradeNo, then waits in PayTask.pay on the worker thread until the payment screen returns its
	 * result string.
	 */
	public class pay_ali extends AsyncTask<Void, Integer, Boolean> {
		private String orderInfo;
		private String res;

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean b = false;

			try {
				orderInfo = AlipayUtil.getOrderInfo(productName, productDetail,
						thirdPartyMoney + "", tradeNo);
				String sign = AlipayUtil.sign(orderInfo);
				try {
					// 仅需对sign 做URL编码
					sign = URLEncoder.encode(sign, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Only the sign value is URL-encoded and quoted; the order info and sign type are
				// appended as they are.
				String payInfo = orderInfo + "&" + "sign=\"" + sign + "\"&"
						+ AlipayUtil.getSignType();

			
				// 构造PayTask 对象
				PayTask alipay = new PayTask(NEVideoPlayerActivity.this);
				// 调用支付接口，获取支付结果
				res = alipay.pay(payInfo);

				b = true;
			} catch (Exception e) {

				e.printStackTrace();
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				// The result is false only if building or paying threw, and then nothing is shown.
				// Statuses other than the two handled below only show a failure toast.
				PayResult payResult = new PayResult(res);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。

					Toast.makeText(NEVideoPlayerActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();

					// 调用再次进入频道
					enterChannel();

				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						enterChannel();

					} else {
						// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
						Toast.makeText(NEVideoPlayerActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	}

	/**
	 * Shows a progress dialog, asks the server for a prepaid order for tradeNo and productName on
	 * a worker thread, copies the returned fields into a PayReq, and sends it through api.
	 * Completion is handled by PayReceiver when its broadcast arrives, not by this task.
	 */
	public class pay_weixin extends AsyncTask<Void, Integer, JSONObject> {
		private ProgressDialog pd;
		private String res;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = CreateDialog
					.progressdialog(NEVideoPlayerActivity.this, "获取订单中...");

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject object = null;
			try {
				/* 生成订单参数信息 */
				String res = HttpUtil.getInstance().unifiedOrder(tradeNo,
						productName);
				// Any exception here, from the request, logging or parsing, leaves object null,
				// which onPostExecute reports with a toast.
				Log.e("result", res);
				object = JSONObject.parseObject(res);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					if (result.getBooleanValue("success")) {
						JSONObject json = result.getJSONObject("result");
						PayReq req = new PayReq();
						req.appId = json.getString("appid");
						req.partnerId = json.getString("partnerid");
						req.prepayId = json.getString("prepayid");
						req.nonceStr = json.getString("noncestr");
						req.timeStamp = json.getString("timestamp");
						req.packageValue = json.getString("package");
						req.sign = json.getString("paysign");
						req.extData = "app data"; // optional
						// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
						Log.e("onPostExecute", "appId:" + req.appId
								+ ",partnerId:" + req.partnerId + ",prepayId:"
								+ req.prepayId + ",nonceStr：" + req.nonceStr
								+ ",timeStamp:" + req.timeStamp + ",sign:"
								+ req.sign);
						// api must already exist; the pay button creates it before this task is
						// started.
						Boolean re = api.sendReq(req);
						Log.e(TAG, "weixin pay result: " + re);
					} else {
						Toast.makeText(NEVideoPlayerActivity.this,
								result.getString("message"), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(NEVideoPlayerActivity.this, "发起微信支付请求失败，请重新提交支付！",
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block dismisses the progress dialog on every path, including a
				// malformed result.
				pd.dismiss();
			}
		}
	}
	
	
    /**
     * Registered in onCreate for WEIXIN_PAY_RESULT_SUCESS only; the action check repeats that
     * filter before enterChannel is called.
     */
    public class PayReceiver extends BroadcastReceiver{
    	@Override  
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(WEIXIN_PAY_RESULT_SUCESS)){
            	//调用再次进入频道
				enterChannel();
            }   
        }
    }

}
