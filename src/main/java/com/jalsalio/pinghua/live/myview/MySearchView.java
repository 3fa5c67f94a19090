/*
 * Builds its own search-box look in code, a grey centred "搜索" label with padding, and makes the
 * whole layout open ActivitySearch in VOD mode when tapped.
 */
package com.jalsalio.pinghua.live.myview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.pinghua.live.activity.ActivitySearch;

/**
 * 点播列表顶部的搜索框，点击打开点播搜索页
 */
public class MySearchView extends LinearLayout implements View.OnClickListener {

	public MySearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 10 dp converted to pixels, for example 30 px at density 3.0; the label gets half of that
		// as top and bottom padding.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		TextView tv = new TextView(context);
		tv.setText("搜索");
		tv.setTextColor(0xFF999999);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(0xFFEEEEEE);
		tv.setPadding(pad, pad / 2, pad, pad / 2);
		addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The listener is on the layout; the label has no click listener of its own, so taps on it
		// reach the layout.
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getContext(), ActivitySearch.class);
		intent.putExtra("tag", ActivitySearch.VOD);
		getContext().startActivity(intent);
	}
}
