/*
 * Reacts to broadcasts delivered to it. On the boot-completed action it starts SplashActivity as a
 * main launcher entry in a new task. On the app's own update action it logs and shows a long
 * toast. Other actions only produce the first log line.
 */
package com.jalsalio.pinghua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class MyBroadcasrRececeiver extends BroadcastReceiver {

	static String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

	static String PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED";
	static String PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";

	static String udpate = "com.jalsalio.pinghua.update";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("MyBroadcasrRececeiver", "onReceive");

		// 自动启动
		if (intent.getAction().equals(BOOT_COMPLETED)) {
			Intent i = new Intent(context, SplashActivity.class);
			i.setAction("android.intent.action.MAIN");
			i.addCategory("android.intent.category.LAUNCHER");
			// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}

		if (intent.getAction().equals(udpate)) {
			Log.e("MyBroadcasrRececeiver", "com.jalsalio.pinghua.update");
			Toast.makeText(context, "DDDDDDDDDDDDD", Toast.LENGTH_LONG).show();
		}
	}

}
