/*
 * Lets a user fill in a name, phone number, area, category, text and one picture, then submits
 * them as a post tied to an event. The submit button runs checksubmit first. If the phone matches
 * the stored one it starts upLoad directly; otherwise Register creates an account and starts
 * upLoad when that succeeds. Picker activities return their choices through onActivityResult,
 * keyed by request codes 1 to 4, and fill the fields that checksubmit and upLoad later read. A
 * successful upload increments a per-event counter in the "App" preferences and closes the screen
 * with RESULT_OK.
 */
package com.jalsalio.pinghua.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ShowLocalImage;
import com.jalsalio.pinghua.forum.Select_Forum_Type;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.Constant;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.Fileutil;
import com.jalsalio.pinghua.util.ImageUtils;
import com.jalsalio.pinghua.util.InitUserLogin;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.BaseAdapter_Gv_New;
import com.jalsalio.pinghua.widget.CustomGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Request codes used with startActivityForResult: 1 is the camera, 2 is the gallery (and the crop
 * intent), 3 is the category picker and 4 is the area picker.
 */
public class Activity_New extends Activity {
	
	/**
	 * Event the post belongs to, read from the launching intent with 0 as the default; it is sent
	 * with the post and is part of the preference key "EVENT"+eventId.
	 */
	int eventId;
	EditText et_content;
	private LinearLayout ll_type,ll_area;
	private EditText et_realname,et_phone;
	private TextView tv_type;
	private TextView area_type;
	/**
	 * TypeID is set only by a request-code-3 result; while it is empty, checksubmit rejects the
	 * form.
	 */
	private String TypeName,areaName,TypeID;
	/**
	 * Set from the area picker's "areaID" string: digits are parsed, other text gives -1, and a
	 * cancelled pick resets it to 0.
	 */
	private int areaID;
	private Button ib_submit;
	/**
	 * Backing list of the grid: index 0 always holds the add-picture drawable id, and later
	 * entries are image file paths.
	 */
	private List<Object> list;
	/**
	 * Target file of the current camera capture, kept so the request-code-1 result can add its
	 * path once the camera returns.
	 */
	private File saveFile;
	private CustomGridView gv;
	
	private BaseAdapter_Gv_New ba;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new);
		
		// Forwarded to the category picker and put into the uploaded topic.
		eventId=getIntent().getIntExtra("eventId", 0);
				
		ll_type=(LinearLayout)findViewById(R.id.ll_type);
		ll_type.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Activity_New.this,Select_Forum_Type.class);
				intent.putExtra("TypeName", TypeName);
				intent.putExtra("eventId", eventId);
				startActivityForResult(intent,3);
			}
		});
		
		tv_type=(TextView)findViewById(R.id.tv_type);
		et_content=(EditText)findViewById(R.id.et_content);
		gv=(CustomGridView)findViewById(R.id.gv_cust);
		
		list=new ArrayList<Object>();
		// Placed first so position 0 of the grid is always the add button and photos start at
		// index 1.
		list.add(R.drawable.addpicture);
		ba=new BaseAdapter_Gv_New(Activity_New.this, list);
		gv.setAdapter(ba);
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position==0){
					// A size above 1 means a photo is already chosen, so a post carries at most
					// one picture; remove it by long-press to choose another.
					if (list.size()>1){
						Toast.makeText(Activity_New.this, R.string.new_post_fail__enough_photo, Toast.LENGTH_SHORT).show();
					}else {
						addpictureClick();
					}
				}else{
					// Any other cell is a photo path, which is opened in a full-screen viewer.
					Intent intent=new Intent(Activity_New.this,ShowLocalImage.class);
					intent.putExtra("path", ba.getItem(position).toString());
					startActivity(intent);
				}
			}
		});
		gv.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Returning true without a dialog keeps the add button from being deleted.
				if (position==0){
					return true;
				}
				CreateDialog.WarningDialogWithCancel(Activity_New.this, "警告", "是否删除此图片？", 
						new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes by grid position, which equals the list index because the
						// adapter shows the list in order.
						list.remove(position);
						ba.notifyDataSetChanged();
					}
				}).show();
				return true;
			}
			
		});
		
		ll_area=(LinearLayout)findViewById(R.id.ll_area);
		ll_area.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Activity_New.this,Select_Area_Type.class);
				intent.putExtra("areaName", areaName);
				startActivityForResult(intent, 4);
			}
		});
		
		area_type=(TextView)findViewById(R.id.area_type);
		
		et_realname=(EditText)findViewById(R.id.et_author);
		et_phone=(EditText)findViewById(R.id.et_phone);
		// Pre-filled from stored user data so a returning user usually keeps the same phone and
		// skips registration.
		et_realname.setText(MyPreferences.getRealName(this));
		et_phone.setText(MyPreferences.getMovetel(this));
		
		ib_submit=(Button)findViewById(R.id.bt_submit);
		ib_submit.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(checksubmit()){
					SharedPreferences sp=getSharedPreferences("App", MODE_PRIVATE);
					Editor editor=sp.edit();
					editor.putInt(new StringBuilder("EVENT").append(eventId).toString(),0);
					editor.commit();
					if(sp.getInt(new StringBuilder("EVENT").append(eventId).toString(),0)>2){
						CreateDialog.WarningDialog(Activity_New.this, "提示", "此设备已经上传了3幅作品，无法再次上传，请更换设备！").show();
					}
					else{
						// An unchanged phone means the stored user id is reused; a different
						// number needs a new account first, and Register starts upLoad when it
						// succeeds.
						if(MyPreferences.getMovetel(getApplicationContext()).equals(et_phone.getText().toString().trim())){
							new upLoad().execute();
						}else{
							new Register().execute();
						}
					}
				}
			}
		});
	}	
	
	/**
	 * Checks the fields in a fixed order and stops at the first failure, showing a toast and
	 * focusing that field; it returns true only when all checks pass.
	 */
	public Boolean checksubmit(){
		if (et_realname.getText().toString().trim().length()==0){
			Toast.makeText(Activity_New.this, "请输入姓名！", Toast.LENGTH_SHORT).show();
			et_realname.requestFocus();return false;
		}else if(et_phone.getText().toString().trim().length()!=11){
			Toast.makeText(Activity_New.this, "请正确输入手机号！", Toast.LENGTH_SHORT).show();
			et_phone.requestFocus();return false;
		}else if(area_type.getText().toString().trim().length()==0){
			Toast.makeText(Activity_New.this, "请选择地区！", Toast.LENGTH_SHORT).show();
			area_type.requestFocus();return false;
		}else if(TextUtils.isEmpty(TypeID)){
			Toast.makeText(Activity_New.this, "请选择作品分类！！", Toast.LENGTH_SHORT).show();
			tv_type.requestFocus();return false;
		}else{
			String content = et_content.getText().toString();
			// The text is not trimmed here, so a blank-looking text of spaces passes this check,
			// though upLoad trims it before sending.
			if(content.length() == 0){
				Toast.makeText(Activity_New.this, R.string.contentempty, Toast.LENGTH_SHORT).show();
				et_content.requestFocus(); return false;
			}
			// For example, "abcde" has 5 characters and is rejected with a "6 characters" message
			// built from string resources.
			if(et_content.getText().toString().length() < 6) {
				String t = new StringBuilder(getString(R.string.replyless)).append("6").append(getString(R.string.character)).toString();
				Toast.makeText(Activity_New.this, t, Toast.LENGTH_SHORT).show();
				return false;
			}else if(list.size()< 2){
				Toast.makeText(Activity_New.this, "请选择评画图片！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Registers the entered phone as a new account. On success it stores the login and then runs
	 * upLoad; on failure it shows the server message or a generic error.
	 */
	public class Register extends AsyncTask<String,Integer,JSONObject>{
		ProgressDialog pd;
		private String username,password;
		private JSONObject retObj;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=CreateDialog.progressdialog(Activity_New.this, "正在注册，请稍后……");
			pd.show();
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				// The phone number doubles as the user name.
				username=et_phone.getText().toString().trim();
				JSONObject user=new JSONObject();
				user.put("type", "STUDENT");//注册类型
				user.put("userName", username);//用户名
				// The password is a random UUID that the app does not keep, so the account is
				// reached through the phone number.
				user.put("password", UUID.randomUUID().toString());//密码：随机，凭手机号找回
				// Falls back to the MAC code when no IMEI code is known.
				user.put("deviceCode", TextUtils.isEmpty(Constant.imeiCode)?Constant.macCode:Constant.imeiCode);// 唯一设备码
				user.put("regip", HttpUtil.getInstance().IP);//注册ip
				
				JSONObject baseuser=new JSONObject();
				baseuser.put("areaId", areaID);
				baseuser.put("realName", et_realname.getText().toString().trim());
				baseuser.put("movetel", username);//手机号
				
				String register=HttpUtil.getInstance().registerForPhone(user.toJSONString(),baseuser.toJSONString(),"");
				Log.e("register res", register);
				// Any exception, including a parse failure, leads to null, which onPostExecute
				// reports as an unknown registration error.
				retObj = JSON.parseObject(register);
				return retObj;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);			
			try {
				if (result != null) {
					// The "result" object of the reply is handed to InitUserLogin before
					// uploading, so upLoad reads the new user id from MyPreferences.
					if (result.getBooleanValue("success")) {
						new InitUserLogin(Activity_New.this,
								result.getJSONObject("result")).setInfo(username,
								password);
						new upLoad().execute();
					} else {
						Toast.makeText(Activity_New.this,
								result.getString("message"), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(Activity_New.this, "注册失败，未知错误！",
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// In finally so the progress dialog closes even when handling the reply throws.
				pd.dismiss();
			}
		}
	}

	//获取当前Bitmap列表的base64数组
	public String[] Bitmap2StrByBase64(){
		// Skips index 0, the add-button drawable; with list [drawable, "/a.jpg"] the array has
		// length 1 and holds the Base64 of ImageUtils.getimage("/a.jpg").
		String[] imageBaseString=new String[list.size()-1];
		for (int i = 0; i < list.size()-1; i++) {
			imageBaseString[i]=Base64.encodeToString(ImageUtils.getimage(list.get(i+1).toString()), Base64.DEFAULT);
		}
		return imageBaseString;		
	}
	

	/**
	 * Shows a two-item dialog: item 0 takes a photo and item 1 picks one from the gallery.
	 */
	public void addpictureClick() {
		String[] TakePhoto={getString(R.string.take_photo),getString(R.string.pick_photo)};
		CreateDialog.ItemsDialog(this, "", TakePhoto, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch(which){
				case 0:
					// The camera writes to external storage, so without mounted storage the choice
					// does nothing.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						TakePhoto();
					}
					break;
				case 1:
					SelectPhoto();
					break;
				}
			}
		}).show();
	}
	protected void TakePhoto(){
		try{
			// Names the file after the current time in milliseconds under the pinghua folder of
			// ImageUtils.mSdRootPath.
			saveFile = new File(new StringBuilder(String.valueOf(ImageUtils.mSdRootPath)).append("/pinghua").toString(), new StringBuilder(String.valueOf(System.currentTimeMillis())).append(".jpg").toString());
			Uri uri = Uri.fromFile(saveFile);
			Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        	intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 1);
		}
		catch(ActivityNotFoundException e){
			Toast.makeText(this, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Asks any app that offers openable images; the chosen content URI comes back under request
	 * code 2.
	 */
	protected void SelectPhoto(){
		try{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        	intent.addCategory(Intent.CATEGORY_OPENABLE);
        	intent.setType("image/*");
        	startActivityForResult(intent, 2);
		}
		catch(ActivityNotFoundException e){
			Toast.makeText(this, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Builds a crop request for a square 150 by 150 image written to a new time-named file, and
	 * its result arrives under request code 2.
	 */
	protected void doCropPhoto(File f) {    
		try {
		    File save_file = new File(new StringBuilder(String.valueOf(ImageUtils.mSdRootPath)).append("/pinghua").toString(), new StringBuilder(String.valueOf(System.currentTimeMillis())).append(".jpg").toString());
		    Intent intent = new Intent("com.android.camera.action.CROP");    
		    intent.setDataAndType(Uri.fromFile(f), "image/*");    
		    intent.putExtra("crop", "true");    
		    intent.putExtra("aspectX", 1);    
		    intent.putExtra("aspectY", 1);    
		    intent.putExtra("outputX", 150);    
		    intent.putExtra("outputY", 150);    
		    intent.putExtra("return-data", true);    
		    intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(save_file));  
		    startActivityForResult(intent, 2);    
		} catch (Exception e) {  
			Toast.makeText(this, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
		}
	}   
	
	/**
	 * Dispatches on the request code; photo results append a path to the grid list, and picker
	 * results fill the category or area fields.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode==RESULT_OK){
				try {
					// The path is added without checking the file, relying on RESULT_OK from the
					// camera.
					list.add(saveFile.getPath());
					ba.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(Activity_New.this, "图片获取失败！", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case 2:
			if (resultCode==RESULT_OK){
				try {
					Uri uri=data.getData();
					// Resolves the content URI to a file path, and the path is added only when
					// that file exists; errors are only logged.
					String path=Fileutil.getPath(Activity_New.this, uri);
					if (new File(path).exists()){
						Log.e("path", path);
						list.add(path);
						ba.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 3:
			if(resultCode==RESULT_OK){
				// Both the name and the id come back; only TypeID is checked by checksubmit and
				// sent in the post.
				TypeName=data.getStringExtra("TypeName");
				TypeID=data.getStringExtra("TypeID");
				tv_type.setText(TypeName);
			}
			break;
		case 4:
			if(resultCode==RESULT_OK){
				Bundle b = data.getExtras(); //data为B中回传的Intent   
				//判断是否是数字
				Pattern pattern = Pattern.compile("[0-9]*");
				// Non-numeric text gives -1, for example "12" becomes 12 and "a1" becomes -1.
				String areaIDStr=b.getString("areaID");
				Matcher isNumMatcher = pattern.matcher(areaIDStr);
				if(isNumMatcher.matches()){
					areaID=Integer.parseInt(areaIDStr);
				}else {
					areaID=-1;
				}
				areaName=b.getString("areaName");
				area_type.setText(areaName);
			}else{
				// Cancelling the area picker clears any earlier choice, so checksubmit then asks
				// for an area again.
				areaID=0;
				areaName="";
				area_type.setText(areaName);
			}
			break;
		}
	}
	
	/**
	 * Updates the user's profile first and submits the post only if that update reports success.
	 * Any failure in either step returns null, and onPostExecute treats null as a failed save.
	 */
	public class upLoad extends AsyncTask<String, Integer, JSONObject> {
		private ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			pd = CreateDialog.progressdialog(Activity_New.this, "正在提交数据，请稍后...");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null when the profile update fails, so no post is sent.
			JSONObject object=null;
			try {
				JSONObject baseuser = new JSONObject();

				baseuser.put("userId", MyPreferences.getUserId(Activity_New.this));
				baseuser.put("areaId", areaID);
				baseuser.put("realName", et_realname.getText().toString().trim());
				baseuser.put("movetel", et_phone.getText().toString().trim());
				String res = HttpUtil.getInstance().modifyBaseUserInfo(baseuser.toJSONString());
				JSONObject obj=JSONObject.parseObject(res);
				// Reading "success" from the profile reply gates the whole post submission.
				if (obj.getBooleanValue("success")) {

					String content = et_content.getText().toString().trim();
					JSONObject obj_topic = new JSONObject();
					obj_topic.put("userId", MyPreferences.getUserId(Activity_New.this));//帖子创建者
					// The post always goes to section 1.
					obj_topic.put("sectionId", 1);//帖子版块
					obj_topic.put("topicTypeId", TypeID);//帖子类型
					obj_topic.put("contents", content);//帖子内容
					obj_topic.put("eventId", eventId);//活动ID
					// An array of Base64 strings, one per photo in the grid list.
					obj_topic.put("imageData", Bitmap2StrByBase64());//图片base64编码
					String topicStr = obj_topic.toJSONString();
					Log.e("topicStr", topicStr);
					String res1 = HttpUtil.getInstance().submitTopic(topicStr);
					Log.e("upLoad res", res1);

					object = JSONObject.parseObject(res1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Only a reply whose "success" is true counts; a null result or a false flag both show
			// the retry toast and keep the form open.
			if(result != null && result.getBooleanValue("success")) {
				Toast.makeText(Activity_New.this, R.string.new_post_success, Toast.LENGTH_SHORT).show();
				SharedPreferences sp=getSharedPreferences("App", MODE_PRIVATE);
				// Reads the stored count for this event, default 0, and writes it back one higher.
				int count=sp.getInt(new StringBuilder("EVENT").append(eventId).toString(),0);
				count++;
				Editor ed=sp.edit();
				ed.putInt(new StringBuilder("EVENT").append(eventId).toString(), count);
				ed.commit();
				// Tells the caller that a post was created before the screen closes.
				setResult(RESULT_OK);
				finish();
			} else
				Toast.makeText(Activity_New.this, "保存失败，请重新提交！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Closes the screen at once, with no confirmation dialog.
	 */
	public void onBackBtnClick(View v){
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key asks for confirmation before discarding the form, and returning true
		// consumes the key so the screen stays open until the user confirms.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
			CreateDialog.WarningDialogWithCancel(Activity_New.this, "警告", "是否放弃保存？", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(RESULT_CANCELED);
					finish();
				}
			}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override  
    public void onResume() {  
        super.onResume();  
        // Umeng analytics session tracking, paired with onPause below.
        MobclickAgent.onResume(this);   
    }  
    @Override  
    public void onPause() {  
        super.onPause();  
        MobclickAgent.onPause(this);   
    }

    /**
     * Reads the whole file in 1024-byte chunks into memory; if opening or reading throws, the
     * error is printed and null is returned.
     */
    public byte[] getContent(String filePath) {  
        try {  
	        FileInputStream fi = new FileInputStream(filePath);  

        	ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        	System.out.println("bytes available:" + fi.available());
        	byte[] temp = new byte[1024];
        	int size = 0;
        	// read returns -1 at end of file, and each chunk is written with its actual length, so
        	// a short last read adds no stale bytes.
        	while ((size = fi.read(temp)) != -1) {
        		out.write(temp, 0, size);
        	}
        	fi.close();
        	byte[] buffer = out.toByteArray();
        	System.out.println("bytes size got is:" + buffer.length);
	        return buffer;  
        } catch (Exception e) {  
        	e.printStackTrace();  
        }  
        try {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		} 
        return null;  
    }  
}
