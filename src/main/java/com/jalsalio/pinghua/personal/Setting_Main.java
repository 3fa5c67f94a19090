/*
 * A settings screen that wires each row of the layout to an action: version check and update,
 * feedback, about, profile editing, password and payout-account setup (the last three only when
 * logged in), cache clearing, one-time invite-channel selection and logout. Network work runs in
 * AsyncTask subclasses, and their onPostExecute methods update views on the UI thread. These tasks
 * share the activity's fields: nowVersionCode is read by Update, list and dialog pass from
 * getInviteList to setInvite, and RESULT is set by LogOut and returned when the screen closes.
 * Update can start DownLoadAPK, which checks the downloaded archive with isSignedLikeInstalled
 * before it opens the installer.
 */
package com.jalsalio.pinghua.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.jpush.PushSet;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.Constant;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.FileSizeUtil;
import com.jalsalio.pinghua.util.ImageUtils;
import com.jalsalio.pinghua.util.JsonManager;
import com.jalsalio.pinghua.util.MyPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class Setting_Main extends Activity
{
	/**
	 * Installed version code, read in onCreate; if the package lookup fails it stays 0, so Update
	 * then treats any server code above 0 as newer.
	 */
	private int nowVersionCode;
	private String nowVersionName;
	LinearLayout ll_version, ll_feedback, ll_about, ll_password, ll_password_withdrawals, ll_set_alipay_account, ll_clear, ll_invite, ll_info_modify;
	Button bt_logout;
	TextView tv_version, tv_cache, tv_invite;
	/**
	 * Result code returned by both back paths; it starts at 0 and becomes RESULT_OK only after a
	 * successful logout.
	 */
	int RESULT= 0;
	/**
	 * Invite-channel rows filled on a background thread by getInviteList and read later by its
	 * picker; each map is expected to hold "alias" and "code" keys.
	 */
	private List<HashMap<String, Object>> list;
	/**
	 * Channel picker created in getInviteList.onPostExecute and dismissed in
	 * setInvite.onPostExecute, so setInvite must only run after the picker has been shown.
	 */
	public AlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main);
		
		//申明控件
		ll_version = (LinearLayout) findViewById(R.id.ll_version);
		ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
		ll_about = (LinearLayout) findViewById(R.id.ll_about);
		ll_password = (LinearLayout) findViewById(R.id.ll_password);
		ll_password_withdrawals = (LinearLayout) findViewById(R.id.ll_password_withdrawals);
		ll_set_alipay_account = (LinearLayout) findViewById(R.id.ll_set_alipay_account);
		ll_clear = (LinearLayout) findViewById(R.id.ll_clear);
		ll_invite = (LinearLayout) findViewById(R.id.ll_invite);
		ll_info_modify = (LinearLayout) findViewById(R.id.ll_info_modify);
		
		bt_logout = (Button) findViewById(R.id.bt_logout);
		// Visibility is decided once here and not rechecked in onResume; LogOut hides the button
		// itself on success.
		if (!HttpUtil.getInstance().isLogin())
		{
			bt_logout.setVisibility(View.GONE);
		}
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_cache = (TextView) findViewById(R.id.tv_cache);
		tv_invite = (TextView) findViewById(R.id.tv_invite);
		
		// On NameNotFoundException tv_version keeps its layout text and both version fields keep
		// their defaults.
		try
		{
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			nowVersionCode = pi.versionCode;
			nowVersionName = pi.versionName;
			Log.e("pi.packageName", pi.packageName);
			tv_version.setText(nowVersionName);//应用程序的版本名
		}
		catch (PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}
		
		//版本检测
		ll_version.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				new Update().execute();
			}
		});
		//意见反馈
		ll_feedback.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				startActivity(new Intent(Setting_Main.this, Feedback_Main.class));
				
			}
		});
		//关于
		ll_about.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				startActivity(new Intent(Setting_Main.this, AboutPage.class));
				
			}
		});
		ll_password.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!HttpUtil.getInstance().isLogin())
				{
					Toast.makeText(Setting_Main.this, "请先登录！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(Setting_Main.this, Personal_Password.class);
					// Flag 0 here, against flag 1 plus from=2 in the next row, tells
					// Personal_Password which password it is handling.
					intent.putExtra("flag", 0);
					startActivity(intent);
				}
				
			}
		});
		ll_password_withdrawals.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!HttpUtil.getInstance().isLogin())
				{
					Toast.makeText(Setting_Main.this, "请先登录！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(Setting_Main.this, Personal_Password.class);
					intent.putExtra("flag", 1);
					intent.putExtra("from", 2);
					// 1:表示设置提现密码
					startActivity(intent);
				}
			}
		});
		ll_set_alipay_account.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!HttpUtil.getInstance().isLogin())
				{
					Toast.makeText(Setting_Main.this, "请先登录！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(Setting_Main.this, Personal_Set_alipayAccount.class);
					startActivity(intent);
				}
			}
		});
		//注销
		bt_logout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new LogOut().execute();
			}
		});
		
		//清除缓存
		ll_clear.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Log.e("getStorageDirectory",ImageUtils.getStorageDirectory());
				// Deletion runs on the UI thread inside the confirm callback; the size is then
				// recomputed from the same path, so the label shows whatever remains after delete.
				CreateDialog.WarningDialogWithCancel(Setting_Main.this,"","是否清除缓存？",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							File file = new File(ImageUtils.getStorageDirectory());
							delete(file);
							tv_cache.setText(FileSizeUtil.getAutoFileOrFilesSize(ImageUtils.getStorageDirectory()));
							Toast.makeText(Setting_Main.this, "清除完成！", Toast.LENGTH_SHORT).show();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Toast.makeText(Setting_Main.this, "清除失败，请重新尝试！", Toast.LENGTH_SHORT).show();
						}
					}
					
				}).show();
				
				
			}
		});
		ll_invite.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The invite code can be chosen only once: any text in tv_invite, set by
				// init_spread or setInvite, blocks the picker.
				if (TextUtils.isEmpty(tv_invite.getText().toString()))
				{
					new getInviteList().execute();
				}
				else
				    Toast.makeText(Setting_Main.this, "您已设置邀请码，无法修改！", Toast.LENGTH_SHORT).show();
			}
		});
		((TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title)).setText("设置中心");
		//返回键
		ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title).findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Mirrors the back-key handling in onKeyDown so both exits return the same result
				// code.
				setResult(RESULT);
				finish();
				
			}
		});
		// The initial cache size is computed synchronously while the screen is being created.
		String path = ImageUtils.getStorageDirectory();
		String size = FileSizeUtil.getAutoFileOrFilesSize(path);
		// 获取缓存
		tv_cache.setText(size);
		
		ll_info_modify.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(Setting_Main.this, Personal_Detail.class));
				
			}
			
		});
		
		// Loads any existing invite code; until it returns tv_invite is empty, so a quick tap on
		// the invite row can still open the picker.
		new init_spread().execute();
	}
	
	/*************************************    删除缓存文件    ***************************************/
	public void delete(File file)
	{
		if (file.isFile())
		{
			file.delete();
			return;
		}
		
		if (file.isDirectory())
		{
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0)
			{
				file.delete();
				return;
			}
			
			for (int i = 0; i < childFiles.length; i++)
			{
				delete(childFiles[i]);
			}
			file.delete();
		}
	}
	
	/** 校验安装包与当前应用的包名和签名一致 */
	private boolean isSignedLikeInstalled(String archivePath)
	{
		// Parses the archive's package info with signatures; it fails when the archive cannot be
		// parsed, is unsigned or declares another package name.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0 || !getPackageName().equals(archive.packageName))
		{
			return false;
		}
		try
		{
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0)
			{
				return false;
			}
			// The signature arrays are compared as sets, so order and duplicates do not matter:
			// installed {A} and archive {A} match, but archive {A, B} does not.
			return new HashSet<android.content.pm.Signature>(Arrays.asList(installed.signatures)).equals(new HashSet<android.content.pm.Signature>(Arrays.asList(archive.signatures)));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/** 重写返回方法 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean b = false;
		// Only the key-down of BACK finishes the screen with RESULT; every other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			setResult(RESULT);
			finish();
			b = true;
			return true;
		}
		else
		{
			b = super.onKeyDown(keyCode, event);
			return b;
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
	}
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	/**
	 * Version check: it shows a progress dialog, fetches the version JSON in the background and,
	 * in onPostExecute, compares the server code with nowVersionCode.
	 */
	public class Update extends AsyncTask<Void, Integer, JSONObject>
	{
		private int newVersionCode;
		private String newVersionName;
		private String content;
		private String apkUrl;
		private ProgressDialog pd;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pd = CreateDialog.progressdialog(Setting_Main.this, "正在检查更新，请稍后……");
			pd.show();
		}
		
		@Override
		protected JSONObject doInBackground(Void... params)
		{
			try
			{
				String res = HttpUtil.getInstance().getVersion();
				Log.e("Update", res);
				// Network or parse failures return null, and onPostExecute then only dismisses the
				// progress dialog without any message.
				return JSONObject.parseObject(res);
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(JSONObject result)
		{
			super.onPostExecute(result);
			pd.dismiss();
			if (result != null)
			{
				try
				{
					if (result.getBooleanValue("success"))
					{
						JSONObject obj = result.getJSONObject("result");
						newVersionCode = obj.getIntValue("code");
						newVersionName = obj.getString("version");
						content = obj.getString("content");
						apkUrl = obj.getString("url");
						String FileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
						Log.e("FileName", FileName);
						Log.e("VersionCode", newVersionCode + ":" + nowVersionCode);
						// Strictly greater: the installed code 12 with server code 13 prompts for
						// an update, while equal codes show the up-to-date toast.
						if (newVersionCode > nowVersionCode)
						{
							DialogInterface.OnClickListener pos = new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									new DownLoadAPK().execute(apkUrl);
								}
								
							};
							DialogInterface.OnClickListener neg = new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							};
							String s = "当前版本名：" + nowVersionName + " 版本号：" + nowVersionCode + "\n" + "最新版本名：" + newVersionName + " 最新版本号：" + newVersionCode + "\n" + "软件版本有更新，请下载！";
							// The dialog body is the server's "content"; confirming dismisses it
							// and starts DownLoadAPK with apkUrl, and cancelling only dismisses
							// it.
							CreateDialog.WarningDialogWithCancel(Setting_Main.this, "提示", content, pos, neg).show();
						}
						else
						{
							Toast.makeText(Setting_Main.this, "已是最新版本！", Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						// 获取失败，显示code
						Toast.makeText(Setting_Main.this, result.getString("code"), Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Streams the APK into the storage directory under its last path segment, reports progress as
	 * a percentage, checks the signature and, on success, opens the system installer.
	 */
	public class DownLoadAPK extends AsyncTask<String, Integer, Boolean>
	{
		ProgressDialog pd;
		private String saveFileName;
		
		@Override
		protected void onPreExecute()
		{
			// Made non-cancelable so the download dialog stays up until onPostExecute dismisses
			// it.
			pd = new ProgressDialog(Setting_Main.this,R.style.Theme_DeviceDefault_Dialog_Alert);
			pd.setMessage("正在下载更新。。。");
			pd.setIndeterminate(false);
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMax(100);
			pd.setProgress(0);
			pd.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params)
		{
			try
			{
				String apkurl = params[0];
				String FileName = apkurl.substring(apkurl.lastIndexOf("/") + 1);
				Log.e("FileName", FileName);
				Log.e("apkurl", apkurl);
				URL url = new URL(apkurl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.connect();
				// 获取文件大小
				int length = conn.getContentLength();
				// 创建输入流
				InputStream is = conn.getInputStream();
				
				File file = new File(ImageUtils.getStorageDirectory());

				// 判断文件目录是否存在
				if (!file.exists())
				{
					// mkdir creates only the final directory level, so its parent directories must
					// already exist.
					file.mkdir();
				}
				// Kept in a field so onPostExecute can build the install URI from the same path.
				saveFileName = ImageUtils.getStorageDirectory() + "/" + FileName;
				FileOutputStream fos = new FileOutputStream(saveFileName);
				int count = 0;
				byte[] buf = new byte[1024];
				// 写入到文件中
				while (true)
				{
					int numread = is.read(buf);
					if (numread == -1)
					{
						break;
					}
					count += numread;
					// calculate progress
					int progress = (int) (((float) count / length) * 100);
					// update progress
					publishProgress(progress);
					fos.write(buf, 0, numread);
				}
				// 关闭流
				fos.close();
				is.close();
				// Runs after both streams are closed; if the package name or signer set differs,
				// the file is deleted and false stops the installer from opening.
				if (!isSignedLikeInstalled(saveFileName))
				{
					new File(saveFileName).delete();
					return false;
				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				// A malformed URL or an I/O failure returns false, so the dialog closes without
				// any message.
				return false;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// Runs on the UI thread with the percentage published from doInBackground.
			pd.setProgress(values[0]);
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			pd.dismiss();
			if (result)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Points the installer at the saved file by a file URI with the APK MIME type.
				intent.setDataAndType(Uri.fromFile(new File(saveFileName)), "application/vnd.android.package-archive");
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Logs out on the server, then clears local login state, tells other components by broadcast
	 * and closes the screen.
	 */
	public class LogOut extends AsyncTask<Void, Integer, Boolean>
	{
		private JSONObject retObj;
		ProgressDialog pd;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pd = CreateDialog.progressdialog(Setting_Main.this, "正在提交数据，请稍后……");
			pd.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				String UserName = MyPreferences.getUserName(Setting_Main.this);
				HttpUtil.getInstance();
				String res = HttpUtil.getInstance().logout(UserName, HttpUtil.IP);
				retObj = JSON.parseObject(res);
				// getBoolean returns null when the key is missing; unboxing that in onPostExecute
				// throws, which its catch absorbs while finally still dismisses the dialog.
				return retObj.getBoolean("success");
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			try
			{
				if (result)
				{
					// finish() does not end this method, so the alias reset and the toast below
					// still run after the activity is asked to close.
					MyPreferences.clearLoginData(Setting_Main.this);// 清除本地个人信息
					HttpUtil.getInstance().setToken("");// 清空令牌
					RESULT = Activity.RESULT_OK;
					setResult(Activity.RESULT_OK);
					sendBroadcast(new Intent("com.jalsalio.pinghua.userlogout"));// 发送广播
					bt_logout.setVisibility(View.GONE);
					Setting_Main.this.finish();
					new PushSet(getApplicationContext()).setAlias(""); //清除别名
					Toast.makeText(Setting_Main.this, R.string.logout_success, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(Setting_Main.this, R.string.logout_failed, Toast.LENGTH_SHORT).show();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Dismissing in finally keeps the progress dialog from staying open when the
				// success path throws.
				pd.dismiss();
			}
		}
	}
	/**
	 * Fetches the list of invite channels and shows it as a single-choice picker whose confirm
	 * button starts setInvite.
	 */
	private class getInviteList extends AsyncTask<Void, Integer, Boolean>
	{
		/**
		 * Defaults to 0, so confirming without tapping a row submits the first channel in the
		 * list.
		 */
		private int postion;
		
		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				String res = HttpUtil.getInstance().getSpreadList();
				Log.e("Setting_Main", res);
				JSONObject jo = JSONObject.parseObject(res);
				if (jo.getBooleanValue("success"))
				{
					JSONArray ja = jo.getJSONArray("result");
					// Written on the background thread; it is safe to read in onPostExecute, which
					// AsyncTask runs only after doInBackground finishes.
					list = JsonManager.Json2List(ja);
					return true;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if (result)
			{
				SimpleAdapter sa = new SimpleAdapter(Setting_Main.this, list, android.R.layout.simple_list_item_single_choice, new String[]
				{
					"alias"
				}
				, new int[]
				{
					android.R.id.text1
				});
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						postion = which;
						
					}};
				dialog = CreateDialog.AdapterDialogWithButton(Setting_Main.this, "请选择渠道号", sa, listener);
				dialog.show();
				
				// Replacing the button's listener after show() means a confirm click no longer
				// closes the dialog; it stays open until setInvite dismisses it.
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						
						// Sends the selected row's code to the server and passes its alias on for
						// display on success.
						new setInvite().execute(list.get(postion).get("code").toString(),list.get(postion).get("alias").toString());
					}
				});
			}
		}
	}
	
	/**
	 * Sends the device identifiers to the server and shows the returned invite code, if any, in
	 * tv_invite.
	 */
	public class init_spread extends AsyncTask<Void, Integer, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			try
			{
				
				JSONObject deviceRecordStr = new JSONObject();
				
				deviceRecordStr.put("imeiCode", Constant.imeiCode);
				
				deviceRecordStr.put("macCode", Constant.macCode);
				
				return HttpUtil.getInstance().getSpread(deviceRecordStr.toJSONString());
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			
			super.onPostExecute(result);
			// A null, empty or unsuccessful response leaves tv_invite empty, which keeps the
			// invite picker available.
			if (result != null)
			{
				try
				{
					if (!TextUtils.isEmpty(result))
					{
						JSONObject resObj = JSONObject.parseObject(result);
						if (resObj.getBooleanValue("success"))
						{
							tv_invite.setText(resObj.getString("result"));
						}
						else
						{
							return;
						}
					}
					else
					{
						return;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
		}
	}
	
	/**
	 * Submits the chosen channel code together with the device identifiers, then closes the picker
	 * and shows the outcome.
	 */
	private class setInvite extends AsyncTask<String, Integer, Boolean>
	{
		private ProgressDialog pd;
		/**
		 * Kept so onPostExecute can show the chosen channel's alias once the server accepts it.
		 */
		private String alias;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pd = CreateDialog.progressdialog(Setting_Main.this, "正在提交数据，请稍后……");
			pd.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params)
		{
			try
			{
				alias = params[1];
				JSONObject deviceRecordStr = new JSONObject();
				
				deviceRecordStr.put("imeiCode", Constant.imeiCode);
				
				deviceRecordStr.put("macCode", Constant.macCode);
				
				deviceRecordStr.put("spreadCode", params[0]);
				Log.e("deviceRecordStr", deviceRecordStr.toJSONString());
				String res = HttpUtil.getInstance().setSpread(deviceRecordStr.toJSONString());
				Log.e("Setting_Main", res);
				return JSONObject.parseObject(res).getBooleanValue("success");
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			pd.dismiss();
			// The picker closes on failure too, so the user has to open it again from the invite
			// row to retry.
			dialog.dismiss();
			if (result)
			{
				tv_invite.setText(alias);
				Toast.makeText(Setting_Main.this, "数据提交成功！", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(Setting_Main.this, "数据提交失败，请重新提交！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
