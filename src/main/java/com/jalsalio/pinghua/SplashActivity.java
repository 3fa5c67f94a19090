/*
 * Starts MainActivity and finishes itself straight away, so this screen does not stay on the back
 * stack.
 */
package com.jalsalio.pinghua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动页（MAIN/LAUNCHER，开机广播 MyBroadcasrRececeiver 也启动它）：打开 MainActivity 后关闭。
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
