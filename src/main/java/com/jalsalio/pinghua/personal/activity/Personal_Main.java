/*
 * Shows the logged-in user's personal center. onCreate wires the header buttons, a tabbed
 * ViewPager and a broadcast receiver, then calls init(), which posts a request to an endpoint
 * chosen by the stored user type. setViewWithBackData parses the response, fills the header texts
 * and avatar, rebuilds the two tab fragments and hides the fragment_kjava overlay. Tapping the
 * avatar starts a chain of request codes in onActivityResult: camera (1) or gallery (2), an
 * optional crop (3), then a ChangeHead task that uploads the image as Base64 and calls init()
 * again on success. Broadcasts and the settings result (5) either call init() again or hide the
 * overlay.
 */
package com.jalsalio.pinghua.personal.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.forum.MyTopic;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.personal.Setting_Main;
import com.jalsalio.pinghua.personal.fragment.PersonalCommentFragment;
import com.jalsalio.pinghua.personal.fragment.Personal_Main_Kjava;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.Fileutil;
import com.jalsalio.pinghua.util.ImageDownLoader;
import com.jalsalio.pinghua.util.ImageUtils;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.viewpagerindicator.TabPageIndicator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class Personal_Main extends FragmentActivity implements View.OnClickListener{
	
	/**
	 * Broadcast action; PersonMainReceiver answers it by calling init(), so the page reloads from
	 * the server.
	 */
	public static final String PERSONAL_CENTER_REFRESH = "com.jalsalio.pinghua.personalrefresh";
	/**
	 * Broadcast action; PersonMainReceiver answers it by hiding the fragment_kjava overlay and
	 * showing the open button again.
	 */
	public static final String PERSONAL_CENTER_COLSE_BOX = "com.jalsalio.pinghua.colsebox";
	private static final String TAG = "Personal_Main";
	/**
	 * Screen size and box positions are read by MyAnimationListener when it lays out the overlay
	 * at the end of an animation.
	 */
	private int mScreenWidth,mScreenHeight,boxOpenStartLoc,boxOpenEndLoc;
	private CircleImageView iv_head;
	private Button btn_Kjava;
	private Button btn_box_close;
	private Button btn_note;
	private TextView tv_username;
	private TextView tv_profession_title;
	private TextView tv_point;
	private TextView tv_ranking;
	private ImageButton ibtn_mytopic;
	private ImageButton ibtn_setting;
	
	private ViewPager pager;
	private TabPageIndicator indicator;
	private FrameLayout view_fragment_kjava;
	/**
	 * titleList and fragmentList are parallel. The adapter reads both by position, but getCount
	 * uses only titleList's size, so both lists must hold the same number of entries whenever the
	 * adapter is notified.
	 */
	private List<String> titleList = new ArrayList<String>();
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private MyFramePageAdapter adapter;
	/**
	 * Cached by init from preferences; ChangeHead sends it with the avatar upload.
	 */
	private int userId;
	/**
	 * "STUDENT" or "EXPERT" picks both the endpoint in init and which fields and tabs
	 * setViewWithBackData shows.
	 */
	private String userType;
	private PersonMainReceiver receiver;
    private HttpUtils httpUtils = new HttpUtils();
    private ImageDownLoader mImageDownLoader;
	
	/**
	 * Handles the student endpoint. On failure it only logs, so the views keep whatever they
	 * showed before.
	 */
	private RequestCallBack<String> userRequestCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException error, String msg) {
			Log.d(TAG, msg);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Log.d(TAG, responseInfo.result);
			setViewWithBackData(responseInfo);
		}
	};
	
	/**
	 * Handles the expert endpoint. Both callbacks hand off to setViewWithBackData, which branches
	 * on userType, not on which callback fired.
	 */
	private RequestCallBack<String> expertRequestCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException error, String msg) {
			Log.d(TAG, msg);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Log.d(TAG, responseInfo.result);
			setViewWithBackData(responseInfo);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.personal_main);
		mImageDownLoader = new ImageDownLoader(this);
		
		// The avatar and the three header buttons live inside the included personal_main_header
		// view, so they are looked up within that subtree.
		this.iv_head = (CircleImageView)this.findViewById(R.id.personal_main_header).findViewById(R.id.civ);
		this.tv_username = (TextView)this.findViewById(R.id.tv_username);
		this.tv_profession_title = (TextView)this.findViewById(R.id.tv_profession_title);
		this.tv_point = (TextView)this.findViewById(R.id.tv_point);
		this.tv_ranking = (TextView)this.findViewById(R.id.tv_ranking);
		this.btn_Kjava = (Button)this.findViewById(R.id.personal_main_header).findViewById(R.id.btn_Kjava);
		this.btn_box_close = (Button)this.findViewById(R.id.personal_main_header).findViewById(R.id.btn_box_close);
		this.btn_note = (Button)this.findViewById(R.id.personal_main_header).findViewById(R.id.btn_note);
		this.ibtn_mytopic = (ImageButton)this.findViewById(R.id.ibtn_mytopic);
		this.ibtn_setting = (ImageButton)this.findViewById(R.id.ibtn_setting);
		this.view_fragment_kjava = (FrameLayout)this.findViewById(R.id.fragment_kjava);
		
		this.pager = (ViewPager)this.findViewById(R.id.pager);
		ibtn_mytopic.setVisibility(View.VISIBLE);
		ibtn_mytopic.setOnClickListener(this);
		ibtn_setting.setVisibility(View.VISIBLE);
		ibtn_setting.setOnClickListener(this);
		// The adapter is attached before any data arrives. With both lists empty, the pager shows
		// no pages until the first response fills them.
		adapter = new MyFramePageAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		
		indicator = (TabPageIndicator)this.findViewById(R.id.indicator);
		// The indicator keeps its own copy of the tabs, so it must be notified separately whenever
		// the pages change.
		indicator.setViewPager(pager);
		
		this.btn_Kjava.setOnClickListener(this);
		btn_box_close.setOnClickListener(this);
		btn_note.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		iv_head.setBorderWidth(0);
		
		// The request is only sent here; its response arrives later on a callback and fills the
		// views.
		init();
		receiver = new PersonMainReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PERSONAL_CENTER_REFRESH);
		filter.addAction(PERSONAL_CENTER_COLSE_BOX);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**初始化*/
	private void init(){
		// When not logged in, nothing is requested and the header and tabs stay empty.
		if(HttpUtil.getInstance().isLogin()){//是否登录，如果是则发送请求
			userId = MyPreferences.getUserId(this);
			userType = MyPreferences.getUserType(this);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("userId", MyPreferences.getUserId(this)+"");
			// Asks for the first page of each topic list, sized by HttpUtil.PAGESIZE.
			params.addQueryStringParameter("pageNumber", "0");
			params.addQueryStringParameter("pageSize", String.valueOf(HttpUtil.PAGESIZE));
			
			// STUDENT goes to user_personal_center and EXPERT to expert_personal_center. "ALL",
			// any other value and an empty type send nothing.
			if(!TextUtils.isEmpty(userType) && userType.equals("STUDENT")){//学生用户的接口
				httpUtils.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl("userService/user_personal_center"), params, userRequestCallBack);
			}else if(!TextUtils.isEmpty(userType) && userType.equals("EXPERT")){//专家用户的接口
				httpUtils.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl("userService/expert_personal_center"), params, expertRequestCallBack);
			}else if(!TextUtils.isEmpty(userType) && userType.equals("ALL")){
				
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**选择头像来源*/
	public void headSelectType(){
		// Request code 0: if login returns RESULT_OK, onActivityResult calls init() to load the
		// page.
		if(!HttpUtil.getInstance().isLogin()){//未登录跳转到登录页面
			Intent intent = new Intent(this,LoginPage.class);
			startActivityForResult(intent, 0);
		}else{//已登录
			// The item index picks the source: 0 opens the camera and 1 opens the gallery.
			CreateDialog.ItemsDialog(this, "修改头像"
					, new String[]{"拍照","从相册选择"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0://拍照
						TakePhoto();
						break;
					case 1://相册
						SelectPhoto();
						break;
					default:
						break;
					}
				}
			}).show();;
		}
	}
	
	/**
	 * Set by CropPhoto and read when request 3 returns, so it must name the file the crop activity
	 * wrote.
	 */
	File headfile;
	/**
	 * Builds a path like "<current millis>.jpg" under ImageUtils.mSdRootPath + "/pinghua" and
	 * passes it to the camera as EXTRA_OUTPUT. The path is kept in savefile so that request 1's
	 * result can hand the same file to CropPhoto.
	 */
	protected void TakePhoto() {
		try {
            Intent intent;
            Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            savefile = new File(ImageUtils.mSdRootPath+"/pinghua"
            		, String.valueOf(System.currentTimeMillis()) + ".jpg");
            Uri uri = Uri.fromFile(savefile);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "图片获取失败！", Toast.LENGTH_LONG).show();
        }
	}
	/**
	 * Holds the camera's output file between TakePhoto and the request 1 result.
	 */
	private File savefile;
	/**
	 * Request code 2. The returned content Uri is turned into a file path in onActivityResult
	 * before size checking.
	 */
	protected void SelectPhoto() {
		try{
		Intent intent;
        
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
        
		}catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "图片获取失败！", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the crop activity for a square 1:1 image of 150x150. The output always goes to the same
	 * head.jpg, so each crop replaces the last, and request code 3 uploads that file. Any
	 * exception is only logged and reported with a toast.
	 */
	protected void CropPhoto(File f) {
		try {
            int width = 150;
            int height = 150;
            boolean crop = true;
            int aspectX = 1, aspectY = 1;
            headfile = new File(ImageUtils.mSdRootPath+"/pinghua"
                    , "/head.jpg");
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(f), "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", aspectX);// 输出图片的比例
            intent.putExtra("aspectY", aspectY);
            intent.putExtra("outputX", width);// 输出的图片的大小
            intent.putExtra("outputY", height);
            intent.putExtra("return-data", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(headfile));
            startActivityForResult(intent, 3);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "图片获取失败！", Toast.LENGTH_LONG).show();
        }
	}

	/**
	 *  将本地file转为字符串
	 *  @return base64字符串
	 * */
	public String Bitmap2StrByBase64(String filePath) {
		String str = "";
		try {
			byte[] data = new byte[0];
			FileInputStream in;
			in = new FileInputStream(filePath);
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			byte[] temp = new byte[1024];
			int size = 0;
			while ((size = in.read(temp)) != -1) {
				out.write(temp, 0, size);
			}
			in.close();
			data = out.toByteArray();
			str = Base64.encodeToString(data, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Serves pages straight from fragmentList and titles from titleList. Both lists are refilled
	 * by setViewWithBackData.
	 */
	class MyFramePageAdapter extends FragmentPagerAdapter {
		private FragmentManager fm = null;
		public MyFramePageAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}
		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}
		/**
		 * POSITION_NONE makes the pager drop every page on each notifyDataSetChanged and ask
		 * getItem again. Without it, the pager would keep the removed fragments instead of the new
		 * instances.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titleList.get(position);
		}
		@Override
		public int getCount() {
			return titleList.size();
		}
		/**
		 * Exposes the manager so setViewWithBackData can remove the old tab fragments in one
		 * transaction.
		 */
		public FragmentManager getFm() {
			return fm;
		}
	}
	/**
	 * Expects a JSON object with success and a result holding user.baseUser, replyCount, weekRank
	 * and the topic arrays for the user's type. The header and tabs are rebuilt only when the body
	 * is non-empty and success is true.
	 */
	public void setViewWithBackData(ResponseInfo<String> responseInfo) {
		if (!TextUtils.isEmpty(responseInfo.result)) {
			JSONObject jsonObject = JSON.parseObject(responseInfo.result);
			if (jsonObject.getBoolean("success")) {
				JSONObject jsonObject0 = jsonObject.getJSONObject("result");
				JSONObject baseUser = jsonObject0.getJSONObject("user")
						.getJSONObject("baseUser");
				String head = baseUser.getString("photo");
				if(!TextUtils.isEmpty(head)){
					String imageUrl = HttpUtil.getInstance().getImageUrl(head);
					// The MD5 tag ties the view to this URL. A placeholder is shown first and is
					// replaced here only when setImage returns a bitmap at once.
					String imageUrl_md5 = mImageDownLoader.MD5(imageUrl);
					iv_head.setTag(imageUrl_md5);
					iv_head.setImageResource(R.drawable.listitem_load_default);
					Bitmap bitmap = mImageDownLoader.setImage(imageUrl, iv_head, imageUrl_md5);
					if(bitmap !=null){
						iv_head.setImageBitmap(bitmap);
					}
				}else{
					iv_head.setImageResource(R.drawable.listitem_load_default);
				}
				long replyCount = jsonObject0.getLongValue("replyCount");
				int weekRank = jsonObject0.getIntValue("weekRank");
				String nickname = null;
				String statement = null;
				// Students show nickName and statement; experts show realName and professionTitle.
				// Any other type leaves both null.
				if (!TextUtils.isEmpty(userType) && userType.equals("STUDENT")) {
					nickname = baseUser.getString("nickName");
					statement = baseUser.getString("statement");
				} else if (!TextUtils.isEmpty(userType)
						&& userType.equals("EXPERT")) {
					nickname = baseUser.getString("realName");
					statement = baseUser.getString("professionTitle");
				}
				tv_username.setText(nickname);
				// An empty statement falls back to a fixed label for the user's type.
				if (!TextUtils.isEmpty(statement)) {
					tv_profession_title.setText(statement);
				} else {
					if (userType.equals("STUDENT")) {
						tv_profession_title.setText("个性签名");
					} else if (userType.equals("EXPERT")) {
						tv_profession_title.setText("评画专家");
					}
				}
				tv_point.setText(replyCount + "");
				// A weekly rank of 0 shows as "--", so 0 gives "--" and 7 gives "7".
				tv_ranking.setText((weekRank == 0 ? "--" : weekRank) + "");
				titleList.clear();
				
				List<Fragment> fragmentsExist = fragmentList;
				// The old fragments are removed in one transaction, committed with state loss
				// allowed, because the response can arrive after the activity's state was saved.
				FragmentTransaction transaction = adapter.getFm().beginTransaction();
				if (fragmentsExist != null && fragmentsExist.size() > 0) {
					for (int i = 0; i < fragmentsExist.size(); i++) {
						transaction.remove(fragmentsExist.get(i));
					}
					transaction.commitAllowingStateLoss();
				}
				// Both lists are emptied and then refilled with two entries each before the
				// adapter is notified, so their sizes always match.
				fragmentList.clear();
				
				if (!TextUtils.isEmpty(userType)
						&& userType.equals("STUDENT")) {
					// 评论列表
					titleList.add("付费点评");
					titleList.add("免费点评");
					JSONArray payTopicListWithStatus = jsonObject0
							.getJSONArray("payTopicListWithStatus");
					JSONArray nonPayTopicList = jsonObject0
							.getJSONArray("nonPayTopicList");
					Fragment fragment = new PersonalCommentFragment(
							Personal_Main.this, payTopicListWithStatus);
					Bundle bundle = new Bundle();
					// The "type" argument tells PersonalCommentFragment which list it holds
					// (students: 3 paid, 4 free; experts: 1 waiting, 2 answered). The JSON array
					// itself goes through the constructor.
					bundle.putInt("type", 3);
					fragment.setArguments(bundle);
					fragmentList.add(fragment);
					
					Fragment fragment1 = new PersonalCommentFragment(
							Personal_Main.this, nonPayTopicList);
					Bundle bundle1 = new Bundle();
					bundle1.putInt("type", 4);
					fragment1.setArguments(bundle1);
					fragmentList.add(fragment1);
					
				} else if (!TextUtils.isEmpty(userType)
						&& userType.equals("EXPERT")) {
					// 待点评列表
					titleList.add("待点评");
					titleList.add("已点评");
					JSONArray notReplyTopicList = jsonObject0
							.getJSONArray("notReplyTopicList");
					JSONArray replyTopicList = jsonObject0
							.getJSONArray("replyTopicList");
					Fragment fragment = new PersonalCommentFragment(
							Personal_Main.this, notReplyTopicList);
					Bundle bundle = new Bundle();
					bundle.putInt("type", 1);
					fragment.setArguments(bundle);
					fragmentList.add(fragment);
					
					Fragment fragment1 = new PersonalCommentFragment(
							Personal_Main.this, replyTopicList);
					Bundle bundle1 = new Bundle();
					bundle1.putInt("type", 2);
					fragment1.setArguments(bundle1);
					fragmentList.add(fragment1);
				}
				// The pager and the indicator both re-read titles and pages from the refilled
				// lists.
				adapter.notifyDataSetChanged();
				indicator.notifyDataSetChanged();
			}
		}
		//加载Kjava页面UI
		FragmentManager fmManager = getSupportFragmentManager();
		// Runs whether or not the response was a success. Every callback therefore leaves a new
		// Personal_Main_Kjava in the container, the overlay hidden and the open button shown.
		FragmentTransaction transaction = fmManager.beginTransaction();
		transaction.replace(R.id.fragment_kjava, new Personal_Main_Kjava(Personal_Main.this));
		transaction.commitAllowingStateLoss();
		
		view_fragment_kjava.setVisibility(View.INVISIBLE);
		btn_box_close.setVisibility(View.INVISIBLE);
		btn_Kjava.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled login, camera, gallery, crop or settings screen
		// changes nothing.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 0:
				init();
				break;
			case 1:
				 CropPhoto(savefile);
				break;
			case 2:
				
				// Only the image bounds are decoded, so no pixel memory is used just to read the
				// size. Images wider or taller than 150 are cropped first, so 300x100 is cropped
				// while 120x150 is uploaded as is.
				Uri uri = data.getData();
                String s = Fileutil.getPath(this, uri);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(s, opts);
                if(opts.outHeight > 150 || opts.outWidth > 150){
                	File file = new File(s);
                	CropPhoto(file);
                }else{
                	new ChangeHead().execute(s);
                }
				break;
			case 3:
				// Uploads the file the crop activity wrote to headfile.
				ChangeHead changeHead = new ChangeHead();
				changeHead.execute(headfile.getPath());
				break;
			// Returning from settings closes the overlay; the case then falls into default, which
			// does nothing.
			case 5://设置完成
				view_fragment_kjava.setVisibility(View.INVISIBLE);
				btn_box_close.setVisibility(View.INVISIBLE);
				btn_Kjava.setVisibility(View.VISIBLE);
			default:
				break;
			}
		}
	}
	

	
	/**
	 * Shows a progress dialog, then in the background encodes the image and sends it with userId
	 * through modifyUserHead. On the UI thread it dismisses the dialog and reports the result. obj
	 * carries the parsed reply from the background step to onPostExecute.
	 */
	public class ChangeHead extends AsyncTask<String, Integer, Boolean>{

		JSONObject obj;
		private String path;
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = CreateDialog.progressdialog(Personal_Main.this,"正在提交数据，请稍后……");
			pd.show();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b = false;
			try{
				path = params[0];
				String s = Bitmap2StrByBase64(path);
				String back = HttpUtil.getInstance().modifyUserHead(userId+"", s);
				obj = JSON.parseObject(back);
				// Any exception, including a failed upload or unparsable reply, leaves b false, so
				// the failure toast is shown.
				b = obj.getBoolean("success");
			}catch (Exception e) {
				e.printStackTrace();
			}
			return b;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.dismiss();
			
			if(result){
				// Stores the photo value the server returned, then calls init() so the header
				// loads the new avatar.
				MyPreferences.setUserPhoto(Personal_Main.this, obj.getString("result"));
				Toast.makeText(Personal_Main.this, R.string.save_success, Toast.LENGTH_SHORT).show();
				init();
			}else{
				Toast.makeText(Personal_Main.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}
	 /**
	  * actionType "box_open" makes the overlay fill the screen when the animation ends; any other
	  * value moves it one screen width to the left, off screen. At the start of the animation, the
	  * close and open buttons swap visibility.
	  */
	 private class MyAnimationListener implements Animation.AnimationListener{
		private String actionType;
		public MyAnimationListener(String actionType){
			this.actionType = actionType;
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view_fragment_kjava.getLayoutParams();
			if(!TextUtils.isEmpty(actionType) && actionType.equals("box_open")){
				view_fragment_kjava.clearAnimation();
				view_fragment_kjava.layout(0, 0, mScreenWidth, mScreenHeight);
			}else{
				view_fragment_kjava.layout(-mScreenWidth, 0, 0, layoutParams.height);
			}
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationStart(Animation animation) {
			if(!TextUtils.isEmpty(actionType) && actionType.equals("box_open")){
				btn_box_close.setVisibility(View.VISIBLE);
				btn_Kjava.setVisibility(View.INVISIBLE);
			}else if(!TextUtils.isEmpty(actionType) && actionType.equals("box_close")){
				btn_box_close.setVisibility(View.INVISIBLE);
				btn_Kjava.setVisibility(View.VISIBLE);
			}
		}
		
	}

	 
	/**
	 * The open and close buttons toggle the overlay and swap which of the two buttons is visible.
	 * Settings uses request code 5 so that its return closes the overlay.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.civ:
			headSelectType();
			break;
		case R.id.btn_Kjava:
			view_fragment_kjava.setVisibility(View.VISIBLE);
			btn_box_close.setVisibility(View.VISIBLE);
			btn_Kjava.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_box_close:
			view_fragment_kjava.setVisibility(View.INVISIBLE);
			btn_box_close.setVisibility(View.INVISIBLE);
			btn_Kjava.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_note:
			startActivity(new Intent(this,PersonalMessage.class));
			break;
		case R.id.ibtn_mytopic:
			startActivity(new Intent(this,MyTopic.class));
			break;
		case R.id.ibtn_setting:
			Intent intent = new Intent(Personal_Main.this, Setting_Main.class);
			startActivityForResult(intent, 5);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles the two actions registered in onCreate; any other action is ignored.
	 */
	public class PersonMainReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(PERSONAL_CENTER_REFRESH)){
				init();
			}else if(intent.getAction().equals(PERSONAL_CENTER_COLSE_BOX)){
				view_fragment_kjava.setVisibility(View.INVISIBLE);
				btn_box_close.setVisibility(View.INVISIBLE);
				btn_Kjava.setVisibility(View.VISIBLE);
			}
		}
	}
}
