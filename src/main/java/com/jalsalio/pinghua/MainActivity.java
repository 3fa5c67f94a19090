/*
 * Hosts the app's five-tab main screen and a release button whose four-item menu opens posting
 * screens, sending logged-out users to LoginPage instead. A receiver registered in onCreate
 * rebuilds every tab when login, logout or forum-selection broadcasts arrive. onCreate also starts
 * CheckVersion, which compares the installed version code with the server's and, if newer, offers
 * DownLoadAPK. DownLoadAPK streams the APK into the storage directory with a progress dialog. It
 * checks that the package name and signature set match this app before launching the installer. A
 * back press needs a second press within two seconds to exit.
 */
package com.jalsalio.pinghua;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.forum.Forum_New;
import com.jalsalio.pinghua.forum.Goods_New;
import com.jalsalio.pinghua.forum.activity.Forum_Main_Teacher;
import com.jalsalio.pinghua.live.activity.ActivityRoomsList;
import com.jalsalio.pinghua.live.activity.CreateLiveRoom;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.newpersonal.MyPersonal;
import com.jalsalio.pinghua.news.News_Index;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.util.ClickUtil;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.ImageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class MainActivity extends TabActivity implements View.OnClickListener {

	/**
	 * Broadcast actions for login, logout and forum selection, all three handled by the receiver
	 * registered in onCreate.
	 */
	public static final String LOGIN_STATE_CHANGED = "com.jalsalio.pinghua.logstatechange";
	public static final String USER_LOGOUT = "com.jalsalio.pinghua.userlogout";
	public static final String SELECT_FORUM = "com.jalsalio.pinghua.selectforum";

	private long m_exitTime = 0;
	private ImageButton releaseBut;
	SharedPreferences sp;

	/**
	 * Each action clears and re-adds all five tabs so indicators and content intents are rebuilt,
	 * then selects by index from addtab's order: 4 is tab "D" (personal) after login or logout, 2
	 * is tab "E" after forum selection.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(MainActivity.LOGIN_STATE_CHANGED)) {
				final TabHost tabHost = getTabHost();
				tabHost.clearAllTabs();
				addtab(tabHost);
				tabHost.setCurrentTab(4);
			} else if (intent.getAction().equals(MainActivity.USER_LOGOUT)) {
				final TabHost tabHost = getTabHost();
				tabHost.clearAllTabs();
				addtab(tabHost);
				tabHost.setCurrentTab(4);
			} else if (intent.getAction().equals(MainActivity.SELECT_FORUM)) {
				final TabHost tabHost = getTabHost();
				tabHost.clearAllTabs();
				addtab(tabHost);
				tabHost.setCurrentTab(2);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitymain);

		final TabHost tabHost = getTabHost();
		addtab(tabHost);
		// Removes the divider drawn between tab indicators.
		tabHost.getTabWidget().setDividerDrawable(null);

		// When the selected tab id is "D" and the user is not logged in, the listener switches
		// back to the first tab before opening LoginPage, so the personal tab is not left showing.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (tabId == "D") {
					if (!HttpUtil.getInstance().isLogin()) {
						tabHost.setCurrentTab(0);
						startActivity(new Intent(MainActivity.this,
								LoginPage.class));
					}
				}
			}
		});
		releaseBut = (ImageButton) findViewById(R.id.main_menu_release_button);
		releaseBut.setOnClickListener(this);

		// Private "App" preferences; CheckVersion reads the key "newVersionCode" from them to
		// decide whether to prompt.
		sp = getSharedPreferences("App", Context.MODE_PRIVATE);

		// 检查版本
		new CheckVersion().execute();
		// 注册登陆状态改变的广播接收者
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MainActivity.LOGIN_STATE_CHANGED);
		intentFilter.addAction(MainActivity.USER_LOGOUT);
		intentFilter.addAction(MainActivity.SELECT_FORUM);
		// Paired with unregisterReceiver in onDestroy, so tab rebuilds only happen while this
		// activity exists.
		registerReceiver(receiver, intentFilter);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must match the registration in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(receiver);
	}

	/**
	 * Adds the tabs in the fixed order A, B, E, C, D, giving indices 0 to 4 that the receiver and
	 * the tab listener rely on. Tab "E" has an empty label and the same content class as "B".
	 */
	private void addtab(TabHost tabHost) {
		tabHost.addTab(tabHost
				.newTabSpec("A")
				.setIndicator(getMenuItem(R.drawable.menu_home_selected, "精选"))
				.setContent(new Intent(this, News_Index.class)));
		tabHost.addTab(tabHost
				.newTabSpec("B")
				.setIndicator(
						getMenuItem(R.drawable.menu_forum_selected, "点评"))
				.setContent(new Intent(this, Forum_Main_Teacher.class)));
		tabHost.addTab(tabHost.newTabSpec("E")
				.setIndicator(getMenuItem(R.drawable.menu_lives_selected, ""))
				.setContent(new Intent(this, Forum_Main_Teacher.class)));
		tabHost.addTab(tabHost
				.newTabSpec("C")
				.setIndicator(
						getMenuItem(R.drawable.meun_live_selector, "直播"))
				.setContent(new Intent(this, ActivityRoomsList.class)));
		tabHost.addTab(tabHost
				.newTabSpec("D")
				.setIndicator(
						getMenuItem(R.drawable.menu_settings_selected, "我的"))
				.setContent(new Intent(this, MyPersonal.class)));
	}

	/**
	 * Inflates a fresh tab_mainactivity layout on every call, since each tab needs its own
	 * indicator view; an empty text leaves only the icon visible.
	 */
	public View getMenuItem(int imgID, String text) {
		final LinearLayout ll = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.tab_mainactivity, null);
		final ImageView imgView = (ImageView) ll.findViewById(R.id.tabIcon);
		imgView.setImageResource(imgID);
		final TextView tabText = (TextView) ll.findViewById(R.id.tabText);
		tabText.setText(text);
		return ll;
	}

	/**
	 * The first back press, or one more than 2000 ms after the last, shows a toast and records the
	 * time; a press within 2000 ms finishes and ends the process. Example: press at t=10000 gives
	 * a toast, press at 11500 (difference 1500) exits, press at 12500 (2500) toasts again. Back
	 * presses are consumed; other keys go to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - m_exitTime) > 2000) {
				Toast.makeText(this, R.string.againexit, Toast.LENGTH_SHORT)
						.show();
				m_exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		// The menu opens only when ClickUtil does not report a fast click.
		if (!ClickUtil.isFastClick()) {
			String[] ts = new String[4];
			ts[0] = "大众评画";
			ts[1] = "专家评画";
			ts[2] = "我要直播";
			ts[3] = "我要卖画";
			// The array order fixes the `which` index used in the switch below: public critique,
			// expert critique, start live, sell painting.
			CreateDialog.ItemsDialog(this, ts,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Login is checked after an item is chosen, so when logged out every
							// item leads to LoginPage and the choice is dropped.
							if (!HttpUtil.getInstance().isLogin()) {
								startActivity(new Intent(MainActivity.this,
										LoginPage.class));
							} else {
								switch (which) {
								case 0:
									Intent freeForumNew = new Intent(
											MainActivity.this, Forum_New.class);
									// The same Forum_New screen serves both critique types; the
									// "isPay" extra is false for item 0 and true for item 1.
									freeForumNew.putExtra("isPay", false);
									startActivity(freeForumNew);
									break;
								case 1:
									Intent payForumNew = new Intent(
											MainActivity.this, Forum_New.class);
									payForumNew.putExtra("isPay", true);
									startActivity(payForumNew);
									break;
								case 2:
									startActivity(new Intent(MainActivity.this,
											CreateLiveRoom.class));
									break;
								case 3:
									Intent intent = new Intent(
											MainActivity.this, Goods_New.class);
									startActivity(intent);
									break;

								default:
									break;
								}
							}
						}
					}).show();
		}
	}

	/**
	 * 自动升级
	 * 
	 * */
	public class CheckVersion extends AsyncTask<Void, Integer, JSONObject> {

		/**
		 * Filled in onPostExecute from the server result; apkUrl is later read by the confirm
		 * listener that starts the download.
		 */
		private String apkUrl;
		private int newVersionCode;
		private String newVersionName;
		private String content;
		private int nowVersionCode;
		private String nowVersionName;

		/**
		 * Runs off the UI thread: reads the installed version code and name, fetches version JSON
		 * through HttpUtil and parses it. Any exception leaves null, which onPostExecute ignores.
		 */
		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject object = null;
			try {
				// 包信息
				PackageManager pm = getPackageManager();
				PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
				nowVersionCode = pi.versionCode;
				nowVersionName = pi.versionName;
				Log.e("pi.packageName", pi.packageName);

				String res = HttpUtil.getInstance().getVersion();
				Log.e("Update", res);

				object = JSONObject.parseObject(res);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Expects {"success": bool, "result": {"code", "version", "content", "url"}}; when
			// success is false, the response's "code" value is shown as a toast.
			if (result != null) {
				try {

					if (result.getBooleanValue("success")) {
						JSONObject obj = result.getJSONObject("result");
						newVersionCode = obj.getIntValue("code");
						newVersionName = obj.getString("version");
						content = obj.getString("content");
						apkUrl = obj.getString("url");
						apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
						// 发现新版本
						if (newVersionCode > nowVersionCode) {
							if (newVersionCode > sp.getInt("newVersionCode", 0)) {

								// Confirming dismisses the dialog and starts DownLoadAPK with the
								// URL from the response.
								DialogInterface.OnClickListener pos = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										dialogInterface.dismiss();
										new DownLoadAPK().execute(apkUrl);
									}
								};
								DialogInterface.OnClickListener neg = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										dialogInterface.dismiss();
									}
								};
								DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										SharedPreferences.Editor ed = sp
												.edit();
										ed.putInt("newVersionCode",
												newVersionCode);
										ed.commit();
										dialogInterface.dismiss();
									}
								};

								// The negative button only dismisses and writes nothing, so the
								// same version is offered again at the next check.
								CreateDialog
										.WarningDialogWithCancel(
												MainActivity.this, "提示",
												content, pos, neg).show();
							}
						}
					} else {
						Toast.makeText(MainActivity.this,
								result.getString("code"), Toast.LENGTH_SHORT)
								.show();
					}

				} catch (Exception e) {
					// Missing fields, such as an absent "result" object, end here without any
					// message to the user.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 下载apk
	 * */
	public class DownLoadAPK extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Created in onPreExecute, updated by onProgressUpdate and dismissed in onPostExecute, all
		 * on the UI thread.
		 */
		ProgressDialog pd;
		/**
		 * Set in doInBackground and read in onPostExecute to build the installer Uri.
		 */
		private String saveFileName;

		@Override
		protected void onPreExecute() {
			// A non-cancelable horizontal bar from 0 to 100, so the user waits for the download to
			// end.
			pd = new ProgressDialog(MainActivity.this,
					R.style.Theme_DeviceDefault_Dialog_Alert);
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
		protected Boolean doInBackground(String... params) {

			try {
				String apkurl = params[0];
				// Takes the text after the last '/': "a/b/app.apk" gives "app.apk"; a URL with no
				// slash yields itself, since lastIndexOf returns -1.
				String FileName = apkurl.substring(apkurl.lastIndexOf("/") + 1);
				Log.e("FileName", FileName);
				Log.e("apkurl", apkurl);
				URL url = new URL(apkurl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				conn.setConnectTimeout(5000);

				conn.connect();

				// Total size, the denominator for the percentage below.
				int length = conn.getContentLength();

				InputStream is = conn.getInputStream();
				File file = new File(ImageUtils.getStorageDirectory());
				if (!file.exists()) {
					// mkdir creates only the last directory level.
					file.mkdir();
				}
				saveFileName = ImageUtils.getStorageDirectory() + "/"
						+ FileName;
				FileOutputStream fos = new FileOutputStream(saveFileName);
				int count = 0;
				byte buf[] = new byte[1024];
				// Reads 1024-byte chunks until read returns -1, which marks the end of the stream.
				do {
					int numread = is.read(buf);
					if (numread == -1) {
						// 下载完成
						fos.close();
						is.close();
						// Runs after both streams are closed; a mismatched file is deleted and
						// false is returned, so the installer never opens it.
						if (!hasSameSignature(saveFileName)) {
							new File(saveFileName).delete();
							return false;
						}
						return true;
					}
					count += numread;
					// Example: 5120 of 10240 bytes gives (5120/10240)*100 = 50.
					int progress = (int) (((float) count / length) * 100);
					// 更新进度

					publishProgress(progress);

					fos.write(buf, 0, numread);
				} while (true);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached after an exception; onPostExecute then only dismisses the dialog.
			return false;
		}

		/**
		 * Parses the downloaded archive with its signatures and rejects it if it can't be read, is
		 * unsigned or has another package name. It then compares the archive's signatures with the
		 * installed app's.
		 */
		private boolean hasSameSignature(String path) {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(path,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			try {
				PackageInfo installed = pm.getPackageInfo(getPackageName(),
						PackageManager.GET_SIGNATURES);
				return installed.signatures != null
						&& new HashSet<Signature>(
								Arrays.asList(installed.signatures))
								.equals(new HashSet<Signature>(Arrays
										.asList(archive.signatures)));
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// Receives each value passed to publishProgress, on the UI thread.
			pd.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			pd.dismiss();
			if (result) {
				// ACTION_VIEW with the APK MIME type and a file Uri hands the saved file to the
				// system package installer.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(saveFileName)),
						"application/vnd.android.package-archive");
				startActivity(intent);

			}
		}
	}
}
