/*
 * Shows a static about screen whose title-bar back button closes it, and reports resume and pause
 * to the analytics agent.
 */
package com.jalsalio.pinghua.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalsalio.pinghua.R;
import com.umeng.analytics.MobclickAgent;

public class AboutPage extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_main);
		
		((TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title))
		.setText("关于");
		ImageButton ib = (ImageButton)findViewById(R.id.rl_title).findViewById(R.id.ib_back);
		ib.setVisibility(View.VISIBLE);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call, so each visible period is tracked as a session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
