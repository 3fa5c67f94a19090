/*
 * A FrameLayout that shows four room cards in a ViewPager that seems endless, moving on one page
 * every three seconds, with a row of dots marking the current card. init builds the cards and dots
 * once. notifyLunbo stores the JSON array and restarts the timer, and the adapter binds the reused
 * cards to that array by taking the page position modulo Count. A scheduled executor posts
 * messages to a Handler, which advances the pager; a finger drag stops the timer and the end of
 * the drag starts it again. Tapping a card runs enterChannel, which tells the server, logs into
 * the chat SDK, joins the chat room and then opens the player or a waiting screen, passing the
 * room values kept in the string fields.
 */
package com.jalsalio.pinghua.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.live.activity.NEVideoPlayerActivity;
import com.jalsalio.pinghua.live.activity.WaitAnchor;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 无限轮播控件
 */
public class SlideShowView extends FrameLayout {
	/*放轮播点的容器*/
	private LinearLayout point_ll;
	//上下文
	private Context context;
	/*轮播控件*/
	private ViewPager viewPager;
	/*总的页数*/
	private int Count = 4;
	/*当前轮播页*/
	private int cumulateCurrentPosition;
	/*手指拖动的标志，拖动时设为true，滑动结束重新开始轮播后设为false*/
	private Boolean isFinger = false;
    /*定时任务*/
    private ScheduledExecutorService scheduledExecutorService;
    /*ViewPager适配器*/
    private MyPagerAdapter pagerAdapter;
    //定义上一个点的位置
    private int orderLastPosition;
    //记录是否正在轮播
    private Boolean state = false;
    /**
     * Holds one inflated card per slot. Index i here matches index i in the six widget lists below
     * and in data, because init fills them all in the same loop.
     */
    private List<View> itemViewList = new ArrayList<View>();
    private List<CircleImageView> civ_head_img_list = new ArrayList<CircleImageView>();
    private List<ImageView> iv_creator_cover_list = new ArrayList<ImageView>();
    private List<TextView> tv_creator_name_list = new ArrayList<TextView>();
    private List<TextView> tv_user_number_list = new ArrayList<TextView>();
    private List<TextView> tv_room_name_list = new ArrayList<TextView>();
    private List<TextView> tv_status_list = new ArrayList<TextView>();
    //图片加载
 	private ImageLoader imageLoader = ImageLoader.getInstance();
 	//屏幕宽度
 	private int mScreenWidth;
 	//数据
 	private JSONArray data;
 	//XUtils
 	private HttpUtils httpUtils = new HttpUtils();
 	/**
 	 * Created in enterChannel and dismissed by the HTTP failure callback or by the chat-room
 	 * callbacks.
 	 */
 	private ProgressDialog pd;
 	/**
 	 * These fields are copied from the most recently tapped item by enterChannel and read later in
 	 * enterChatRoom to fill the next screen's intent.
 	 */
 	private String roomid;
	private String cid;
	private String http_pull_url;
	private String fee;
	private String crid;
	private String cover;
	private String photo;
	private String creatorNickName;
	private String creatorRealName;
	private String status;
	private String userCount;
	/**
	 * Taken from the enterChannel server response, not from the tapped item.
	 */
	private String code;
	private String creator;
 	
	/**
	 * Passed to the player as mMediaType when the room status is "1".
	 */
	private static final String LIVE = "livestream";
	private static final String VOD = "videoondemand";
	private static final String FOLLOW = "myfollow";
	
    /**
     * Built with no Looper argument, so it runs on the thread that constructs the view. Each timer
     * message moves one page past the last selected position, which onPageSelected keeps current.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(cumulateCurrentPosition + 1);
        };
    };
 	
    /**
     * Screen width is read before init, so it is set before any page is built; instantiateItem
     * sizes every cover from it.
     */
    public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		mScreenWidth = outMetrics.widthPixels;
    	init();
    }

    /**
     * Chains through the two-argument constructor to the three-argument one with a null
     * AttributeSet and defStyle 0.
     */
    public SlideShowView(Context context) {
        this(context,null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化元素
     */
    public void init() {
    	//添加需要加入ViewPager的点的View和圆点
    	for(int i=0;i<Count;i++){
    		//添加item
			View itemView = LayoutInflater.from(context).inflate(R.layout.baseadapter_activity_rooms_list, null);
			// Cards are inflated without a parent because the adapter adds and removes them from
			// the ViewPager, so one View serves every page position that maps to this slot.
			itemViewList.add(itemView);
			//拿到控件
			CircleImageView civ_head_img = (CircleImageView) itemView.findViewById(R.id.civ_head_img);
			ImageView iv_creator_cover = (ImageView) itemView.findViewById(R.id.iv_cover);
			TextView tv_creator_name = (TextView) itemView.findViewById(R.id.tv_name);
			RelativeLayout rl = (RelativeLayout) itemView.findViewById(R.id.rl);
			// The rl part of the card layout is hidden in every slide.
			rl.setVisibility(View.GONE);
			TextView tv_user_number = (TextView) itemView.findViewById(R.id.tv_number);
			TextView tv_room_name = (TextView) itemView.findViewById(R.id.tv_roomname);
			TextView tv_status = (TextView) itemView.findViewById(R.id.tv_status);
			//加入lists
			civ_head_img_list.add(civ_head_img);
			iv_creator_cover_list.add(iv_creator_cover);
			tv_creator_name_list.add(tv_creator_name);
			tv_user_number_list.add(tv_user_number);
			tv_room_name_list.add(tv_room_name);
			tv_status_list.add(tv_status);
    	}

		// With attachToRoot set to true, inflate returns this view itself, so the lookups below
		// search its newly added children.
		View slideView = LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this,true);

		point_ll = (LinearLayout)slideView. findViewById(R.id.pointLayout);
	  	for(int i=0;i<Count;i++){
	  		View pointView = new View(context);
	 		pointView.setBackgroundResource(R.drawable.point_select);
	 		// The enabled flag marks the current slide; init and onPageSelected keep exactly one
	 		// dot enabled.
	 		pointView.setEnabled(false);

	 		// The 15 by 15 size and the 10 left margin are raw pixels, not dp.
	 		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(15,15);
	 		layoutParam.leftMargin = 10;
	 		//添加子元素
			point_ll.addView(pointView, layoutParam);
		}

	  	/**
	  	 * ViewPager
	  	 */	
	  	//按顺序轮播
		viewPager = (ViewPager) slideView. findViewById(R.id.viewPager);
		viewPager.setFocusable(true);
		try {//控制ViewPager切换的时间
			// Reflection swaps ViewPager's private mScroller for FixedSpeedScroller so that each
			// page change animates for 1000 ms. If the field is missing or cannot be set, the
			// exceptions are ignored and the default scroller stays.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");	
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
			mScroller.set(viewPager, scroller);
		}catch(NoSuchFieldException e){		
		}catch(IllegalArgumentException e){		
		}catch(IllegalAccessException e){		
		}
	
		pagerAdapter = new MyPagerAdapter();
	    viewPager.setAdapter(pagerAdapter);
	    viewPager.setOnPageChangeListener(new MyPageChangeListener());
	    
	   //设置viewpager初始位置
 		viewPager.setCurrentItem(0);
 		// Starting at 0 leaves no page to the left of the first slide. The position then grows by
 		// one with each automatic advance.
 		cumulateCurrentPosition = 0;
        // Dot 0 is enabled and orderLastPosition is set to match, so the first onPageSelected call
        // disables the correct dot.
        point_ll.getChildAt(0).setEnabled(true);
        orderLastPosition = 0;
    }
    
    //传入数据更新页面
    public void notifyLunbo(JSONArray data){
    	this.data = data;
    	//停止轮播线程
    	if(this.state){
    		// Shutting down the running executor first keeps a single timer sending page messages.
    		stopPlay();
    		this.state = false;		//轮播回到循环的初始状态
    	}
    	//更新满页面
    	this.pagerAdapter.notifyDataSetChanged();
    	//更新完成之后重新开始轮播
    	if(!this.state){
    		// stopPlay clears state and state starts false, so this branch is taken on every call
    		// and the timer always restarts after a refresh.
    		startPlay();
    		this.state = true;
    	}
    }
    
    /**
     * 进行中主线程开始播放轮播线程
     */
	public void startPlay(){
		// Each call creates a new executor and stores it in the field. Callers must call stopPlay
		// first, because an earlier executor that is no longer referenced keeps running.
		this.state = true;
		//设置轮播线程
    	scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    	//设置定时任务
    	scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
    		// The timer thread only posts a message. The page change happens in handleMessage on
    		// the Handler's thread, since the ViewPager must be changed from the UI thread.
    		@Override
    		public void run() {
    			//同步锁
    			synchronized (viewPager) {
    				//在定时器中发送消息
    				handler.obtainMessage().sendToTarget();	
    			}
    		}
    	}, 2, 3, TimeUnit.SECONDS);//无限轮播
	}
	
	/**
	 * 进行中主线程中停止轮播线程
	 */
	public void stopPlay(){
		this.state = false;
		// Calling shutdown cancels further runs of the periodic task. A message already posted to
		// the handler still moves the page once.
		if(scheduledExecutorService != null){
			scheduledExecutorService.shutdown();
		}
	}
	
	//获取当前安装是否处于正在轮播状态
	public Boolean getState(){
		// Reports the flag that startPlay and stopPlay set, not whether the executor has actually
		// terminated.
		return state;
	}

	/**
     * 销毁资源，释放内存
     */
    private void destoryBitmaps(){
    	for (int i = 0; i < itemViewList.size(); i++) {
			ImageView imageView = (ImageView) this.itemViewList.get(i).findViewById(R.id.iv_cover);
			Drawable drawable = imageView.getDrawable();
			if(drawable!=null){
				drawable.setCallback(null);
			}
		}
    }
    
    /**
	 * 进入对应直播间
	 */
	public void enterChannel(JSONObject item){	
		// A user who is not logged in is sent to the login page, and the item is not recorded.
		if(!HttpUtil.getInstance().isLogin()){
			this.context.startActivity(new Intent(context, LoginPage.class));
		}else{
			pd = CreateDialog.progressdialog(context, "正在进入房间，请稍后...");
			pd.show();
			
			// The item's values are copied into fields because the asynchronous callbacks further
			// down the chain read them after this method returns.
			roomid = item.getString("roomid");
			cid = item.getString("cid");
			http_pull_url = item.getString("http_pull_url");
			fee = item.getString("fee");
			crid = item.getString("crid");
			cover = item.getString("cover");
			photo = item.getString("photo");
			creatorNickName = item.getString("creatorNickName");
			creatorRealName = item.getString("creatorRealName");
			status = item.getString("status");
			userCount = item.getString("userCount");
			creator = item.getString("creator");
			
			//1.通知服务器，某人进入某个房间
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("cid", cid);
			// The user id is concatenated with "" to turn it into a string parameter.
			params.addQueryStringParameter("userId", MyPreferences.getUserId(context)+"");
			params.addQueryStringParameter("crid", crid);
			
			// The user is sent on to the chat room only when the server response is non-empty. A
			// failed request closes the progress dialog and shows a short message.
			httpUtils.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl("neteaseVCloudServices/enterChannel"), params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					Log.d("tag", "第一次進入频道false");
					if(pd != null && pd.isShowing()){
						pd.dismiss();
					}
					Toast.makeText(context, "进入房间失败，请重试", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.d("tag", "第一次進入频道sucess");
					if (!TextUtils.isEmpty(responseInfo.result)) {
						JSONObject obj = JSON.parseObject(responseInfo.result);
						Log.d("tag", "enterChannel_obj:"+obj);
						// The response code is stored so that enterChatRoom can pass it to the
						// player.
						code = obj.getString("code");
						if (obj != null) {
							// Goes on to the chat login; the dialog stays open until enterChatRoom
							// closes it.
							loginIMServer();								
						}
					}
				}
			});
		}
	}
	
	/**
	 * Both onSuccess and onError of the login load the local groups and conversations and then
	 * join the chat room, so a failed login does not block entry. An exception thrown by the call
	 * itself goes straight to enterChatRoom.
	 */
	private void loginIMServer() {
		try {
			// The account is the stored user id as a string, and the token is the stored IM
			// password.
			String account = MyPreferences.getUserId(context)+"";
			String token = MyPreferences.getPassWordIM(context);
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
					Log.d("tag", "登录环信服务器onError");
					
					EMClient.getInstance().groupManager().loadAllGroups();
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
	 * Joins the room in roomid. Both onSuccess and onError dismiss the dialog and pick the next
	 * screen by status: "1" opens the player with every stored value and LIVE, and any other value
	 * opens WaitAnchor with only roomid.
	 */
	public void enterChatRoom(){		
		try {
			//2.加入环信聊天室
			EMClient.getInstance().chatroomManager().joinChatRoom(roomid, new EMValueCallBack<EMChatRoom>(){
				public void onSuccess(EMChatRoom value) {
					Log.d("tag","加入聊天室onSuccess");
					
					if(pd.isShowing()){
						pd.dismiss();
					}
					
					if (status.equals("1")) {
						Log.d("tag", "1");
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
						// The code field was set from the enterChannel response, not from the room
						// item.
						intent.putExtra("code", code);
						intent.putExtra("mMediaType", LIVE);
						intent.putExtra("creator", creator);
						Log.d("tag", "2");
						context.startActivity(intent);
						Log.d("tag", "3");
					} else {// 未开播，其它种类房间
						Intent intent = new Intent(context, WaitAnchor.class);
						intent.putExtra("roomid", roomid);
						context.startActivity(intent);
					}
				}
				
				public void onError(int error, String errorMsg) {
					Log.d("tag","加入聊天室onError");
					if(pd.isShowing()){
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
						intent.putExtra("mMediaType", LIVE);
						intent.putExtra("creator", creator);
						context.startActivity(intent);
					} else {// 未开播，其它种类房间
						Intent intent = new Intent(context, WaitAnchor.class);
						intent.putExtra("roomid", roomid);
						context.startActivity(intent);
					}
				}
			});
		} catch (Exception e) {
			// If joinChatRoom throws, the dialog is closed and no next screen is opened.
			e.printStackTrace();
			
			if(pd.isShowing()){
				pd.dismiss();
			}
		}
	}
	
	/**
	 * ViewPager切换稍微减速
	 */
	public class FixedSpeedScroller extends Scroller {

		/**
		 * Both startScroll overloads use this value, so every scroll, whether a swipe settling or
		 * setCurrentItem, takes 1000 ms whatever its distance.
		 */
		private int mDuration = 1000;
		
		public FixedSpeedScroller(Context context) {
			super(context);
		}
		
		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}
		
		public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
			super(context, interpolator,flywheel);
		}
		@Override
		
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
		@Override
		
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}
	
    /**
	 * ViewPager的监听器
	 * 当ViewPager中页面的状态发生改变时调用
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int i) {
			// Values are the ViewPager scroll states: 1 is dragging, 2 is settling and 0 is idle.
			switch(i) {
			case 1:// 手势滑动中
				//暂停线程
				stopPlay();
				// The flag makes idle restart the timer only after a user drag, not after an
				// automatic page change.
				isFinger = true;
				break;
			case 2:// 界面切换中
				break;
			case 0:// 滑动结束，即切换完毕或者加载完毕
				if(isFinger){
					startPlay();
					isFinger = false;
				}
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			// pos is the absolute pager position, which keeps growing; the handler advances from
			// it.
			cumulateCurrentPosition = pos;//累加一直在增加
			// The modulo maps the position to a dot, for example pos 9 with Count 4 gives dot 1;
			// the ternary avoids dividing by zero when Count is 0.
			int orderCurrentPosition = pos%(Count==0?1:Count);
			//改变控制点
			point_ll.getChildAt(orderLastPosition).setEnabled(false);
			point_ll.getChildAt(orderCurrentPosition).setEnabled(true);
			// 记录当前的下标
			orderLastPosition = orderCurrentPosition;
		}
		
	}
	
	//ViewPager适配器
	private class MyPagerAdapter extends PagerAdapter {   
		/**
		 * Counts down the pages that must still be rebuilt after notifyDataSetChanged.
		 */
		private int mChildCount = 0;   
		@Override
		public int getCount() {   
			// A count of Integer.MAX_VALUE lets the pager move forward almost without end, while
			// instantiateItem folds each position back onto the Count cards.
			return Integer.MAX_VALUE;   
		}   
		
		@Override   
		public boolean isViewFromObject(View view, Object obj) {   
			return view == obj;   
		}   
		@Override   
		public void destroyItem(View container, int position, Object object) {   
			((ViewPager) container).removeView((View) object);   
		}   
		
		/**   
		 * 生成指定位置的页面，复用已创建的item
		 */   
		@Override
		public Object instantiateItem(View container, int cumulateNextPosition) { 
			//计算下一个要显示的相对位置
			int orderNextPosition = cumulateNextPosition%Count;
			// For example, position 6 maps to slot 2 and reuses the same View as positions 2 and
			// 10. Count must stay above the number of pages the pager keeps alive at once, which
			// is three with the default offscreen limit, or one View would be added twice.
			View itemView = SlideShowView.this.itemViewList.get(orderNextPosition);
			CircleImageView civ_head_img = SlideShowView.this.civ_head_img_list.get(orderNextPosition);
			ImageView iv_creator_cover = SlideShowView.this.iv_creator_cover_list.get(orderNextPosition);			
			//动态调整首页大图高度
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_creator_cover.getLayoutParams();
			lp.width = mScreenWidth;
			// The cover is as wide as the screen and two thirds as tall, so a width of 1080 px
			// gives a height of 720 px.
			lp.height = mScreenWidth*2/3;
			iv_creator_cover.setLayoutParams(lp);
			iv_creator_cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			TextView tv_creator_name = SlideShowView.this.tv_creator_name_list.get(orderNextPosition);
			TextView tv_user_number = SlideShowView.this.tv_user_number_list.get(orderNextPosition);
			TextView tv_room_name = SlideShowView.this.tv_room_name_list.get(orderNextPosition);
			TextView tv_status = SlideShowView.this.tv_status_list.get(orderNextPosition);
			
			// Slots with no matching data entry are still added to the pager, but their widgets
			// are not rebound.
			if(data != null && orderNextPosition < data.size()){
				JSONObject itemData = data.getJSONObject(orderNextPosition);
				// The avatar prefers photo and falls back to cover. The cover prefers cover and
				// falls back to photo. With neither value, the reused ImageView keeps whatever
				// image it last showed.
				if (!TextUtils.isEmpty(itemData.getString("photo")) ) {
					String path = HttpUtil.getInstance().getImageUrl(itemData.getString("photo"));
					imageLoader.displayImage(path, civ_head_img);//头像	
				} else if (!TextUtils.isEmpty(itemData.getString("cover")) ) {//创建时用户无个人头像信息
					String path = HttpUtil.getInstance().getImageUrl(itemData.getString("cover"));
					imageLoader.displayImage(path, civ_head_img);//头像
				}
				if (!TextUtils.isEmpty(itemData.getString("cover")) ) {
					String path = HttpUtil.getInstance().getImageUrl(itemData.getString("cover"));
					imageLoader.displayImage(path, iv_creator_cover);//cover
				} else if (!TextUtils.isEmpty(itemData.getString("photo")) ) {
					String path = HttpUtil.getInstance().getImageUrl(itemData.getString("photo"));
					imageLoader.displayImage(path, iv_creator_cover);//cover
				}
				tv_room_name.setText(itemData.getString("name"));
				tv_status.setText(itemData.getString("status").equals("1")?"正在直播":"未开播");
				tv_user_number.setText(itemData.getString("userCount"));
				// The name falls back from nickname to real name to a fixed default label.
				if (!TextUtils.isEmpty(itemData.getString("creatorNickName")) ) {
					tv_creator_name.setText(itemData.getString("creatorNickName"));
				} else if (!TextUtils.isEmpty(itemData.getString("creatorRealName")) ) {
					tv_creator_name.setText(itemData.getString("creatorRealName"));
				} else {
					tv_creator_name.setText("新人");
				}
				
				/*点击页面布局*/
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The check is repeated at click time because data may have been replaced
						// since binding; the click then enters the current array's item for this
						// slot.
						if(data!=null && orderNextPosition < data.size())enterChannel(data.getJSONObject(orderNextPosition));
					}
				});
			}
			((ViewPager) container).addView(itemView);
			// The View itself is returned as the page key, which is what isViewFromObject compares
			// against.
			return itemView;   
		}   
		
		@Override
		public void notifyDataSetChanged() {   
			// 首先初始化要显示的孩字数   
			mChildCount = getCount();   
			super.notifyDataSetChanged();   
		}   
		
		@Override
		public int getItemPosition(Object object) {   
			// The counter is so large that it is never used up in practice, so this branch runs
			// for every page the pager asks about.
			if (mChildCount > 0) {   
				mChildCount--;   
				return POSITION_NONE;   
			}   
			return super.getItemPosition(object);   
		}
	}

}
