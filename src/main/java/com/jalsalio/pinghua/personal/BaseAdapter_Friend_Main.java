/*
 * Adapts a JSON array of followed users to list rows and lets the user unfollow one. Each array
 * element wraps the user in a "baseUser" object, from which getView takes the photo and nickname.
 * The row's more button opens a one-item dialog that starts deleteFriend with the row's position.
 * That task sends the stored user id and the friend's userId to the server. On success it removes
 * the element from the same array the adapter reads and refreshes the list.
 */
package com.jalsalio.pinghua.personal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class BaseAdapter_Friend_Main extends BaseAdapter {
	
	/**
	 * Backing data shared with the caller; deleteFriend removes items from it in place.
	 */
	JSONArray ja;
	Context context;
	/**
	 * User id from preferences, read once when the adapter is built.
	 */
	int userId;
	private DisplayImageOptions options;
	
	public BaseAdapter_Friend_Main(Context context, JSONArray ja){
		this.context = context;
		this.ja = ja;
		userId = MyPreferences.getUserId(context);
		
		// The placeholder image stands in while loading, for an empty URI and on failure, and
		// bitmaps are cached in memory and on disk.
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
	public int getCount() {
		return ja.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return ja.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift after a deletion.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: child views are looked up once and kept in a ViewHolder stored as the
		// view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_friend_main,parent, false);
			holder = new ViewHolder();
			holder.iv = (CircleImageView)convertView.findViewById(R.id.iv_head);
			holder.tv_nickname = (TextView)convertView.findViewById(R.id.tv_nickname);
			holder.tv_statement = (TextView) convertView.findViewById(R.id.tv_statement);
			holder.ib_more =(ImageButton) convertView.findViewById(R.id.ib_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject baseUser = getItem(position).getJSONObject("baseUser");
		Log.e("baseUser", baseUser.toJSONString());
		// When there is no photo, the default image is shown instead.
		if (!TextUtils.isEmpty(baseUser.getString("photo"))) {
			String path = HttpUtil.getInstance().getImageUrl(baseUser.getString("photo"));
			ImageLoader.getInstance().displayImage(path, holder.iv, options);
		} else {
			ImageLoader.getInstance().displayImage(null, holder.iv, options);
		}
		
		holder.tv_nickname.setText(baseUser.getString("nickName"));
		
		// Both text views show the nickname.
		holder.tv_statement.setText(baseUser.getString("nickName"));
		
		// A new listener is set on every bind, so a recycled button acts on the position it
		// currently shows.
		holder.ib_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CreateDialog.ItemsDialog(
						context,
						new String[] { "取消关注" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new deleteFriend().execute(position);
							}
						}).show();
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder {
		CircleImageView iv;
		TextView tv_nickname;
		TextView tv_statement;
		ImageButton ib_more;
	}
	/**
	 * Unfollows the user at the given position while a progress dialog is shown.
	 */
	private class deleteFriend extends AsyncTask<Integer, Integer, Boolean>{

		private JSONObject obj;
		private Integer position;
		private ProgressDialog pd;
		
		@Override
		protected void onPreExecute() {
			pd = CreateDialog.progressdialog(context, "正在提交数据，请稍后...");
			pd.show();
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				position = params[0];
				// The position is resolved again in the background, against the array as it stands
				// at that moment.
				String res = HttpUtil.getInstance().deleteFriend(userId, getItem(position).getJSONObject("baseUser").getIntValue("userId"));
				obj = JSONObject.parseObject(res);
				// getBoolean returns a Boolean that can be null; a missing "success"
				// counts as failure.
				return Boolean.TRUE.equals(obj.getBoolean("success"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				// Calling intValue selects List.remove(int), which removes by index rather than
				// searching for an equal Integer object.
				ja.remove(position.intValue());
				notifyDataSetChanged();
				Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
			}else if(obj != null){
				Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
			}
			// The dialog is dismissed on every outcome.
			pd.dismiss();
		}
	}
}
