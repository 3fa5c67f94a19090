/*
 * Feeds a list for one forum topic: row 0 is a header built from jo_topic, and the rows after it
 * come from the data array of replies. If the first reply has a non-empty "score", the list shows
 * only the header and that one score row; otherwise it shows the header and one numbered row per
 * reply. The header wires a praise toggle and, for a logged-in EXPERT viewing someone else's topic
 * with no replies, a lock button. Both controls run AsyncTasks that call HttpUtil, change jo_topic
 * in place and call notifyDataSetChanged, so the header is rebuilt from the new values. Lock
 * changes are also broadcast as intents, and score rows can play voice advice through
 * MediaManager.
 */
package com.jalsalio.pinghua.forum;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ShowImage;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.util.ClickUtil;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.ImageDownLoader;
import com.jalsalio.pinghua.util.MediaManager;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.BaseAdapter_Gv_Read;
import com.jalsalio.pinghua.widget.CircleImageView;
import com.jalsalio.pinghua.widget.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 付费结帖展示的适配器
 * 
 */

public class BaseAdapter_Forum_Detail_Pay extends BaseAdapter {
	Context context;
	JSONObject jo_topic;
	JSONArray data;
	/**
	 * Read once from the topic's "id" in the constructor and sent with every praise request.
	 */
	private int TopicID;
	/**
	 * Set in the constructor and read again from MyPreferences at the start of each praise
	 * request; setHeader checks praiseUserIdList against this field to pick the praise icon.
	 */
	private int userId;
	/**
	 * Compared with "EXPERT" on every header render, so it must be non-null or setHeader throws.
	 */
	private String userType;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageDownLoader mImageDownLoader;
	/**
	 * Full timestamp with the China locale, used for reply rows; score rows use format_data
	 * instead.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.CHINA);
	SimpleDateFormat format_data = new SimpleDateFormat("yyyy-MM-dd");
	private DisplayImageOptions options;

	public BaseAdapter_Forum_Detail_Pay(Context context, JSONObject jo_topic,
			JSONArray ja_data) {
		this.data = ja_data;
		this.jo_topic = jo_topic;
		this.context = context;
		this.userId = MyPreferences.getUserId(context);
		this.userType = MyPreferences.getUserType(context);
		this.TopicID = jo_topic.getIntValue("id");
		mImageDownLoader = new ImageDownLoader(context);
		// Shared by every header image load: the default list drawable is shown while loading, for
		// an empty URI and on failure; results are cached in memory and on disk and decoded as
		// RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.listitem_load_default)
				.showImageForEmptyUri(R.drawable.listitem_load_default)
				.showImageOnFail(R.drawable.listitem_load_default)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.displayer(new FadeInBitmapDisplayer(100)).build();
	}

	@Override
	public JSONObject getItem(int position) {
		// Row 0 is the topic and row n is reply n-1, so position 3 returns data index 2.
		return position == 0 ? jo_topic : data.getJSONObject(position - 1);
	}

	@Override
	public int getCount() {
		// With no replies only the header is shown. If the first reply has a score, the count is
		// fixed at 2, so later replies are never shown; otherwise it is the header plus every
		// reply, for example 4 unscored replies give 5 rows.
		if (data==null||data.size() == 0) {
			return 1;
		} else {
			if (!TextUtils.isEmpty(data.getJSONObject(0).getString("score"))) {
				return 2;
			} else {
				return data.size() + 1;
			}
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The header is type 0 and every other row is type 1. Score rows and reply rows share type
		// 1, but one list never holds both, because the choice depends only on data[0].
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only rows after the header reach data, and getCount returns 1 when data is null or
		// empty, so data[0] exists whenever this test runs.
		return position == 0 ? setHeader(position, convertView, parent)
				: !TextUtils.isEmpty(data.getJSONObject(0).getString("score")) ? setScore(
						position, convertView, parent) : setdata(position,
						convertView, parent);
	}

	/**
	 * Builds the header once, keeps its views in a ViewHeader tag and rebinds every field from
	 * jo_topic on each call, so changes made by the praise and lock tasks appear after
	 * notifyDataSetChanged.
	 */
	private View setHeader(int position, View convertView, ViewGroup parent) {
		ViewHeader header;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_forum_detail_pay_header, parent, false);
			header = new ViewHeader();
			header.iv_head = (CircleImageView) convertView
					.findViewById(R.id.iv_head);
			header.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			header.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			header.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			header.tv_praisecount = (TextView) convertView
					.findViewById(R.id.tv_praisecount);
			header.tv_replycount = (TextView) convertView
					.findViewById(R.id.tv_replycount);
			header.gv = (MyGridView) convertView.findViewById(R.id.gv);
			header.ll_double = (LinearLayout) convertView
					.findViewById(R.id.ll_double);
			header.iv_single = (ImageView) convertView
					.findViewById(R.id.iv_single);
			header.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
			header.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
			header.ib_lock = (ImageButton) convertView
					.findViewById(R.id.ib_lock);
			header.v_divide_lock = convertView
					.findViewById(R.id.v_divide_lock);

			convertView.setTag(header);

		} else {
			header = (ViewHeader) convertView.getTag();
		}
		// Read fresh on each render and compared with the topic's "userId" so that the owner never
		// sees the lock controls.
		int localUserId = MyPreferences.getUserId(context);
		JSONObject baseUser = jo_topic.getJSONObject("baseUser");
		// A missing nickName becomes an empty string before it is passed to Html.fromHtml.
		header.tv_name
				.setText(Html.fromHtml((baseUser.getString("nickName") == null ? ""
						: baseUser.getString("nickName"))));
		header.tv_content.setText(Html.fromHtml(jo_topic
				.getString("contents")));
		header.tv_replycount.setText(jo_topic.getString("replyCount"));
		header.tv_date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA).format(jo_topic.getDate("submitTime")));
		header.tv_praisecount.setText(jo_topic.getString("praiseCount"));
		// A new listener is attached on every bind; it starts a praise task when the user is
		// logged in.
		header.tv_praisecount.setOnClickListener(new praiseclick());
		// The filled or empty praise icon follows whether the current userId is in
		// praiseUserIdList, and the praise task adds or removes that id, so the icon flips once
		// the task succeeds.
		if (jo_topic.getJSONArray("praiseUserIdList").contains(userId)) {
			header.tv_praisecount.setCompoundDrawablesWithIntrinsicBounds(
					context.getResources()
							.getDrawable(R.drawable.icon_praise1), null, null,
					null);
		} else {
			header.tv_praisecount.setCompoundDrawablesWithIntrinsicBounds(
					context.getResources()
							.getDrawable(R.drawable.icon_praise0), null, null,
					null);
		}

		// The layout follows the image count: 1 path uses the single view, 2 paths use the pair,
		// and any other count, 0 or 3 and up, uses the grid. For example 5 paths give a grid fed
		// by BaseAdapter_Gv_Read. When the key is missing, the visibilities are left as they are.
		if (jo_topic.getJSONArray("imagePath") != null) {
			JSONArray ja = jo_topic.getJSONArray("imagePath");
			if (ja.size() == 1) {
				header.iv_single.setVisibility(View.VISIBLE);
				header.ll_double.setVisibility(View.GONE);
				header.gv.setVisibility(View.GONE);
				imageLoader.displayImage(HttpUtil.getInstance().getImageUrl(
						ja.getString(0)), header.iv_single, options);
				// Each image listener receives the whole path array, not only the path shown in
				// that view.
				header.iv_single
						.setOnClickListener(new onImageClick(context, ja));
			} else if (ja.size() == 2) {
				header.iv_single.setVisibility(View.GONE);
				header.ll_double.setVisibility(View.VISIBLE);
				header.gv.setVisibility(View.GONE);
				imageLoader.displayImage(HttpUtil.getInstance().getImageUrl(
						ja.getString(0)), header.iv1, options);
				imageLoader.displayImage(HttpUtil.getInstance().getImageUrl(
						ja.getString(1)), header.iv2, options);
				header.iv1.setOnClickListener(new onImageClick(context, ja));
				header.iv2.setOnClickListener(new onImageClick(context, ja));
			} else {
				header.iv_single.setVisibility(View.GONE);
				header.ll_double.setVisibility(View.GONE);
				header.gv.setVisibility(View.VISIBLE);
				BaseAdapter_Gv_Read gva = new BaseAdapter_Gv_Read(context, ja);
				header.gv.setAdapter(gva);
				// Any grid cell opens ShowImage with the full imagePath array as a JSON string
				// under "path"; the tapped position is not passed.
				header.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						intent.setClass(context, ShowImage.class);
						intent.putExtra("path", jo_topic.getJSONArray(
								"imagePath").toString());
						context.startActivity(intent);
					}
				});
				header.gv
						.setOnTouchInvalidPositionListener(new MyGridView.OnTouchInvalidPositionListener() {

							            @Override
							            public boolean onTouchInvalidPosition(int motionEvent) {
							                return false;
							            }
							        });
			}
		}

		// The avatar is reset to the default head image, tagged with the MD5 key of its URL and
		// handed to setImage. A non-null bitmap returned is shown at once; otherwise the default
		// image stays.
		if (!TextUtils.isEmpty(baseUser.getString("photo"))
				&& baseUser.getString("photo") != null) {
			String path = HttpUtil.getInstance().getImageUrl(
					baseUser.getString("photo"));
			System.out.println("path---"+path);
			String key = mImageDownLoader.MD5(path);
			header.iv_head.setTag(key);
			header.iv_head.setImageResource(R.drawable.default_user_head_img);
			Bitmap bitmap = mImageDownLoader.setImage(path, header.iv_head, key);
			if (bitmap != null) {
				header.iv_head.setImageBitmap(bitmap);
			}

		} else {
			header.iv_head.setImageResource(R.drawable.default_user_head_img);
		}
		
		// The topic type decides the lock button. Type 1 hides it. Type 2 with no replies shows
		// the locked icon, and a tap unlocks through lock(false). Type 3 with no replies shows the
		// unlocked icon, and a tap asks for confirmation before lock(true). Types 4 and 5 hide it.
		// The lock task sets type to 2 or 3 on success, so the next render shows the other branch.
		if (jo_topic.getInteger("type")==1) {
			header.ib_lock.setVisibility(View.GONE);
		}else if (jo_topic.getInteger("type")==2&&getCount()==1) {
			// Only a logged-in EXPERT who does not own the topic gets the button. The broadcast is
			// sent on every header render, including each notifyDataSetChanged.
			if (HttpUtil.getInstance().isLogin()&&userType.equals("EXPERT")&&jo_topic.getInteger("userId")!=localUserId) {
				Intent intent=new Intent("com.jalsalio.pinghua.lockoperate");
				intent.putExtra("lock", true);
				context.sendBroadcast(intent);
				header.ib_lock.setVisibility(View.VISIBLE);
				header.ib_lock.setImageResource(R.drawable.icon_lock1);
				header.ib_lock.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Fast taps are ignored, and login is checked again at tap time because it
						// may have changed since the header was bound.
						if (!ClickUtil.isFastClick()) {
							if (!HttpUtil.getInstance().isLogin()) {
								context.startActivity(new Intent(context,LoginPage.class));
							}else {
								new lock().execute(false);
							}
						}
					}
				});
			}
		}else if (jo_topic.getInteger("type")==3&&getCount()==1) {
			if (HttpUtil.getInstance().isLogin()&&userType.equals("EXPERT")&&jo_topic.getInteger("userId")!=localUserId) {
				Intent intent=new Intent("com.jalsalio.pinghua.lockoperate");
				intent.putExtra("lock", false);
				context.sendBroadcast(intent);
				header.ib_lock.setVisibility(View.VISIBLE);
				header.ib_lock.setImageResource(R.drawable.icon_lock0);
				header.ib_lock.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("tag", "lock");
						if (!ClickUtil.isFastClick()) {
							if (!HttpUtil.getInstance().isLogin()) {
								context.startActivity(new Intent(context,LoginPage.class));
							}else {
								// The lock request runs only after the warning dialog is
								// confirmed; the dialog says the lock must be used within 20
								// minutes.
								DialogInterface.OnClickListener lock=new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										new lock().execute(true);
									}
								};
								CreateDialog.WarningDialogWithCancel(
										context, "", "锁定后请在20分钟内完成评画，过期将自动解锁！", lock)
										.show();
							}
						}
					}
				});
			}
		}else if(jo_topic.getInteger("type")==4||jo_topic.getInteger("type")==5){
			header.ib_lock.setVisibility(View.GONE);
		}
		
		// These two checks run after the type branches and override them: the button and its
		// divider are hidden when the user is logged out, is not an EXPERT or owns the topic.
		if (!HttpUtil.getInstance().isLogin()||!userType.equals("EXPERT")) {
			header.ib_lock.setVisibility(View.GONE);
			header.v_divide_lock.setVisibility(View.GONE);
		}
		if (HttpUtil.getInstance().isLogin()&&jo_topic.getInteger("userId")==localUserId) {
			header.ib_lock.setVisibility(View.GONE);
			header.v_divide_lock.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHeader {
		CircleImageView iv_head;
		TextView tv_name;
		TextView tv_content, tv_date, tv_praisecount, tv_replycount;
		MyGridView gv;
		LinearLayout ll_double;
		ImageView iv_single;
		ImageView iv1;
		ImageView iv2;
		ImageButton ib_lock;
		View v_divide_lock;
	}

	/**
	 * Inflates a new view on every call and ignores convertView, so nothing is reused between
	 * score rows. The row shows the reply's score in a font loaded from assets, the scorer's
	 * realName and avatar, the date only, and four kinds of advice.
	 */
	private View setScore(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(
				R.layout.list_forum_detail_score, parent, false);
		ViewHolderScore holderScore = new ViewHolderScore();
		holderScore.tv_score = (TextView) convertView
				.findViewById(R.id.tv_score);
		holderScore.reply_words_shape = (TextView) convertView
				.findViewById(R.id.reply_words_shape);
		holderScore.reply_words_color = (TextView) convertView
				.findViewById(R.id.reply_words_color);
		holderScore.reply_words_tone = (TextView) convertView
				.findViewById(R.id.reply_words_tone);
		holderScore.reply_words_modify = (TextView) convertView
				.findViewById(R.id.reply_words_modify);

		holderScore.recorder_length_shape = (FrameLayout) convertView
				.findViewById(R.id.recorder_length_shape);
		holderScore.recorder_length_color = (FrameLayout) convertView
				.findViewById(R.id.recorder_length_color);
		holderScore.recorder_length_tone = (FrameLayout) convertView
				.findViewById(R.id.recorder_length_tone);
		holderScore.recorder_length_modify = (FrameLayout) convertView
				.findViewById(R.id.recorder_length_modify);
		holderScore.showthreadHeadImg = (CircleImageView) convertView
				.findViewById(R.id.showthreadHeadImg);
		holderScore.showthreadUsername = (TextView) convertView
				.findViewById(R.id.showthreadUsername);
		holderScore.showthreadMinute = (TextView) convertView
				.findViewById(R.id.showthreadMinute);
		holderScore.showthreadData = (TextView) convertView
				.findViewById(R.id.showthreadData);
		holderScore.iv_dynamic_modify = (ImageView) convertView
				.findViewById(R.id.id_dynamic_modify);
		holderScore.iv_dynamic_color = (ImageView) convertView
				.findViewById(R.id.id_dynamic_color);
		holderScore.iv_dynamic_tone = (ImageView) convertView
				.findViewById(R.id.id_dynamic_tone);
		holderScore.iv_dynamic_shape = (ImageView) convertView
				.findViewById(R.id.id_dynamic_shape);
		holderScore.iv_static_shape = (ImageView) convertView
				.findViewById(R.id.id_static_shape);
		holderScore.iv_static_color = (ImageView) convertView
				.findViewById(R.id.id_static_color);
		holderScore.iv_static_tone = (ImageView) convertView
				.findViewById(R.id.id_static_tone);
		holderScore.iv_static_modify = (ImageView) convertView
				.findViewById(R.id.id_static_modify);
		JSONObject item = getItem(position);
		JSONObject baseuser = item.getJSONObject("baseUser");
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/hwxk.ttf");
		holderScore.tv_score.setTypeface(tf);
		holderScore.tv_score.setText(item.getString("score"));
		// Without a baseUser, the name and avatar keep their layout defaults.
		if (baseuser != null) {

			holderScore.showthreadUsername.setText(Html.fromHtml((baseuser
					.getString("realName") == null ? "" : baseuser
					.getString("realName"))));

			if (!TextUtils.isEmpty(baseuser.getString("photo"))) {
				String path = HttpUtil.getInstance().getImageUrl(
						baseuser.getString("photo"));
				String key = mImageDownLoader.MD5(path);
				holderScore.showthreadHeadImg.setTag(key);
				holderScore.showthreadHeadImg
						.setImageResource(R.drawable.default_user_head_img);
				Bitmap bitmap = mImageDownLoader.setImage(path,
						holderScore.showthreadHeadImg, key);
				if (bitmap != null) {
					holderScore.showthreadHeadImg.setImageBitmap(bitmap);
				}

			} else {
				holderScore.showthreadHeadImg
						.setImageResource(R.drawable.default_user_head_img);
			}

		}
		holderScore.showthreadData.setText(format_data.format(item
				.getDate("submitTime")));
		// Each of the four advice kinds (color, shape, tone, modification) uses the same rule: a
		// non-empty voice path turns on the playable voice frame, and otherwise the text advice is
		// shown. When voice is used, that text view is not set.
		if (!TextUtils.isEmpty(item.getString("colorAdviceVoice"))) {
			initVoice(holderScore.recorder_length_color,
					holderScore.iv_dynamic_color, holderScore.iv_static_color,
					item.getString("colorAdviceVoice"));

		} else {
			holderScore.reply_words_color.setText(item
					.getString("colorAdvice"));
		}

		if (!TextUtils.isEmpty(item.getString("shapeAdviceVoice"))) {
			initVoice(holderScore.recorder_length_shape,
					holderScore.iv_dynamic_shape, holderScore.iv_static_shape,
					item.getString("shapeAdviceVoice"));

		} else {
			holderScore.reply_words_shape.setText(item
					.getString("shapeAdvice"));
		}

		if (!TextUtils.isEmpty(item.getString("toneAdviceVoice"))) {
			initVoice(holderScore.recorder_length_tone,
					holderScore.iv_dynamic_tone, holderScore.iv_static_tone,
					item.getString("toneAdviceVoice"));

		} else {
			holderScore.reply_words_tone.setText(item
					.getString("toneAdvice"));
		}

		if (!TextUtils.isEmpty(item.getString("modificationVoice"))) {
			initVoice(holderScore.recorder_length_modify,
					holderScore.iv_dynamic_modify,
					holderScore.iv_static_modify,
					item.getString("modificationVoice"));
		} else {
			holderScore.reply_words_modify.setText(item
					.getString("modification"));
		}

		return convertView;
	}

	/**
	 * Reuses convertView through its ViewHolder tag and rebinds the number, time, text, author and
	 * voice marker for each reply.
	 */
	private View setdata(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_forum_detail, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.showthreadUsername);
			holder.floorNum = (TextView) convertView
					.findViewById(R.id.showThreadFloorNum);
			holder.tv_date = (TextView) convertView
					.findViewById(R.id.showthreadPosttime);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.showthreadMsg);
			holder.iv_head = (CircleImageView) convertView
					.findViewById(R.id.showthreadHeadImg);
			holder.recorder_length = (FrameLayout) convertView
					.findViewById(R.id.recorder_length);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject item = getItem(position);
		// The floor label is the list position, so the first reply, which sits after the header,
		// reads "1#".
		holder.floorNum.setText(new StringBuilder(String.valueOf(position))
				.append("#").toString());
		holder.tv_date.setText(format.format(item.getDate("submitTime")));
		holder.tv_content.setText(item.getString("contents"));
		JSONObject baseuser = item.getJSONObject("baseUser");
		if (baseuser != null) {
			holder.tv_name.setText(Html.fromHtml((baseuser
					.getString("nickName") == null ? "" : baseuser
					.getString("nickName"))));

			if (!TextUtils.isEmpty(baseuser.getString("photo"))) {
				String path = HttpUtil.getInstance().getImageUrl(
						baseuser.getString("photo"));
				String key = mImageDownLoader.MD5(path);
				holder.iv_head.setTag(key);
				holder.iv_head
						.setImageResource(R.drawable.default_user_head_img);
				Bitmap bitmap = mImageDownLoader.setImage(path, holder.iv_head,
						key);
				if (bitmap != null) {
					holder.iv_head.setImageBitmap(bitmap);
				}

			} else {
				holder.iv_head
						.setImageResource(R.drawable.default_user_head_img);
			}

		}
		// The voice frame only marks that the reply has a voicePath; no playback listener is
		// attached here.
		if (!TextUtils.isEmpty(item.getString("voicePath"))) {
			holder.recorder_length.setVisibility(View.VISIBLE);
		} else {
			holder.recorder_length.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		CircleImageView iv_head;
		TextView tv_name;
		TextView tv_content, floorNum, tv_date;
		FrameLayout recorder_length;
	}

	public class ViewHolderScore {
		TextView tv_score;
		TextView reply_words_shape, reply_words_color, reply_words_tone,
				reply_words_modify;
		CircleImageView showthreadHeadImg;
		TextView showthreadMinute, showthreadUsername, showthreadData;
		FrameLayout recorder_length_shape, recorder_length_color,
				recorder_length_tone, recorder_length_modify;
		ImageView iv_dynamic_modify, iv_dynamic_color, iv_dynamic_tone,
				iv_dynamic_shape, iv_static_shape, iv_static_color,
				iv_static_tone, iv_static_modify;
	}

	/**
	 * Returns the topic's current type, or 0 if "type" is missing. The lock task rewrites this
	 * value on success.
	 */
	public int gettype() {
		return jo_topic.getIntValue("type");
	}

	/**
	 * Shows the voice frame and, on each tap, swaps the static icon for the animated one and
	 * starts playing the file. The completion callback stops the animation and swaps the icons
	 * back. iv_dynamic's background must be an AnimationDrawable, or the cast fails on tap.
	 */
	private void initVoice(FrameLayout fl, final ImageView iv_dynamic,
			final ImageView iv_static, final String arr) {
		fl.setVisibility(View.VISIBLE);
		fl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_dynamic.setVisibility(View.VISIBLE);
				iv_static.setVisibility(View.GONE);
				final AnimationDrawable drawable = (AnimationDrawable) iv_dynamic
						.getBackground();
				drawable.start();
				// The voice path is turned into a full URL with the same getImageUrl call used for
				// images.
				MediaManager.playSound(HttpUtil.getInstance()
						.getImageUrl(arr),
						new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								drawable.stop();
								iv_dynamic.setVisibility(View.GONE);
								iv_static.setVisibility(View.VISIBLE);
							}
						});

			}
		});

	}

	/**
	 * Toggles the current user's praise on the topic. Parameters are ignored; the direction comes
	 * from whether userId is already in praiseUserIdList.
	 */
	public class praise extends AsyncTask<Boolean, Void, Boolean> {
		private ProgressDialog pd;
		private String message;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = CreateDialog.progressdialog(context, "正在提交数据，请稍后...");
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			String res;
			try {
				// Refreshed before the request so the id sent and the id added to or removed from
				// the list match the stored login.
				userId = MyPreferences.getUserId(context);
				JSONArray praiseUserIdList = jo_topic
						.getJSONArray("praiseUserIdList");
				if (praiseUserIdList.contains(userId)) {
					res = HttpUtil.getInstance().modifyForumPraise(userId,
							TopicID, false);
					JSONObject obj = JSONObject.parseObject(res);
					message = obj.getString("message");
					if (obj.getBooleanValue("success")) {
						// The local count and list change only after the server reports success.
						// For example, with a count of 7 and the user already in the list, a
						// successful request leaves 6 and removes the id.
						int praiseCount = jo_topic.getInteger("praiseCount");
						praiseCount--;
						jo_topic.put("praiseCount", praiseCount);
						// Integer.valueOf makes this remove the matching element; remove(int)
						// would remove by index instead.
						praiseUserIdList.remove(Integer.valueOf(userId));
						jo_topic.put("praiseUserIdList", praiseUserIdList);
						return true;
					}
				} else {
					res = HttpUtil.getInstance().modifyForumPraise(userId,
							TopicID, true);
					JSONObject obj = JSONObject.parseObject(res);
					message = obj.getString("message");
					if (obj.getBooleanValue("success")) {
						int praiseCount = jo_topic.getInteger("praiseCount");
						praiseCount++;
						jo_topic.put("praiseCount", praiseCount);
						praiseUserIdList.add(userId);
						jo_topic.put("praiseUserIdList", praiseUserIdList);
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the header is rebuilt with the new count and icon; otherwise the server
			// message is shown. The progress dialog is dismissed either way.
			if (result) {
				notifyDataSetChanged();
			} else {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
			pd.dismiss();
		}
	}

	/**
	 * Shared by the header's praise count: fast taps are ignored, logged-out users are sent to
	 * LoginPage, and otherwise a praise task runs.
	 */
	public class praiseclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!ClickUtil.isFastClick()) {
				if (!HttpUtil.getInstance().isLogin()) {
					context.startActivity(new Intent(context, LoginPage.class));
				} else {
					new praise().execute();
				}
			}
		}
	}

	/**
	 * Locks the topic when params[0] is true and unlocks it when it is false, then updates the
	 * header and broadcasts the new state.
	 */
	public class lock extends AsyncTask<Boolean, Void, JSONObject> {
		private ProgressDialog pd;
		private String message;
		private Boolean dolock;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = CreateDialog.progressdialog(context, "正在提交数据，请稍后...");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(Boolean... params) {
			// Stays null if the request or the parsing throws; onPostExecute treats null as a
			// failure.
			JSONObject object = null;
			String res;
			try {
				dolock = params[0];
				res = HttpUtil
						.getInstance()
						.modifyForumLock(MyPreferences.getUserId(context),
								jo_topic.getIntValue("id"), dolock);
				object = JSONObject.parseObject(res);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getBooleanValue("success")) {
					Log.d("tag", "dolock:" + dolock);
					// Success writes type 2 after locking and 3 after unlocking, which are the
					// values setHeader checks. The lockoperate broadcast carries the new flag, and
					// the header is redrawn before forumlockstatechange is sent.
					if (dolock) {
						jo_topic.put("type", 2);
						Intent intent = new Intent("com.jalsalio.pinghua.lockoperate");
						intent.putExtra("lock", true);
						context.sendBroadcast(intent);
					} else {
						jo_topic.put("type", 3);
						Intent intent = new Intent("com.jalsalio.pinghua.lockoperate");
						intent.putExtra("lock", false);
						context.sendBroadcast(intent);
					}

					notifyDataSetChanged();
					context.sendBroadcast(new Intent("com.jalsalio.pinghua.forumlockstatechange"));
				} else {
					// A failed but parsed response shows the server's own message.
					Toast.makeText(context, result.getString("message"),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
			pd.dismiss();
		}
	}

}
