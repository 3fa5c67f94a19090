/*
 * Hosts a live-listing screen. onCreate hides one title group and shows another, and fills the
 * content frame with FragmentLiveVodList. Clicking the shown title group toggles a popup menu.
 * Each menu item dismisses the popup and swaps the content frame to another fragment through a
 * fresh FragmentTransaction kept in ft. The pay and my items first check HttpUtil's login state
 * and open LoginPage instead when not logged in. The popupwindow field is shared by the toggle
 * handler and every menu handler, and onResume and onPause report the activity to MobclickAgent.
 */
package com.jalsalio.pinghua.live.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.forum.fragment.Forum_Main_Teacher_My;
import com.jalsalio.pinghua.forum.fragment.Forum_Main_Teacher_Pay;
import com.jalsalio.pinghua.forum.fragment.Forum_Main_Teacher_UnPay;
import com.jalsalio.pinghua.live.fragment.FragmentLiveVodList;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

public class NewActivityRoomsList extends Activity
{
	private FrameLayout			content;
	private FragmentManager		fm;
	private FragmentTransaction	ft;
	private String				curFragmentTag		= "";
	/**
	 * Holds this activity so the anonymous listeners can build Intents and convert dip sizes
	 * without writing NewActivityRoomsList.this.
	 */
	private Context				context				= this;
	/**
	 * Null until the first title click; afterwards it may hold an already dismissed window, so
	 * handlers test isShowing and not only null.
	 */
	private PopupWindow			popupwindow;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_main_teacher);
		// Turns off Umeng's activity duration tracking for this screen; the MobclickAgent calls in
		// onResume and onPause are still made.
		MobclickAgent.openActivityDurationTrack(false);
		RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.rl_title).findViewById(R.id.ll_title);
		rl.setVisibility(View.GONE);
		TextView tv = (TextView) this.findViewById(R.id.rl_title).findViewById(R.id.tv_title3);
		tv.setText("直播");
		final LinearLayout rl2 = (LinearLayout) this.findViewById(R.id.rl_title).findViewById(R.id.mytitle3);
		rl2.setVisibility(View.VISIBLE);
		content = (FrameLayout) findViewById(R.id.content);
		fm = this.getFragmentManager();
		// The first fragment is swapped in without addToBackStack, so Back leaves the activity
		// instead of emptying the frame.
		ft = fm.beginTransaction();
		ft.replace(R.id.content, new FragmentLiveVodList());
		ft.commit();
		/** 弹出菜单选择免费、付费或我的评画 */
		rl2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A second click while the menu is open only closes it; otherwise a new popup with
				// new listeners is built, replacing any dismissed one.
				if (popupwindow != null && popupwindow.isShowing())
				{
					popupwindow.dismiss();
					return;
				}
				else
				{
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.popuwindow_pinghua, null, false);
					int weight = CommonUtils.dip2px(context, 100f);
					int height = CommonUtils.dip2px(context, 160f);
					popupwindow = new PopupWindow(layout, weight, height);
					popupwindow.setAnimationStyle(R.style.AnimationFade);
					popupwindow.setOutsideTouchable(true);
					popupwindow.setBackgroundDrawable(getResources().getDrawable(R.color.black));
					// The x offset centers the popup under the anchor: if weight is 300 px and the
					// anchor is 200 px wide, -((300 - 200) / 2) = -50 shifts it 50 px left; the y
					// offset leaves a 5 dip gap below.
					popupwindow.showAsDropDown(v, -((weight - v.getWidth()) / 2), CommonUtils.dip2px(context, 5f));
					layout.setOnTouchListener(new View.OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							// Touches reaching the layout close the menu and clear the field;
							// returning false leaves the event unconsumed.
							if (popupwindow != null && popupwindow.isShowing())
							{
								popupwindow.dismiss();
								popupwindow = null;
							}
							return false;
						}
					});
					TextView tv_free_pinghua = (TextView) layout.findViewById(R.id.tv_free_pinghua);
					tv_free_pinghua.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (popupwindow != null && popupwindow.isShowing())
							{
								popupwindow.dismiss();
							}
							// A committed transaction cannot be committed again, so each switch
							// begins a new one and stores it in ft.
							ft = fm.beginTransaction();
							Forum_Main_Teacher_UnPay forum_Main_Teacher_Free = new Forum_Main_Teacher_UnPay();
							ft.replace(R.id.content, forum_Main_Teacher_Free);
							ft.commit();
						}
					});
					TextView tv_pay_pinghua = (TextView) layout.findViewById(R.id.tv_pay_pinghua);
					tv_pay_pinghua.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (popupwindow != null && popupwindow.isShowing())
							{
								popupwindow.dismiss();
							}
							// When not logged in, LoginPage is started and the content frame keeps
							// its current fragment, so the item must be tapped again after login.
							if (!HttpUtil.getInstance().isLogin())
							{
								Intent intent = new Intent(context, LoginPage.class);
								startActivity(intent);
							}
							else
							{
								ft = fm.beginTransaction();
								Forum_Main_Teacher_Pay forum_Main_Teacher_Pay = new Forum_Main_Teacher_Pay();
								ft.replace(R.id.content, forum_Main_Teacher_Pay);
								ft.commit();
							}
						}
					});
					TextView tv_my_pinghua = (TextView) layout.findViewById(R.id.tv_my_pinghua);
					tv_my_pinghua.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (popupwindow != null && popupwindow.isShowing())
							{
								popupwindow.dismiss();
							}
							// Same login gate as the pay item before Forum_Main_Teacher_My is
							// shown.
							if (!HttpUtil.getInstance().isLogin())
							{
								Intent intent = new Intent(context, LoginPage.class);
								startActivity(intent);
							}
							else
							{
								ft = fm.beginTransaction();
								Forum_Main_Teacher_My forum_Main_Teacher_My = new Forum_Main_Teacher_My();
								ft.replace(R.id.content, forum_Main_Teacher_My);
								ft.commit();
							}
						}
					});
				}
			}
		});
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
