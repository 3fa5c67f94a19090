/*
 * Implements a search screen whose mode comes from the integer "tag" extra, which is one of the
 * five constants below. When the user presses Enter, Search sends the typed text to the server
 * endpoint for that mode. The returned rows go into the shared data array, and SearchAdapter draws
 * them with a different row layout per mode. Tapping a row opens a forum detail screen or a
 * recorded-video screen. For live and follow rows, the tap instead runs an async chain:
 * enterChannel, then loginIMServer, then enterChatRoom. That chain reads room fields that
 * onItemClick copied into this activity, and closes the progress dialog shown at its start.
 */
package com.jalsalio.pinghua.live.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.forum.Forum_Detail;
import com.jalsalio.pinghua.forum.Forum_Detail_Pay;
import com.jalsalio.pinghua.forum.onImageClick;
import com.jalsalio.pinghua.forum.praiselist.EvaluatereplysAdapter;
import com.jalsalio.pinghua.forum.praiselist.LinearListView;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.util.ClickUtil;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.ImageDownLoader;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.CircleImageView;
import com.jalsalio.pinghua.widget.MyGridView;
import com.jalsalio.pinghua.widget.RoundRectImageView;
import com.jalsalio.pinghua.widget.recyclerview.VerticalRefreshLoadRecyclerView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Registered as the click listener of the result ListView, so row taps arrive in onItemClick with
 * the same positions the adapter uses.
 */
public class ActivitySearch extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * One client instance is shared by the search request, the follow and unfollow requests, and
	 * the channel-entry request.
	 */
	private HttpUtils httpUtils = new HttpUtils();
	/**
	 * Alias for this activity, used inside anonymous callbacks and the inner adapter, where this
	 * would refer to the inner object.
	 */
	private Context context = this;
	/**
	 * Mode values read from the "tag" extra. The mode picks the hint, the endpoint and request
	 * keys in Search, the row layout in getView, and the action in onItemClick.
	 */
	public static final int FOLLOW = 0;
	public static final int LIVE = 1;
	public static final int VOD = 2;
	public static final int FORUM_UNPAY = 3;
	public static final int FORUM_PAY = 4;
	private ListView lv;
	private RequestParams params;
	/**
	 * Relative service path, set by Search per mode and expanded to a full address by
	 * HttpUtil.getServiceFullUrl.
	 */
	private String URL;
	/**
	 * Rows of the last search response that had a result. It stays null until then, and each later
	 * response replaces it along with a new adapter.
	 */
	private JSONArray data;
	private TextView tv_cancel;
	private int tag;
	private EditText mEtSearch;
	private ImageButton mBtnClearSearchText;
	private LinearLayout mLayoutClearSearchText;
	/**
	 * Current search text, refreshed by the TextWatcher on every edit, so Search reads this field
	 * and not the EditText.
	 */
	private String name;
	private View myView;
	private ImageDownLoader mImageDownLoader;
	private VerticalRefreshLoadRecyclerView rcv;

	/**
	 * Formats forum submit times. hh is a 12-hour field and the pattern has no AM/PM part, so
	 * 15:05:00 is shown as 03:05:00.
	 */
	private SimpleDateFormat sdf;
	/**
	 * The room fields below are copied from the tapped row in onItemClick and read later by
	 * enterChatRoom to fill the player intent. A second tap before the chain ends overwrites them.
	 */
	private String userCount;
	private String roomid;
	private String creator;
	private String photo;
	private DisplayImageOptions options;
	private String http_pull_url;
	private String status;
	private String cid;
	private String code;
	private String cover;
	private String fee;
	private String crid;
	private String creatorNickName;
	private String creatorRealName;
	private int userId;

	/**
	 * Progress dialog created per room entry. Whichever end of the entry chain is reached
	 * dismisses it if it is still showing.
	 */
	private ProgressDialog pd;
	private View activity_view;
	/**
	 * Screen width in pixels, used as both width and height of cover images, so a 1080-pixel-wide
	 * screen gives 1080×1080 covers.
	 */
	private int mScreenWidth;
	/**
	 * Read once at creation. A value of "EXPERT" switches the forum rows to the topic-type labels.
	 */
	private String userType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below, or the lookups return null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function_search);
		// 根视图，用于收起软键盘
		activity_view = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		// Locale.CHINA fixes the digits and separators whatever the device locale is.
		sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.CHINA);
		mImageDownLoader = new ImageDownLoader(this);
		// The user type and user id are read from preferences only here, at creation.
		userType = MyPreferences.getUserType(this);
		userId = MyPreferences.getUserId(context);
		// Shared by every ImageLoader call in the rows. The same default drawable is used while
		// loading, for an empty URI and on failure, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.listitem_load_default) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.listitem_load_default)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.listitem_load_default) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.displayer(new RoundedBitmapDisplayer(20))// 是否设置为圆角，弧度为多少
				.displayer(new FadeInBitmapDisplayer(100))// 是否图片加载好后渐入的动画时间
				.build();// 构建完成
		// Width is measured once from the default display and is not updated if the screen rotates
		// later.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		// 初始化控件
		lv = (ListView) findViewById(R.id.search_content);
		lv.setOnItemClickListener(this);
		rcv = (VerticalRefreshLoadRecyclerView) findViewById(R.id.rcv);
		mEtSearch = (EditText) findViewById(R.id.et_search);
		mBtnClearSearchText = (ImageButton) findViewById(R.id.btn_clear_search_text);
		mLayoutClearSearchText = (LinearLayout) findViewById(R.id.layout_clear_search_text);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		// A missing extra gives 0, which is FOLLOW.
		tag = getIntent().getIntExtra("tag", 0);
		if (tag == FOLLOW) {
			mEtSearch.setHint("请输入关注昵称、房间名搜索");
		} else if (tag == LIVE) {
			mEtSearch.setHint("请输入主播昵称、房间名搜索");
		} else if (tag == VOD) {
			mEtSearch.setHint("请输入录播昵称、房间名搜索");
		} else if (tag == FORUM_UNPAY || tag == FORUM_PAY) {
			mEtSearch.setHint("搜索");
		}
		// Searching starts only from the key listener set up here, never on load or while typing.
		initSearchFunction();
	}

	/**
	 * Wires four handlers: text changes update name and the clear button, the clear button empties
	 * the field, Enter runs Search, and cancel closes the screen.
	 */
	private void initSearchFunction() {
		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Kept in step with the field so that Search always sends what is currently typed.
				name = mEtSearch.getText().toString();
				int textLength = mEtSearch.getText().length();
				// The clear control is shown only while there is at least one character, for
				// example after typing "a", and hidden again at zero.
				if (textLength > 0) {
					mLayoutClearSearchText.setVisibility(View.VISIBLE);
				} else {
					mLayoutClearSearchText.setVisibility(View.GONE);
				}
			}
		});

		// 清空输入框
		mBtnClearSearchText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setText("") also fires afterTextChanged, which sets name to "" and hides the
				// layout as well.
				mEtSearch.setText("");
				mLayoutClearSearchText.setVisibility(View.GONE);
			}
		});
		mEtSearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Both key down and key up arrive here, so checking ACTION_DOWN makes one Enter
				// press run exactly one search. The keyboard is hidden with the root view's window
				// token first.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(activity_view.getWindowToken(), 0);
					Search();
				}
				// Returning false leaves the key event unconsumed, so the EditText still gets its
				// default handling.
				return false;
			}
		});

		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the search and returns to the screen that started it.
				finish();
			}
		});

	}

	/**
	 * Sends the text as a JSON object {"name": name} in a query parameter, and the key and path
	 * depend on the mode. For example, LIVE with "abc" sends neteaseChannelSearch={"name":"abc"}
	 * to the queryPage path. VOD and the two forum modes also ask for page 0 of size
	 * HttpUtil.PAGESIZE.
	 */
	public void Search() {

		if (tag == FOLLOW || tag == LIVE) {
			JSONObject obj = new JSONObject();
			obj.put("name", name);
			params = new RequestParams();
			params.addQueryStringParameter("neteaseChannelSearch", obj.toJSONString());
			URL = "neteaseVCloudServices/queryPage";
		} else if (tag == VOD) {
			JSONObject obj = new JSONObject();
			obj.put("name", name);
			params = new RequestParams();
			params.addQueryStringParameter("neteaseChannelRecordSearch", obj.toJSONString());
			params.addQueryStringParameter("pageNumber", "0");
			params.addQueryStringParameter("pageSize", String.valueOf(HttpUtil.PAGESIZE));
			URL = "neteaseVCloudServices/queryGroupedChannelRecordPage";
		} else if (tag == FORUM_UNPAY) {
			JSONObject obj = new JSONObject();
			obj.put("name", name);
			params = new RequestParams();
			params.addQueryStringParameter("topicSearch", obj.toJSONString());
			params.addQueryStringParameter("pageNumber", "0");
			params.addQueryStringParameter("pageSize", String.valueOf(HttpUtil.PAGESIZE));
			URL = "forumService/query_nonpaying_topic";
		} else if (tag == FORUM_PAY) {
			JSONObject obj = new JSONObject();
			obj.put("name", name);
			params = new RequestParams();
			params.addQueryStringParameter("topicSearch", obj.toJSONString());
			params.addQueryStringParameter("pageNumber", "0");
			params.addQueryStringParameter("pageSize", String.valueOf(HttpUtil.PAGESIZE));
			URL = "forumService/queryAllKindOfPayingTopic";
		}

		// The request is a POST with its parameters on the query string, and the response is read
		// as a JSON string.
		httpUtils.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl(URL),
				params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				Log.d("tag", "搜索onSuccess");
				Log.d("tag", "responseInfo:" + responseInfo);
				// An empty body changes nothing, so any earlier results stay on screen.
				if (!TextUtils.isEmpty(responseInfo.result)) {
					JSONObject obj = null;
					obj = JSON.parseObject(responseInfo.result);
					Log.d("tag", "obj:" + obj);
					if (obj != null) {

						// The forum endpoints nest the rows under result.content, while the live,
						// follow and VOD endpoints return the array directly under result. In both
						// cases data and the adapter are replaced together, so adapter positions
						// match data.
						if (tag == FORUM_UNPAY || tag == FORUM_PAY) {
							JSONObject temp_item = obj.getJSONObject("result");
							if (temp_item != null) {
								lv.setVisibility(View.VISIBLE);
								data = temp_item.getJSONArray("content");
								lv.setAdapter(new SearchAdapter(data));
							}
						} else if ((tag == FOLLOW || tag == LIVE || tag == VOD) && obj.getJSONArray("result") != null) {
							data = obj.getJSONArray("result");
							lv.setAdapter(new SearchAdapter(data));
							lv.setVisibility(View.VISIBLE);
						}
					}
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request is only logged, and the list is left as it was.
				Log.d("tag", "搜索onFailure");

			}
		});
	}

	/**
	 * Ignores positions outside data. Asks a logged-out user to log in instead of opening
	 * anything, then acts on the tapped row according to the mode.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= 0 && position <= data.size() - 1) {
			if (!HttpUtil.getInstance().isLogin()) {
				context.startActivity(new Intent(context, LoginPage.class));
			} else {
				JSONObject obj = data.getJSONObject(position);
				// The forum detail screens receive the whole row as a JSON string under "topic".
				if (tag == FORUM_UNPAY) {
					Intent intent = new Intent(context, Forum_Detail.class);
					intent.putExtra("topic", obj.toString());
					startActivity(intent);

				} else if (tag == FORUM_PAY) {
					Intent intent = new Intent(context, Forum_Detail_Pay.class);
					intent.putExtra("topic", obj.toString());
					// 取第一张图
					if (obj.getJSONArray("imagePath") != null && obj.getJSONArray("imagePath").size() > 0) {
						// Only the first entry of imagePath is used, converted to a full image URL
						// and passed as "imageurl".
						intent.putExtra("imageurl",
								HttpUtil.getInstance().getImageUrl(obj.getJSONArray("imagePath").getString(0)));
					}
					startActivity(intent);
				} else if (tag == FOLLOW || tag == LIVE) {
					
					// For live and follow rows, the dialog stays up across the async chain.
					// enterChannel, loginIMServer and enterChatRoom each dismiss it on their
					// ending paths.
					pd = CreateDialog.progressdialog(context, "正在进入房间，请稍后...");
					pd.show();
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
					enterChannel();
				} else if (tag == VOD) {
					// For VOD rows nothing async runs, so the dialog is dismissed right after the
					// recorded-video screen is started with the row's user_id.
					pd = CreateDialog.progressdialog(context, "正在进入房间，请稍后...");
					pd.show();
					String userId = obj.getString("user_id");
					Intent intent = new Intent(context, ActivityVODS.class);
					intent.putExtra("userId", userId);
					context.startActivity(intent);
					if (pd.isShowing()) {
						pd.dismiss();
					}
				}
			}
		}
	}

	/**
	 * Holds the array it was built with, which is the same one assigned to the outer data in
	 * onSuccess. getView hands each row to one builder per mode. The mode never changes during the
	 * activity, so a recycled convertView always carries the holder type its builder expects.
	 */
	public class SearchAdapter extends BaseAdapter {
		private JSONArray data;

		public SearchAdapter(JSONArray jsonArray) {
			this.data = jsonArray;
		}

		@Override
		public int getCount() {
			// Count comes straight from the array, so an empty result array gives an empty list.
			return data.size();
		}

		@Override
		public JSONObject getItem(int position) {

			return data.getJSONObject(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = parent;
			if (tag == LIVE || tag == FOLLOW) {
				view = getMyViewLIVE_FOLLOW(position, convertView, parent);
			} else if (tag == VOD) {
				view = getMyViewVOD(position, convertView, parent);
			} else if (tag == FORUM_PAY || tag == FORUM_UNPAY) {
				view = getMyViewPAY_UNPAY(position, convertView, parent);
			}
			return view;
		}

		/**
		 * Inflates the forum row only when there is no recycled view, looks up its children once,
		 * and caches them in a holder stored as the view's tag. Every call then rebinds all fields
		 * from the item.
		 */
		private View getMyViewPAY_UNPAY(int position, View convertView, ViewGroup parent) {
			Unpay_PayViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new Unpay_PayViewHolder();
				convertView = LayoutInflater.from(ActivitySearch.this).inflate(R.layout.list_forum_main, parent, false);
				viewHolder.tv_scan_count = (TextView) convertView.findViewById(R.id.tv_scan_count);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.forumDisplayContent);
				viewHolder.tv_replycount = (TextView) convertView.findViewById(R.id.replyCnt);
				viewHolder.tv_praisecount = (TextView) convertView.findViewById(R.id.tv_praisecount);
				viewHolder.iv_praise = (ImageView) convertView.findViewById(R.id.iv_praise);
				viewHolder.lv_comments_details = (LinearListView) convertView.findViewById(R.id.lv_comments_details);
				viewHolder.ll_praise = (LinearLayout) convertView.findViewById(R.id.ll_praise);
				viewHolder.icon_praise_more = (ImageView) convertView.findViewById(R.id.iv_more);
				viewHolder.rl_praise = (RelativeLayout) convertView.findViewById(R.id.rl_praise);
				viewHolder.tv_nickname = (TextView) convertView.findViewById(R.id.postUserName);
				viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				viewHolder.img = (CircleImageView) convertView.findViewById(R.id.headImg);
				viewHolder.gv = (MyGridView) convertView.findViewById(R.id.gv);
				
				// 关注+发言人
				viewHolder.tv_follow = (TextView) convertView.findViewById(R.id.tv_follow);
				viewHolder.ll_double = (LinearLayout) convertView.findViewById(R.id.ll_double);
				viewHolder.iv_single = (ImageView) convertView.findViewById(R.id.iv_single);
				viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
				viewHolder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (Unpay_PayViewHolder) convertView.getTag();
			}
			// Final so that the follow listener below can read the item's current followed flag
			// when it is clicked.
			final JSONObject item = getItem(position);
			JSONObject baseUser = item.getJSONObject("baseUser");
			// The display name prefers nickName and falls back to realName. For example, an empty
			// nickName and a realName of "abc" show "abc". Both are rendered through
			// Html.fromHtml.
			if (baseUser != null) {
				String nickName = "";
				if (!TextUtils.isEmpty(baseUser.getString("nickName")) && baseUser.getString("nickName") != null) {
					nickName = baseUser.getString("nickName");
				}
				String realName = "";
				if (!TextUtils.isEmpty(baseUser.getString("realName")) && baseUser.getString("realName") != null) {
					realName = baseUser.getString("realName");
				}
				viewHolder.tv_nickname.setText(Html
						.fromHtml(!nickName.equals("") ? nickName
								: realName));
				
				//加载头图
				if (!TextUtils.isEmpty(baseUser.getString("photo"))) {
					// The view is tagged with the MD5 key of the full URL, and the placeholder is
					// set before the load. A bitmap returned right away by setImage is shown at
					// once.
					String path = HttpUtil.getInstance().getImageUrl(baseUser.getString("photo"));
					String key = mImageDownLoader.MD5(path);
					viewHolder.img.setTag(key);
					viewHolder.img.setImageResource(R.drawable.listitem_load_default);
					Bitmap image_head = mImageDownLoader.setImage(path, viewHolder.img, key);
					if (image_head != null) {
						viewHolder.img.setImageBitmap(image_head);
					}
				} else {
					viewHolder.img.setImageResource(R.drawable.default_user_head_img);
				}
			}
			
			// Final copy of the holder, so that the follow callbacks can change this row's label
			// after the request ends.
			final Unpay_PayViewHolder holder = viewHolder;
			viewHolder.tv_scan_count.setText(item.getString("clickCount"));
			viewHolder.tv_content.setText(Html.fromHtml(item.getString("contents")));
			viewHolder.tv_replycount.setText(item.getString("replyCount"));
			// submitTime is read as a Date by fastjson, then formatted with sdf.
			viewHolder.tv_date.setText(sdf.format(item.getDate("submitTime")));
			// 布局
			if (item.getJSONArray("imagePath") == null || item.getJSONArray("imagePath").size() == 0) {
				viewHolder.iv_single.setVisibility(View.GONE);
				viewHolder.iv_single.setOnClickListener(null);
			} else {
				JSONArray ja = item.getJSONArray("imagePath");
				viewHolder.iv_single.setVisibility(View.VISIBLE);
				viewHolder.ll_double.setVisibility(View.GONE);
				viewHolder.gv.setVisibility(View.GONE);
				// 单张图片长和宽一样
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.iv_single.getLayoutParams();
				lp.width = mScreenWidth;
				lp.height = mScreenWidth;
				viewHolder.iv_single.setLayoutParams(lp);
				ImageLoader.getInstance().displayImage(HttpUtil.getInstance().getImageUrl(ja.getString(0)),
						viewHolder.iv_single, options);
				viewHolder.iv_single.setOnClickListener(new onImageClick(context, ja));
			}
			// 点赞加载
			viewHolder.tv_praisecount.setText(item.getString("praiseCount"));
			if (item.getJSONArray("praiseUserPhotoList") != null
					&& item.getJSONArray("praiseUserPhotoList").size() > 0) {
				// 更多人点赞提示
				if (item.getJSONArray("praiseUserPhotoList").size() > 5) {
					viewHolder.icon_praise_more.setVisibility(View.VISIBLE);
				}
				viewHolder.lv_comments_details.setOrientation(LinearLayout.HORIZONTAL);
				EvaluatereplysAdapter evaluatereplysAdapter = new EvaluatereplysAdapter(context,
						item.getJSONArray("praiseUserPhotoList"));
				viewHolder.lv_comments_details.setAdapter(evaluatereplysAdapter);
			} else {// 空的
				viewHolder.lv_comments_details.setVisibility(View.GONE);
			}

			// The heart is filled when the current user's id, read from preferences, is in
			// praiseUserIdList.
			if (item.getJSONArray("praiseUserIdList").contains(MyPreferences.getUserId(context))) {
				viewHolder.iv_praise.setImageResource(R.drawable.iv_praise1);
			} else {
				viewHolder.iv_praise.setImageResource(R.drawable.iv_praise0);
			}
			//是否关注该用户
			if (item.getBooleanValue("followed")) {
				viewHolder.tv_follow.setText("取消关注");
			} else {
				viewHolder.tv_follow.setText("+ 关注");
			}
			//对item进行关注处理
			viewHolder.tv_follow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//防连击
					if (!ClickUtil.isFastClick()) {
						if (!HttpUtil.getInstance().isLogin()) {
							context.startActivity(new Intent(context, LoginPage.class));
						} else {
							if (item.getBooleanValue("followed")) {
								cancelFollow(item.getIntValue("userId"), holder);
							} else {
								doFollow(item.getIntValue("userId"), holder);
							}
						}
					}
				}
			});
			
			//设置“付费”
			if (!TextUtils.isEmpty(item.getString("tradeNo"))) {
				viewHolder.tv_type.setVisibility(View.VISIBLE);
				viewHolder.tv_type.setText("付费");
			}else{
				viewHolder.tv_type.setVisibility(View.GONE);
			}
			// Type codes 1 to 5 each map to a fixed label, and any other code, for example 0,
			// gives an empty label.
			if (HttpUtil.getInstance().isLogin() && userType.equals("EXPERT")) {
				if (item.getIntValue("type") == 1) {
					viewHolder.tv_type.setText("要我评");
				} else if (item.getIntValue("type") == 2) {
					viewHolder.tv_type.setText("已抢评");
				} else if (item.getIntValue("type") == 3) {
					viewHolder.tv_type.setText("大家评");
				} else if (item.getIntValue("type") == 4) {
					viewHolder.tv_type.setText("别人评");
				} else if (item.getIntValue("type") == 5) {
					viewHolder.tv_type.setText("已评画");
				} else {
					viewHolder.tv_type.setText("");
				}
			}else{
				viewHolder.tv_type.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Binds a live or follow room row. The head image uses photo and falls back to cover,
		 * while the cover uses cover and falls back to photo. The creator name uses the nickname,
		 * then the real name, then the literal "新人".
		 */
		public View getMyViewLIVE_FOLLOW(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ActivitySearch.this).inflate(
						R.layout.baseadapter_activity_rooms_list, parent, false);
				viewHolder.civ_head_img = (CircleImageView) convertView.findViewById(R.id.civ_head_img);
				viewHolder.tv_creator_account = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_room_number = (TextView) convertView.findViewById(R.id.tv_number);
				viewHolder.iv_creator_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
				viewHolder.tv_room_name = (TextView) convertView.findViewById(R.id.tv_roomname);
				viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			JSONObject item = getItem(position);
			// 设置房间名
			viewHolder.tv_room_name.setText(item.getString("name"));

			// 设置节目状态
			viewHolder.tv_status.setText(item.getString("status").equals("1") ? "正在直播" : "未开播");
			viewHolder.tv_room_number.setText(item.getString("userCount"));
			if (!TextUtils.isEmpty(item.getString("photo"))) {
				String path = HttpUtil.getInstance().getImageUrl(item.getString("photo"));
				ImageLoader.getInstance().displayImage(path, viewHolder.civ_head_img, options);
			} else if (!TextUtils.isEmpty(item.getString("cover"))) {
				String path = HttpUtil.getInstance().getImageUrl(item.getString("cover"));
				ImageLoader.getInstance().displayImage(path, viewHolder.civ_head_img, options);
			}
			// 设置主播账号
			if (!TextUtils.isEmpty(item.getString("creatorNickName"))) {
				viewHolder.tv_creator_account.setText(item.getString("creatorNickName"));
			} else if (!TextUtils.isEmpty(item.getString("creatorRealName"))) {
				viewHolder.tv_creator_account.setText(item.getString("creatorRealName"));
			} else {
				viewHolder.tv_creator_account.setText("新人");
			}
			// 设置封面布局
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.iv_creator_cover
					.getLayoutParams();
			// The cover is forced to a square whose side equals the screen width.
			lp.width = mScreenWidth;
			lp.height = mScreenWidth;
			viewHolder.iv_creator_cover.setLayoutParams(lp);
			// 设置封面
			if (!TextUtils.isEmpty(item.getString("cover"))) {
				String path = HttpUtil.getInstance().getImageUrl(item.getString("cover"));
				ImageLoader.getInstance().displayImage(path, viewHolder.iv_creator_cover, options);
			} else if (!TextUtils.isEmpty(item.getString("photo"))) {
				String path = HttpUtil.getInstance().getImageUrl(item.getString("photo"));
				ImageLoader.getInstance().displayImage(path, viewHolder.iv_creator_cover, options);
			}
			return convertView;
		}

		/**
		 * Binds a recorded-video row. Each text and the cover is set only when its field is
		 * non-empty, and the cover falls back from cover to photo.
		 */
		public View getMyViewVOD(int position, View convertView, ViewGroup parent) {
			OtherViewHolder otherViewHolder;
			if (convertView == null) {
				otherViewHolder = new OtherViewHolder();
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.vod_roomlist_item, parent, false);
				otherViewHolder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
				otherViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				otherViewHolder.tv_people_account = (TextView) convertView.findViewById(R.id.tv_people_account);
				otherViewHolder.iv_cover = (RoundRectImageView) convertView.findViewById(R.id.iv_cover);
				convertView.setTag(otherViewHolder);
			} else {
				otherViewHolder = (OtherViewHolder) convertView.getTag();
			}
			// Reads from the adapter's own array, which is the same one onSuccess stored in the
			// outer data.
			JSONObject item = data.getJSONObject(position);
			// 设置主播昵称
			if (!TextUtils.isEmpty(item.getString("nick_name"))) {
				otherViewHolder.tv_name.setText(item.getString("nick_name"));
			}
			// 设置人数
			if (!TextUtils.isEmpty(item.getString("count"))) {
				otherViewHolder.tv_people_account.setText(item.getString("count"));
			}
			// 设置封面
			if (!TextUtils.isEmpty(item.getString("cover"))) {
				String path = HttpUtil.getInstance().getImageUrl(item.getString("cover"));
				ImageLoader.getInstance().displayImage(path, otherViewHolder.iv_cover, options);
			} else if (!TextUtils.isEmpty(item.getString("photo"))) {
				String path = HttpUtil.getInstance().getImageUrl(item.getString("photo"));
				ImageLoader.getInstance().displayImage(path, otherViewHolder.iv_cover, options);
			}
			return convertView;
		}

		/**
		 * Cached child views of a live or follow room row.
		 */
		public class ViewHolder {
			CircleImageView civ_head_img;

			TextView tv_creator_account;
			TextView tv_room_number;
			ImageView iv_creator_cover;
			TextView tv_room_name;
			TextView tv_status;
		}

		/**
		 * Cached child views of a forum topic row, covering its header, content, images, praise
		 * strip and follow button.
		 */
		public class Unpay_PayViewHolder {
			TextView tv_content;
			TextView tv_scan_count;
			TextView tv_replycount;
			TextView tv_praisecount;
			ImageView iv_praise;
			LinearLayout ll_praise;// 点赞布局
			RelativeLayout rl_praise;// 点赞的list
			LinearListView lv_comments_details;
			ImageView icon_praise_more;
			/**
			 * 头布局
			 */
			TextView tv_nickname;
			TextView tv_date;
			CircleImageView img;
			TextView tv_follow;

			/**
			 * 图片布局
			 */
			ImageView iv1;
			ImageView iv2;
			ImageView iv_single;
			MyGridView gv;
			LinearLayout ll_double;
			TextView tv_type;
		}

		/**
		 * Cached child views of a recorded-video row.
		 */
		public class OtherViewHolder {
			LinearLayout ll;
			TextView tv_name;
			TextView tv_people_account;
			RoundRectImageView iv_cover;
		}

		/**
		 * Posts from the current user's id to the author's id. On a JSON reply with success true,
		 * every row by that author is marked not followed, so each shows the right label when next
		 * bound. Only the tapped row's label changes at once.
		 */
		private void cancelFollow(final int creator, final Unpay_PayViewHolder holder) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("from", "" + MyPreferences.getUserId(context));
			params.addQueryStringParameter("to", "" + creator);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					HttpUtil.getInstance().getServiceFullUrl("followServices/remove_follow"), params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.d("tag", "取消关注sucess");
							JSONObject item;
							if (!TextUtils.isEmpty(responseInfo.result)) {
								JSONObject object = JSON.parseObject(responseInfo.result);
								// getBooleanValue gives false when "success" is missing, so only
								// an explicit true updates the rows.
								if (object.getBooleanValue("success")) {
									//修改数据源
									for (int position = 0; position < data.size(); position++) {
										item = getItem(position);
										if (item.getIntValue("userId") == creator) {
											item.put("followed", false);
										}
									}
									holder.tv_follow.setText("关注");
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
		 * Same request shape as cancelFollow, but to the add path. On success it marks every row
		 * by the author as followed and sets the tapped row's label to the unfollow text.
		 */
		private void doFollow(final int creator, final Unpay_PayViewHolder holder) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("from", "" + MyPreferences.getUserId(context));
			params.addQueryStringParameter("to", "" + creator);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					HttpUtil.getInstance().getServiceFullUrl("followServices/add_follow"), params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.d("tag", "执行关注sucess");
							JSONObject item;
							if (!TextUtils.isEmpty(responseInfo.result)) {
								JSONObject object = JSON.parseObject(responseInfo.result);
								if (object.getBooleanValue("success")) {
									Log.d("tag", "更新数据源");
									//修改数据源
									for (int position = 0; position < data.size(); position++) {
										item = getItem(position);
										if (item.getIntValue("userId") == creator) {
											item.put("followed", true);
										}
									}
									holder.tv_follow.setText("取消关注");
								}
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Log.d("tag", "执行关注false");

						}
					});
		}
	}


	/**
	 * First step of entering a room. It posts cid, the current user id and crid. A non-empty reply
	 * stores its "code" for the player intent and moves on to loginIMServer. A failure only
	 * dismisses the dialog and stops the chain.
	 */
	public void enterChannel() {
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cid", cid);
		params.addQueryStringParameter("userId", "" + MyPreferences.getUserId(context));
		params.addQueryStringParameter("crid", crid);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("neteaseVCloudServices/enterChannel"), params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("tag", "第一次進入频道sucess");
						if (!TextUtils.isEmpty(responseInfo.result)) {
							JSONObject obj = null;
							obj = JSON.parseObject(responseInfo.result);
							Log.d("tag", "enterChannel_obj:" + obj);
							// The code is read here and later passed as the "code" extra to the
							// player.
							code = obj.getString("code");
							if (obj != null) {

								loginIMServer();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("tag", "第一次進入频道false");
						if (pd.isShowing()) {
							pd.dismiss();
						}
					}
				});
	}

	/**
	 * Logs into the chat service with the user id as the account and the stored IM password. On
	 * success, on error and on an exception alike, it loads groups and conversations where the
	 * callbacks reach that point, and then calls enterChatRoom, so the room is joined even when
	 * login fails.
	 */
	private void loginIMServer() {
		try {
			String account = "" + MyPreferences.getUserId(context);
			String token = MyPreferences.getPassWordIM(context);
			EMClient.getInstance().login(account, token, new EMCallBack() {

				@Override
				public void onSuccess() {
					EMClient.getInstance().groupManager().loadAllGroups();
					EMClient.getInstance().chatManager().loadAllConversations();
					Log.d("tag", "登录环信服务器onSuccess");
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
	 * Joins the chat room for the copied roomid. On success it dismisses the dialog, then opens
	 * the player with every copied field when status is "1", or the waiting screen with only
	 * roomid otherwise. On error or exception it only dismisses the dialog.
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
					if (status.equals("1")) {
						// 表示主播在直播了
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
						// mMediaType tells the player which list the room came from: "myfollow"
						// for FOLLOW and "livestream" for LIVE.
						if (tag == FOLLOW) {
							intent.putExtra("mMediaType", "myfollow");
						} else if (tag == LIVE) {
							intent.putExtra("mMediaType", "livestream");
						}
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
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

}
