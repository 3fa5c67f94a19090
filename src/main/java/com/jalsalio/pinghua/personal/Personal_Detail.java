/*
 * Shows and edits the signed-in user's profile, and returns a result to the screen that opened it.
 * The init task fetches the user JSON from HttpUtil, fills the TextViews and keeps the object in
 * baseuser. Each editor (text dialog, date picker, sex chooser) writes one field into baseuser and
 * runs modifyBaseUserInfo; on success that task runs init again and broadcasts a refresh. A new
 * head photo goes from headSelectType to TakePhoto (request 1) or SelectPhoto (request 2), through
 * CropPhoto (request 3) when needed, and ChangeHead uploads it. The editors do nothing until the
 * first init has loaded baseuser.
 */
package com.jalsalio.pinghua.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.mode.Sex;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.Fileutil;
import com.jalsalio.pinghua.util.ImageUtils;
import com.jalsalio.pinghua.util.InitUserLogin;
import com.jalsalio.pinghua.util.MyPreferences;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Handles its own clicks for the plain text fields in onClick; the phone, birthday, sex and head
 * rows use their own listeners.
 */
public class Personal_Detail extends Activity implements View.OnClickListener {
	/**
	 * et, key and hint are set in onClick and read later by the dialog's positive-button listener,
	 * so they are fields rather than locals.
	 */
	EditText et;
	String key = "";
	String hint = "";
	/**
	 * Returned through setResult when the user leaves; it starts at 0 and is set to -1 (RESULT_OK)
	 * once init has loaded the profile or the phone screen returns OK.
	 */
	int RESULT = 0;
	/**
	 * Null until init succeeds; edits change this object in place and then send all of it to the
	 * server.
	 */
	private JSONObject baseuser;
	private String nickName;
	private TextView tv_realName, tv_nickName, tv_phone, tv_email, tv_birthday, tv_sex, tv_school, tv_class, tv_teacher,tv_statement,tv_teacher_Professional;
	/**
	 * Camera output file, read again in onActivityResult when request 1 returns.
	 */
	private File savefile;
	/**
	 * Crop output file, uploaded by ChangeHead when request 3 returns.
	 */
	private File headfile;
	LinearLayout ll_civ_head,ll_realName,ll_nickName,ll_phone,ll_email,ll_birthday,ll_school,ll_sex,ll_class,ll_teacher,ll_statement,ll_teacher_Professional;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_detail);
		( (TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title)).setText("个人信息");
		// The title back button returns RESULT the same way the hardware back key does in
		// onKeyDown.
		final ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title).findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT);
				finish();
			}
		});
		tv_realName = (TextView) findViewById(R.id.tv_realName);
		tv_nickName = (TextView) findViewById(R.id.tv_nickName);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_class = (TextView) findViewById(R.id.tv_class);
		tv_teacher = (TextView) findViewById(R.id.tv_teacher);
		tv_statement=(TextView) findViewById(R.id.tv_statement);
		tv_teacher_Professional = (TextView) findViewById(R.id.tv_teacher_Professional);

		ll_realName = (LinearLayout) findViewById(R.id.ll_realName);
		ll_civ_head = (LinearLayout) findViewById(R.id.ll_civ_head);
		ll_nickName = (LinearLayout) findViewById(R.id.ll_nickName);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_email = (LinearLayout) findViewById(R.id.ll_email);
		ll_birthday = (LinearLayout) findViewById(R.id.ll_birthday);

		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		ll_school = (LinearLayout) findViewById(R.id.ll_school);
		ll_class = (LinearLayout) findViewById(R.id.ll_class);
		ll_teacher = (LinearLayout) findViewById(R.id.ll_teacher);
		ll_statement = (LinearLayout) findViewById(R.id.ll_statement);
		ll_teacher_Professional = (LinearLayout) findViewById(R.id.ll_teacher_Professional);

		//头像
		ll_civ_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				headSelectType();
			}
		});
		ll_realName.setOnClickListener(this);
		//昵称
		ll_nickName.setOnClickListener(this);
		// 手机号码
		ll_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Personal_Detail.this,Register_Verify.class);
				intent.putExtra("from", 3);
				// Request code 0; when it returns RESULT_OK, onActivityResult sets RESULT and
				// reloads the profile with init.
				startActivityForResult(intent, 0);
			}
		});
		ll_email.setOnClickListener(this);
		//birthday
		ll_birthday.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// The picker opens on today's date, not on the stored birthday.
				final Calendar calendar = Calendar.getInstance();
				final int year = calendar.get(Calendar.YEAR);
				final int month = calendar.get(Calendar.MONTH);
				final int day = calendar.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year,
										  int month, int dayOfMonth) {
						if (baseuser == null) {
							return;
						}
						// DatePicker months start at 0, hence the +1; 5 March 2001 gives
						// "2001-3-5", with no zero padding. The text is shown before the server
						// confirms the change.
						String birthday = year + "-" + (month + 1) + "-" + dayOfMonth;
						Log.e("birthday", birthday);
						tv_birthday.setText(birthday);
						baseuser.put("birthday", birthday);
						new modifyBaseUserInfo().execute();
					}
				};
				new DatePickerDialog(Personal_Detail.this,R.style.Theme_DeviceDefault_Dialog_Alert, dateListener, year, month,day).show();
			}
		});
		//sex
		ll_sex.setOnClickListener(new android.view.View.OnClickListener() {
			// Rebuilt on every click; its order (male at index 0, female at 1) is what the which
			// check below relies on.
			List<HashMap<String, String>> data;
			@Override
			public void onClick(View v) {
				data = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> MALE = new HashMap<String, String>();
				MALE.put("sex", "男");
				data.add(MALE);
				HashMap<String, String> FEMALE = new HashMap<String, String>();
				FEMALE.put("sex", "女");
				data.add(FEMALE);
				SimpleAdapter adapter = new SimpleAdapter(Personal_Detail.this, data, R.layout.list_single_tv,
						new String[] { "sex" }, new int[] { R.id.text1 });
				AlertDialog dia = CreateDialog.AdapterDialog(Personal_Detail.this, "", adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (baseuser == null) {
							return;
						}
						// Any index other than 0 is taken as female.
						if (which == 0) {
							baseuser.put("sex", Sex.MALE);
						} else {
							baseuser.put("sex", Sex.FEMALE);
						}
						new modifyBaseUserInfo().execute();
					}
				});
				dia.show();
			}
		});
		// 学校名称
		ll_school.setOnClickListener(this);
		//班级名称
		ll_class.setOnClickListener(this);
		//指导老师
		ll_teacher.setOnClickListener(this);
		//签名
		ll_statement.setOnClickListener(this);
		//老师职称
		ll_teacher_Professional.setOnClickListener(this);

		// The locally stored nickname is shown at once; init replaces it if the server returns a
		// non-empty one.
		nickName = MyPreferences.getNickName(Personal_Detail.this);

		tv_nickName.setText(nickName);
		new init().execute();
	}
	//个人头像选择更改选择类型对话框
	public void headSelectType(){
		AlertDialog ad = CreateDialog.ItemsDialog(this, "修改头像", new String[]{"拍照","从相册选择"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which follows the order of the items array: 0 is the camera, 1 is the gallery.
				switch(which){
				case 0:
					TakePhoto();
					break;
				case 1:
					SelectPhoto();
					break;
				default:
				}
			}
		});
		ad.show();
	}

	/**
	 * 拍照
	 */
	protected void TakePhoto() {
		try {
			Uri uri;
			// 存储状态的检查结果未被使用
			Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			// The timestamp gives each capture its own file name. The camera writes to this Uri
			// through EXTRA_OUTPUT, and request 1 then crops savefile rather than reading the
			// returned intent.
			savefile = new File(ImageUtils.mSdRootPath + "/pinghua", System.currentTimeMillis() + ".jpg");
			uri = Uri.fromFile(savefile);
			Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, "图片获取失败！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 从相册选择
	 */
	protected void SelectPhoto() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, "图片获取失败！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 裁剪图片
	 */
	protected void CropPhoto(File f) {
		try {
			// Fixed name, so each crop overwrites the previous head.jpg.
			headfile = new File(ImageUtils.mSdRootPath + "/pinghua", "/head.jpg");
			Intent intent = new Intent("com.android.camera.action.CROP");

			intent.setDataAndType(Uri.fromFile(f), "image/*");
			intent.putExtra("crop", "true");
			// Asks the crop screen for a square 150x150 image, the same size limit that request 2
			// uses to decide whether cropping is needed.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
			intent.putExtra("return-data", true);
			intent.putExtra("output", Uri.fromFile(headfile));
			// Request 3; a normal result uploads headfile through ChangeHead.
			startActivityForResult(intent, 3);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "图片获取失败！", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 用于更改个人头像
	 */
	public class ChangeHead extends AsyncTask<String, Integer, Boolean>{
		private String path;
		JSONObject obj;
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = CreateDialog.progressdialog(Personal_Detail.this, "正在提交数据，请稍后……");
			pd.show();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// Encodes the image file as Base64 and posts it with the user id. Any exception,
			// including one from parsing the reply, makes the task report false.
			try {
				path = params[0];
				String head = ImageUtils.Bitmap2StrByBase64(path);
				String str = HttpUtil.getInstance().modifyUserHead(MyPreferences.getUserId(Personal_Detail.this)+ "", head);
				obj = JSON.parseObject(str);
				return obj.getBoolean("success");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result) {
				// On success, the reply's "result" string is stored as the user photo, and the
				// broadcast lets other screens reload the head image.
				MyPreferences.setUserPhoto(Personal_Detail.this, obj.getString("result"));
				Toast.makeText(Personal_Detail.this, R.string.save_success, Toast.LENGTH_SHORT).show();
				sendBroadcast(new Intent("com.jalsalio.pinghua.personalrefresh.head"));
			} else {
				Toast.makeText(Personal_Detail.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	public class modifyBaseUserInfo extends AsyncTask<Void, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// Sends the whole baseuser object, not only the changed field.
				String res = HttpUtil.getInstance().modifyBaseUserInfo(baseuser.toJSONString());
				Log.e("res", res);
				return JSON.parseObject(res);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				// On success, init fetches the profile again so the screen shows what the server
				// stored. On failure, the local change stays in baseuser until the next init
				// replaces it.
				if (result.getBooleanValue("success")) {
					new init().execute();
					sendBroadcast(new Intent("com.jalsalio.pinghua.personalrefresh"));
				} else {
					Toast.makeText(Personal_Detail.this, result.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} else {//未知错误，请重新提交
				Toast.makeText(Personal_Detail.this, "未知错误，请重新提交！", Toast.LENGTH_SHORT).show();
			}
		}
	}
    //初始化
	public class init extends AsyncTask<Void, Integer, JSONObject> {
		int userId;
		@Override
		protected JSONObject doInBackground(Void... arg0) {
			try {
				// The user id comes from preferences, so this task needs a logged-in user saved
				// there.
				userId = MyPreferences.getUserId(Personal_Detail.this);
				String res = HttpUtil.getInstance().getBaseUserInfo(userId);
				Log.e("init res", res);
				return JSONObject.parseObject(res);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result == null) {
					Toast.makeText(Personal_Detail.this, R.string.unknowen_error, Toast.LENGTH_SHORT).show();
					return;
				}
				// Replaces the local object with the server copy; later edits build on this new
				// instance.
				baseuser = result.getJSONObject("result");
				// Each view is updated only when the server value is non-empty, so an empty field
				// keeps its previous text.
				if (!TextUtils.isEmpty(baseuser.getString("realName"))) {
					tv_realName.setText(baseuser.getString("realName"));
				}
				if (!TextUtils.isEmpty(baseuser.getString("nickName"))){
					tv_nickName.setText(baseuser.getString("nickName"));
				}
				if (!TextUtils.isEmpty(baseuser.getString("movetel"))){
					tv_phone.setText(baseuser.getString("movetel"));
				}
				if (!TextUtils.isEmpty(baseuser.getString("email"))){
					tv_email.setText(baseuser.getString("email"));
				}
				if (!TextUtils.isEmpty(baseuser.getString("birthday"))){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					// The birthday is read as a number of milliseconds and formatted as
					// yyyy-MM-dd, for example 2001-03-05.
					tv_birthday.setText(sdf.format(baseuser.getLong("birthday")));
				}
				if (!TextUtils.isEmpty(baseuser.getString("sex"))) {
					// Only a value equal to Sex.FEMALE's name shows 女; any other non-empty value
					// shows 男.
					if (baseuser.getString("sex").equals(Sex.FEMALE.name())) {
						tv_sex.setText("女");
					} else {
						tv_sex.setText("男");
					}
				}
				if (!TextUtils.isEmpty(baseuser.getString("schoolName"))){
					tv_school.setText(baseuser.getString("schoolName"));
				}
				if (!TextUtils.isEmpty(baseuser.getString("className"))){
					tv_class.setText(baseuser.getString("className"));
				}
				if (!TextUtils.isEmpty(baseuser.getString("instructors"))){
					tv_teacher.setText(baseuser.getString("instructors"));
				}
				if (!TextUtils.isEmpty(baseuser.getString("statement"))){
					tv_statement.setText(baseuser.getString("statement"));
				}
				if (!TextUtils.isEmpty(baseuser.getString("professionTitle"))){
					tv_teacher_Professional.setText(baseuser.getString("professionTitle"));
				}
				// Passes the freshly loaded object to InitUserLogin after the views are filled.
				new InitUserLogin(Personal_Detail.this, baseuser).setBaseUser(baseuser);
				// Set only when every step above succeeded; an exception skips it and leaves
				// RESULT unchanged.
				RESULT = -1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handled on ACTION_DOWN only and consumed, so the default back handling does not run as
		// well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(RESULT);
			Personal_Detail.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	//xml布局点击事件
	@Override
	public void onClick(View v) {
		// A new EditText is built on every click; key and hint keep the values from the last
		// matched row.
		et = new EditText(this);
        et.setMinLines(2);
		switch (v.getId()) {
		case R.id.ll_school:
			key = "schoolName";
			hint = "请输入学校名称";
			break;
		case R.id.ll_teacher:
			key = "instructors";
			hint = "请输入指导老师";
			break;
		case R.id.ll_realName:
			key = "realName";
			hint = "请输入姓名";
			break;
		case R.id.ll_nickName:
			key = "nickName";
			hint = "请输入昵称";
			break;
		case R.id.ll_email:
			key = "email";
			hint = "请输入Email";
			break;
		case R.id.ll_class:
			key = "className";
			hint = "请输入班级名称";
			break;
		case R.id.ll_teacher_Professional:
			key = "professionTitle";
			hint = "请输入职称";
			break;
		case R.id.ll_statement:
			key = "statement";
			hint = "请输入签名";
			break;
		}
		// Checked after the switch: before init has loaded the profile, tapping a row shows
		// nothing.
		if (baseuser == null) {
			return;
		}
		et.setHint(hint);
		// Pre-fills the current value and selects it, so typing replaces it.
		et.setText(baseuser.getString(key));
		et.selectAll();
		final AlertDialog dia = CreateDialog.EditTextDialog(Personal_Detail.this, "提示", et, null);
		dia.show();
		// The positive button's listener is replaced after show(), because getButton has no button
		// before the dialog is shown. This way an empty input shows a toast and keeps the dialog
		// open.
		dia.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et.getText())) {
					Toast.makeText(Personal_Detail.this, hint + "！", Toast.LENGTH_SHORT).show();
					return;
				}
				// Emptiness is checked before trimming, so input of only spaces passes the check
				// and is stored as an empty string.
				baseuser.put(key, et.getText().toString().trim());
				new modifyBaseUserInfo().execute();
				// The dialog closes at once; modifyBaseUserInfo reports success or failure on its
				// own.
				dia.dismiss();
			}
		});
	}
  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancelled camera or gallery, is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				RESULT = RESULT_OK;
				new init().execute();
				break;
			case 1:
				Log.d("tag", "savefile:" + savefile);
				CropPhoto(savefile);
				break;
			case 2:
				Uri uri = data.getData();
				// Fileutil turns the gallery Uri into a file path. inJustDecodeBounds reads only
				// the image size, without loading the pixels.
				String path = Fileutil.getPath(this, uri);
				BitmapFactory.Options opts=new BitmapFactory.Options();
			    opts.inJustDecodeBounds = true;
			    BitmapFactory.decodeFile(path, opts);
			    // If either side is over 150 the image is cropped; a 640x480 image goes to
			    // CropPhoto, while a 120x120 image is uploaded as it is.
			    if(opts.outHeight>150||opts.outWidth>150){
					CropPhoto(new File(path));
				}else{
					new ChangeHead().execute(path);
				}
				break;
			case 3:
				// headfile was written by the crop activity through the "output" extra set in
				// CropPhoto.
				new ChangeHead().execute(headfile.getPath());
				break;
			default:
				break;
			}
		}
	}
}
