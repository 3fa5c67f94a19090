/*
 * Screen for giving an expert a star rating. onCreate inflates the layout, sets the title text,
 * and makes the title bar's back button visible so that it finishes the activity.
 */
package com.jalsalio.pinghua.forum;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalsalio.pinghua.R;

public class Forum_Detail_Comment_Expert extends Activity{
	
	private RatingBar ratingBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_detail_comment_expert);
		// The title and back views are looked up inside the rl_title bar, not the whole layout.
		TextView tv_title = (TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title);
		tv_title.setText("给专家打星");
		ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title).findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
