/*
 * Hosts three room-list fragments in a ViewPager and keeps a row of three title TextViews in step
 * with it. Tapping a title moves the pager to that page, and every page change recolours the
 * titles. The tabs and fragments arrays share indices, so their orders must stay aligned.
 */
package com.jalsalio.pinghua.live.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.live.fragment.FragmentRoomListFollow;
import com.jalsalio.pinghua.live.fragment.FragmentRoomListLive;
import com.jalsalio.pinghua.live.fragment.FragmentRoomListVOD;

/**
 * 直播标签页：直播、关注、点播三个房间列表，点标题或左右滑动切换
 */
public class ActivityRoomsList extends FragmentActivity {
	private static final int COLOR_SELECTED = 0xFFFFFFFF;
	private static final int COLOR_NORMAL = 0xFFA0B4CC;

	private ViewPager vp;
	private TextView[] tabs;
	private Fragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rooms_list);
		// Index 0 is live, 1 followed and 2 on-demand, matching the tab order below.
		fragments = new Fragment[] { new FragmentRoomListLive(this, "livestream"),
				new FragmentRoomListFollow(this, "myfollow"), new FragmentRoomListVOD(this) };
		tabs = new TextView[] { (TextView) findViewById(R.id.tv_tab_live),
				(TextView) findViewById(R.id.tv_tab_follow), (TextView) findViewById(R.id.tv_tab_vod) };
		vp = (ViewPager) findViewById(R.id.vp_rooms);
		vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		// Title taps end up here as well, because setCurrentItem to a different page also fires
		// onPageSelected.
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// 点标题切换页面
		for (int i = 0; i < tabs.length; i++) {
			final int position = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vp.setCurrentItem(position);
				}
			});
		}
		// The pager starts on page 0 without firing onPageSelected, so the first tab is coloured
		// here directly.
		selectTab(0);
	}

	// 选中的标题为白色
	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			// The matching tab turns white and the rest grey-blue; a position outside 0..2 leaves
			// every tab grey-blue.
			tabs[i].setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}
}
