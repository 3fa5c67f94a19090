/*
 * Renders each entry of a JSON array as a ranked row showing id, rank number, praise count, first
 * image and a share button, and lets the current user praise or unpraise an entry. Tapping the
 * praise count first checks login, then starts a praise task that sends the change to the server.
 * On success, the task edits praiseCount and praiseUserIdList inside the same JSONArray the
 * adapter displays, and notifyDataSetChanged makes getView redraw from the edited data. The title
 * string is reused in the share text.
 */
package com.jalsalio.pinghua.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.forum.onImageClick;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.util.ClickUtil;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.ImageDownLoader;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.util.ShareUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseAdapter_Activity_Main extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so rows the owner appends and edits made by the praise task both appear
	 * after notifyDataSetChanged.
	 */
	private JSONArray data;
	private SimpleDateFormat sdf;
	private ImageDownLoader mImageDownLoader;
	
	/**
	 * Activity name placed into the share title and share message.
	 */
	String title;
	
	private int mScreenWidth;
	private DisplayImageOptions options;
	private ImageSize targetImageSize;
	
	public BaseAdapter_Activity_Main(Context context,JSONArray ja,String title) {
		this.mImageDownLoader = new ImageDownLoader(context);
		this.context=context;
		this.data=ja;
		this.title = title;
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.listitem_load_default)
		.showImageForEmptyUri(R.drawable.listitem_load_default)
		.showImageOnFail(R.drawable.listitem_load_default).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
		.displayer(new RoundedBitmapDisplayer(20))
		.displayer(new FadeInBitmapDisplayer(100)).build();

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		
		// Square target as wide as the screen on both sides, e.g. 1080x1080 on a 1080-pixel-wide
		// display.
		targetImageSize = new ImageSize(mScreenWidth, mScreenWidth);
	}
	
	@Override
	public int getCount() {
		// Reports zero rows when no array was given, so the list stays empty.
		return data==null?0:data.size();
	}

	@Override
	public JSONObject getItem(int position) {
		Log.e("BaseAdapter_Forum_Main position", position+"");
		Log.e("BaseAdapter_Forum_Main data", data.getJSONObject(position).toJSONString());
		return data.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are inflated and looked up only for a new row; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_activity_main, parent, false);
			holder.tv_id=(TextView)convertView.findViewById(R.id.tv_id);
			holder.ib_share=(ImageButton)convertView.findViewById(R.id.ib_share);
			
			holder.iv_single=(ImageView)convertView.findViewById(R.id.iv_single);
			
			holder.tv_praisecount=(TextView)convertView.findViewById(R.id.tv_praisecount);
			
			holder.tv_num=(TextView)convertView.findViewById(R.id.tv_num);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject item = getItem(position);
		
		Log.e("item", item.toJSONString());
		
		String contents = item.getString("contents");
		Integer id = item.getInteger("id");
		
		JSONObject baseUser = item.getJSONObject("baseUser");
		String nickName = "";
		String realName = "";
		String schoolName = "";
		String className = "";
		String instructors = "";
		String movetel = "";
		if (baseUser != null) {
			nickName = baseUser.getString("nickName");
			realName = baseUser.getString("realName");
			schoolName = baseUser.getString("schoolName");
			className = baseUser.getString("className");
			instructors = baseUser.getString("instructors");
			movetel = baseUser.getString("movetel");
		}

		holder.tv_id.setText("编号："+id);
		// The displayed rank is one-based, so position 0 shows "1".
		holder.tv_num.setText((position+1)+"");

		Date date = item.getDate("submitTime");

		holder.tv_praisecount.setText(item.getString("praiseCount"));
		
		// If the stored user id is in praiseUserIdList, the row gets the filled icon and a tap
		// unpraises; otherwise it gets the empty icon and a tap praises.
		JSONArray praiseUserIdList=item.getJSONArray("praiseUserIdList");
		if(praiseUserIdList.contains(MyPreferences.getUserId(context))){
			holder.tv_praisecount.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.icon_praise1), null, null, null);
			holder.tv_praisecount.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(ClickUtil.isFastClick())return;
					
					// A user who is not logged in is sent to the login page with request code 1
					// instead of sending the unpraise.
					if(!HttpUtil.getInstance().isLogin()){
						((Activity) context).startActivityForResult(new Intent(context,LoginPage.class), 1);
					}else{
						new praise(false,position).execute();
					}
				}
			});
		}else{
			holder.tv_praisecount.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.icon_praise0), null, null, null);
			holder.tv_praisecount.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ClickUtil.isFastClick())return;
					// On this branch the login page is started without requesting a result.
					if(!HttpUtil.getInstance().isLogin()){
						context.startActivity(new Intent(context,LoginPage.class));
					}else{
						new praise(true,position).execute();
					}
				}
			});
		}
		
		
		// Only the first image path is displayed, but a tap hands the whole path array to
		// onImageClick.
		if (item.getJSONArray("imagePath") != null && !item.getJSONArray("imagePath").isEmpty()) {
			JSONArray ja = item.getJSONArray("imagePath");
			String path = HttpUtil.getInstance().getImageUrl(ja.getString(0));
			Log.i("path", path);
			ImageLoader.getInstance().displayImage(path, holder.iv_single, options);
			holder.iv_single.setOnClickListener(new onImageClick(context
					,ja));
		}
		
		// Bold is set explicitly both on and off because recycled rows may still carry the style
		// of another entry.
		if(baseUser!=null){
			if(baseUser.getInteger("userId")==MyPreferences.getUserId(context)){
				holder.tv_id.getPaint().setFakeBoldText(true);
				holder.tv_praisecount.getPaint().setFakeBoldText(true);
				holder.tv_num.getPaint().setFakeBoldText(true);
			}else{
				holder.tv_id.getPaint().setFakeBoldText(false);
				holder.tv_praisecount.getPaint().setFakeBoldText(false);
				holder.tv_num.getPaint().setFakeBoldText(false);
			}
		}
		
		holder.ib_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry is read again at click time, using the position captured when the row
				// was bound.
				JSONObject item = getItem(position);
				
				String shorttitle = title;
				String fulltitle = "我在评画APP上参与了"+title+"活动，编号："+item.getString("id")+",大家快来帮我点赞啊！！！";
				String targeurl = "http://www.artreview.example/website/topicDetail/"+item.getString("id");
				// Both share bitmaps are decoded from the same app resource.
				Bitmap originalimage = BitmapFactory.decodeResource(context.getResources(), R.drawable.pinghua);
				Bitmap compressimage = BitmapFactory.decodeResource(context.getResources(), R.drawable.pinghua);
				String imagefilename = "";
				ShareUtil shareUtil = new ShareUtil(context,shorttitle,fulltitle,targeurl,originalimage,
				compressimage,imagefilename);
				shareUtil.ShareWindow(((Activity)context).getCurrentFocus());
			}
		});
		
		return convertView;
	}
	
	/**
	 * p true adds a praise and false removes one; position indexes the entry in data.
	 */
	private class praise extends AsyncTask<String, Integer, JSONObject>{
		boolean p;

		private ProgressDialog pd;;
		@Override
		protected void onPreExecute() {
			// The progress dialog opens on the main thread before the request and is dismissed at
			// the end of onPostExecute.
			pd=CreateDialog.progressdialog(context, "正在提交数据，请稍后...");
			pd.show();
		}
		
		int position;
		public praise(boolean p,int position) {
			this.p=p;
			this.position=position;
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object=null;
			try {
				// Sends the user id, the entry id and the direction. Any failure leaves object
				// null, which onPostExecute reports as a failed submission.
				String res=HttpUtil.getInstance().modifyForumPraise(MyPreferences.getUserId(context), getItem(position).getIntValue("id"),p);
				object=JSONObject.parseObject(res);
			} catch (Exception e) {
				e.printStackTrace();
			}	
			return object;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(result!=null){
				if(result.getBooleanValue("success")){
					// For example, praiseCount 5 becomes 6 when p is true and the user id is
					// added; when p is false it becomes 4 and the id is removed.
					int praiseCount=getItem(position).getInteger("praiseCount");
					JSONArray praiseUserIdList=getItem(position).getJSONArray("praiseUserIdList");
					
					if(p){
						praiseCount++;
					}else{
						praiseCount--;
					}
					getItem(position).put("praiseCount", praiseCount);
					
					if(p){
						// The contains checks keep a user id from being added twice or removed
						// when it is absent.
						if(!praiseUserIdList.contains(MyPreferences.getUserId(context))){
							praiseUserIdList.add(MyPreferences.getUserId(context));
						}
					}else{
						if(praiseUserIdList.contains(MyPreferences.getUserId(context))){
							// The id is boxed as Integer so remove(Object) deletes the matching
							// value instead of treating it as an index.
							Integer uid=MyPreferences.getUserId(context);
							praiseUserIdList.remove(uid);
						}
					}
					
					getItem(position).put("praiseUserIdList", praiseUserIdList);
					notifyDataSetChanged();
				}else{
					// When the server refuses, its message is shown and the local count and list
					// stay unchanged.
					Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(context, "数据提交失败，请重新尝试！", Toast.LENGTH_SHORT).show();
			}
			pd.dismiss();
			
		}
	}
	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView tv_id;
		
		TextView tv_praisecount;
		ImageButton ib_share;
		
		ImageView iv_single;
		
		TextView tv_num;
	}

}
