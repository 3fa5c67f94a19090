/*
 * Shows one forum topic followed by its replies in a list, with the topic as a header row at
 * position 0 and each reply object from the array on the rows after it. getView sends position 0
 * to setHeader and the rest to setdata, each reusing recycled rows through a tag holder. Tapping
 * the praise count runs the praise task, which toggles the current user's praise on the server and
 * then edits jo_topic's praiseCount and praiseUserIdList in place. notifyDataSetChanged then
 * redraws the header from that changed object, so the header always reflects the locally updated
 * topic.
 */
package com.jalsalio.pinghua.forum;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ShowImage;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.newpersonal.OtherPersonal;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.util.ClickUtil;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.ImageDownLoader;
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

public class BaseAdapter_Forum_Detail extends BaseAdapter {
	Context context;
	JSONArray data;
	JSONObject jo_topic;
	/**
	 * Read at construction and read again by the praise task; setHeader uses it to choose the
	 * filled or empty praise icon.
	 */
	private int userId;
	/**
	 * The topic's "id", sent with every praise toggle request.
	 */
	private int TopicID;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Used only for the topic's attached images; avatars go through mImageDownLoader instead.
	 */
	private DisplayImageOptions options;
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.CHINA);
	private ImageDownLoader mImageDownLoader;

	public BaseAdapter_Forum_Detail(Context context, JSONObject jo_topic,
			JSONArray ja_data) {
		this.data = ja_data;
		this.jo_topic = jo_topic;
		this.context = context;
		this.userId = MyPreferences.getUserId(context);
		this.TopicID = jo_topic.getIntValue("id");
		this.mImageDownLoader = new ImageDownLoader(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.listitem_load_default)
				.showImageForEmptyUri(R.drawable.listitem_load_default)
				.showImageOnFail(R.drawable.listitem_load_default)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.displayer(new FadeInBitmapDisplayer(100)).build();
	}

	@Override
	public int getCount() {
		// One extra row for the topic header, so 3 replies give 4 rows, and a null reply array
		// still shows the topic alone.
		return data == null ? 1 : data.size() + 1;
	}

	@Override
	public JSONObject getItem(int position) {
		// Replies are shifted by one row: position 1 returns data[0], position 3 returns data[2].
		return position == 0 ? jo_topic : data.getJSONObject(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types let the list recycle header and reply rows separately, so the tag cast in
		// each builder always matches its layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	/**
	 * fastjson's getIntValue yields 0 when the topic has no "type" field.
	 */
	public int gettype() {
		return jo_topic.getIntValue("type");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return position == 0 ? setHeader(position, convertView, parent)
				: setdata(position, convertView, parent);
	}

	/**
	 * Fills a reply row; position is also the floor number, so the first reply shows "1#".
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
		holder.floorNum.setText(position + "#");
		holder.tv_date.setText(format.format(item.getDate("submitTime")));
		holder.tv_content.setText(item.getString("contents"));
		JSONObject baseuser = item.getJSONObject("baseUser");
		if (baseuser != null) {
			String nickname = baseuser.getString("nickName");

			// Falls back to realName when nickName is null or empty.
			holder.tv_name.setText(TextUtils.isEmpty(nickname) ? baseuser
					.getString("realName") : nickname);
			if (!TextUtils.isEmpty(baseuser.getString("photo"))) {
				String path = HttpUtil.getInstance().getImageUrl(
						baseuser.getString("photo"));
				Log.e("BaseAdapter_Forum_Detail path", path);
				// The avatar view is tagged with the MD5 key of its URL and reset to the default
				// head before loading. A recycled row therefore does not keep showing the previous
				// user's picture, and a bitmap returned at once is shown immediately.
				String key = mImageDownLoader.MD5(path);
				holder.iv_head.setTag(key);
				holder.iv_head.setImageResource(R.drawable.default_user_head_img);
				Bitmap bitmap = mImageDownLoader.setImage(path, holder.iv_head, key);
				if (bitmap != null) {
					holder.iv_head.setImageBitmap(bitmap);
				}
			}else {
				holder.iv_head.setImageResource(R.drawable.default_user_head_img);
			}
		}
		
		// Both branches set visibility, so a recycled row that had a voice clip does not keep its
		// indicator.
		if (!TextUtils.isEmpty(item.getString("voicePath"))) {
			holder.recorder_length.setVisibility(View.VISIBLE);
		}else {
			holder.recorder_length.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches a reply row's views on its tag so findViewById runs only when a row is first
	 * inflated.
	 */
	public class ViewHolder {
		CircleImageView iv_head;
		TextView tv_name;
		TextView tv_content;
		TextView tv_date;
		TextView floorNum;
		FrameLayout recorder_length;
	}

	/**
	 * Builds the topic header: author, content, counts, praise state, attached images and avatar,
	 * all read from jo_topic on every bind.
	 */
	private View setHeader(int position, View convertView, ViewGroup parent){
		final ViewHeader header;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_forum_detail_header, parent, false);
			header = new ViewHeader();
			header.iv_head = (CircleImageView) convertView.findViewById(R.id.iv_head);
			header.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			header.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			header.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			header.tv_praisecount = (TextView) convertView.findViewById(R.id.tv_praisecount);
			header.tv_replycount = (TextView) convertView.findViewById(R.id.tv_replycount);
			header.gv = (MyGridView) convertView.findViewById(R.id.gv);
			header.ll_double = (LinearLayout) convertView.findViewById(R.id.ll_double);
			header.iv_single= (ImageView) convertView.findViewById(R.id.iv_single);
			header.iv1=  (ImageView) convertView.findViewById(R.id.iv1);
			header.iv2=  (ImageView) convertView.findViewById(R.id.iv2);
			convertView.setTag(header);
		} else {
			header = (ViewHeader) convertView.getTag();
		}
		// These two views are looked up on every bind rather than held in the holder.
		LinearLayout ll_reply = (LinearLayout) convertView.findViewById(R.id.ll_reply);
		View divider = convertView.findViewById(R.id.divider);
		String tradeNo = jo_topic.getString("tradeNo");
		int  topicSubmitUser = jo_topic.getIntValue("userId");
		// The reply bar and its divider are hidden only when the topic carries a non-empty tradeNo
		// and the stored user id equals the topic's userId.
		if (!(tradeNo == null || TextUtils.isEmpty(tradeNo))) {
			int localFileUserId = MyPreferences.getUserId(context);
			if (topicSubmitUser == localFileUserId) {
				ll_reply.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
			}
		}
		
		// baseUser may be missing, as the avatar code below also allows; the name is then left
		// empty.
		JSONObject baseUser = jo_topic.getJSONObject("baseUser");
		String nickName = baseUser == null ? null : baseUser.getString("nickName");
		// Html.fromHtml runs on both name and content, so markup in them is rendered rather than
		// shown as text.
		header.tv_name.setText(Html.fromHtml(nickName == null ? "":nickName));
		// Opens the author's profile, reading userId from jo_topic at click time.
		header.tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,OtherPersonal.class);
				intent.putExtra("otherId", jo_topic.getIntValue("userId"));
				context.startActivity(intent);
			}
		});
		header.tv_content.setText(Html.fromHtml(jo_topic.getString("contents")));
		header.tv_replycount.setText(jo_topic.getString("replyCount"));
		header.tv_date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA).format(jo_topic.getDate("submitTime")));
		header.tv_praisecount.setText(jo_topic.getString("praiseCount"));
		// A new listener object is set on each bind; it holds no state of its own.
		header.tv_praisecount.setOnClickListener(new praiseclick());
		
		// Re-run after each successful toggle, so the icon follows the list the praise task just
		// changed.
		if (jo_topic.getJSONArray("praiseUserIdList").contains(userId)) {
			header.tv_praisecount.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
				.getDrawable(R.drawable.icon_praise1), null, null, null);
		} else {
			header.tv_praisecount.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
					.getDrawable(R.drawable.icon_praise0), null, null, null);
		}
		

		// The layout depends on image count: 1 shows the single view, 2 shows the two-image row,
		// and any other count (0 or 3 and up) uses the grid. For example, 5 paths go into a fresh
		// grid adapter.
		if (jo_topic.getJSONArray("imagePath")!= null) {
			JSONArray ja = jo_topic.getJSONArray("imagePath");
			if (ja.size() == 1) {
				header.iv_single.setVisibility(View.VISIBLE);
				header.ll_double.setVisibility(View.GONE);
				header.gv.setVisibility(View.GONE);
				imageLoader.displayImage(
						HttpUtil.getInstance().getImageUrl(ja.getString(0)),
						header.iv_single, options);
				// The click handler gets the whole path array, not only the tapped image.
				header.iv_single.setOnClickListener(new onImageClick(context, ja));
			}else if(ja.size() == 2){
				header.iv_single.setVisibility(View.GONE);
				header.ll_double.setVisibility(View.VISIBLE);
				header.gv.setVisibility(View.GONE);
				imageLoader.displayImage(
						HttpUtil.getInstance().getImageUrl(ja.getString(0)),
						header.iv1, options);
				imageLoader.displayImage(
						HttpUtil.getInstance().getImageUrl(ja.getString(1)),
						header.iv2, options);
				
				// Both images share the same array, so either tap passes all paths.
				header.iv1.setOnClickListener(new onImageClick(context,ja));
				header.iv2.setOnClickListener(new onImageClick(context, ja));
			}else {
				header.iv_single.setVisibility(View.GONE);
				header.ll_double.setVisibility(View.GONE);
				header.gv.setVisibility(View.VISIBLE);
				// A new grid adapter is built on each bind from the current path array.
				BaseAdapter_Gv_Read gva = new BaseAdapter_Gv_Read(context, ja);
				header.gv.setAdapter(gva);
				header.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent=new Intent();
						intent.setClass(context, ShowImage.class);
						// Every grid cell sends the full path array as a JSON string; the tapped
						// position is not passed.
						intent.putExtra("path", jo_topic.getJSONArray("imagePath")
								.toString());
						context.startActivity(intent);
					}
				});
				
				// Touches on empty grid space report false.
				header.gv.setOnTouchInvalidPositionListener(new MyGridView.OnTouchInvalidPositionListener() {
					
					@Override
					public boolean onTouchInvalidPosition(int position) {
						return false;
					}
				});
			}
			
		}
		
		// Unlike reply rows, this only checks that photo is non-null, so an empty string still
		// builds a URL and starts a load.
		if (jo_topic.getJSONObject("baseUser") != null&&jo_topic.getJSONObject("baseUser").getString("photo") != null) {
			String path = HttpUtil.getInstance().getImageUrl(jo_topic.getJSONObject("baseUser").getString("photo"));
			System.out.println("path---"+path);
			String key = mImageDownLoader.MD5(path);
			header.iv_head.setTag(key);
			header.iv_head.setImageResource(R.drawable.default_user_head_img);
			Bitmap bitmap = mImageDownLoader.setImage(path,header.iv_head, key);
			if (bitmap != null) {
				header.iv_head.setImageBitmap(bitmap);
			}
		}else {
			header.iv_head.setImageResource(R.drawable.default_user_head_img);
		}
		return convertView;
	}
	
	public class ViewHeader{
		TextView tv_praisecount,tv_replycount, tv_name, tv_date,tv_content;
		CircleImageView iv_head;
		MyGridView gv;
		LinearLayout ll_double;
		ImageView iv1,iv2,iv_single;
	}
	

	/**
	 * Ignores rapid repeat taps via ClickUtil. A user who is not logged in is sent to the login
	 * page, and only a logged-in user starts the praise task.
	 */
	public class praiseclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (ClickUtil.isFastClick()) {
				return;
			}else {
				if (!HttpUtil.getInstance().isLogin()) {
					context.startActivity(new Intent(context,LoginPage.class));
				}else {
					new praise().execute();
				}
			}
		}
	}
	/**
	 * Toggles the current user's praise on the topic, applying the server's result to jo_topic on
	 * a background thread before the UI refresh.
	 */
	public class praise extends AsyncTask<Boolean, Void, Boolean> {
		private ProgressDialog pd;
		private String message;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog stays up until onPostExecute, which dismisses it on both success
			// and failure.
			pd = CreateDialog.progressdialog(context, "正在提交数据，请稍后...");
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			try {
				// Re-read so the toggle is made for whoever is logged in now, not the user at
				// adapter creation.
				userId = MyPreferences.getUserId(context);
				JSONArray praiseUserIdList = jo_topic
						.getJSONArray("praiseUserIdList");
				// If the user already praised, the request passes false to withdraw; otherwise
				// true to add.
				if (praiseUserIdList.contains(userId)) {
					String res = HttpUtil.getInstance().modifyForumPraise(
							userId, TopicID, false);
					JSONObject obj = JSONObject.parseObject(res);
					message = obj.getString("message");
					if (obj.getBooleanValue("success")) {
						// On success the local count follows the server, for example 5 becomes 4.
						int praiseCount = jo_topic.getInteger("praiseCount");
						jo_topic.put("praiseCount", --praiseCount);
						// Integer.valueOf forces List.remove(Object), removing the id itself
						// rather than the element at that index.
						praiseUserIdList.remove(Integer.valueOf(userId));
						jo_topic.put("praiseUserIdList", praiseUserIdList);
						return true;
					}
				} else {
					String res = HttpUtil.getInstance().modifyForumPraise(
							userId, TopicID, true);
					JSONObject obj = JSONObject.parseObject(res);
					message = obj.getString("message");
					if (obj.getBooleanValue("success")) {
						int praiseCount = jo_topic.getInteger("praiseCount");
						// Adding a praise raises the count, for example 5 becomes 6, and appends
						// the user id.
						jo_topic.put("praiseCount", ++praiseCount);
						praiseUserIdList.add(userId);
						jo_topic.put("praiseUserIdList", praiseUserIdList);
						return true;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Also reached when the server answers success false; its message is then shown as a
			// toast.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// Redraws the list, so setHeader re-reads the changed count and praise list.
				BaseAdapter_Forum_Detail.this.notifyDataSetChanged();
			} else {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
			pd.dismiss();
		}
	}

}
