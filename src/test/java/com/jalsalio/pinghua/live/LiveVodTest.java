/*
 * Checks the recorded-video path in Robolectric against the test server: from the 点播 tab of the
 * rooms list to one anchor's videos in ActivityVODS, then into VODNEVideoPlayerActivity. enter
 * taps a video by its shown name and returns the player intent, whose code extra is empty for a
 * video the viewer may watch and a not-charged code otherwise. The test plays a free video, then
 * sets the balance, pays for a paid one through the dialog and checks the server's record and the
 * balance.
 */
package com.jalsalio.pinghua.live;

import static com.jalsalio.pinghua.live.LiveRoomsTest.tap;
import static com.jalsalio.pinghua.live.LiveRoomsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;
import com.jalsalio.pinghua.live.activity.ActivityRoomsList;
import com.jalsalio.pinghua.live.activity.ActivityVODS;
import com.jalsalio.pinghua.live.activity.VODNEVideoPlayerActivity;

/**
 * An anchor's recorded videos from the 点播 tab (ActivityVODS), entering one (free, then
 * paid with the balance) and watching it in VODNEVideoPlayerActivity.
 */
public class LiveVodTest extends ServerTestBase {

	JSONObject video(String shortName) {
		synchronized (server.store) {
			// Throws if no video has this short name; the lookup holds the store's lock like the
			// other server reads.
			return server.live.videos.stream().filter(v -> v.getString("shortVideoName").equals(shortName)).findFirst().get();
		}
	}

	/** Taps the video in the anchor's list and answers the player's intent */
	Intent enter(ActivityVODS vods, String shortName) {
		ListView lv = (ListView) vods.findViewById(R.id.lv);
		// The position passed is the name's index among all texts shown in the list.
		int i = texts(lv).indexOf(shortName);
		lv.performItemClick(lv.getChildAt(i), i, i);
		Intent[] next = new Intent[1];
		// The player intent comes after a server request, so the test polls and keeps the first
		// intent taken off the queue.
		waitUntil(() -> (next[0] = shadowOf(vods).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void watchAnAnchorsRecordedVideos() throws Exception {
		JSONObject viewer = loginAs("student", "STUDENT");
		int id = viewer.getIntValue("id");
		ActivityRoomsList a = Robolectric.buildActivity(ActivityRoomsList.class).setup().get();
		a.findViewById(R.id.tv_tab_vod).performClick();
		// FragmentPagerAdapter tags its pages as android:switcher, the pager id and the page
		// index, so this is the view of page 2.
		View page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_rooms + ":2").getView();
		waitUntil(() -> texts(page).contains("张老师画室"));
		tap(page, "张老师画室");
		ActivityVODS vods = Robolectric.buildActivity(ActivityVODS.class, shadowOf(a).getNextStartedActivity()).setup().get();
		waitUntil(() -> texts(vods).contains("素描头像第一课"));
		assertTrue(texts(vods).contains("素描头像第二课"));

		// a free video plays
		JSONObject free = video("素描头像第一课");
		Intent intent = enter(vods, "素描头像第一课");
		assertEquals(free.getString("origUrl"), intent.getStringExtra("videoPath"));
		assertEquals("", intent.getStringExtra("code"));
		ActivityController<VODNEVideoPlayerActivity> c = Robolectric.buildActivity(VODNEVideoPlayerActivity.class, intent).setup();
		VODNEVideoPlayerActivity p = c.get();
		waitUntil(() -> p.mVideoView.isPlaying());
		// An overlay alpha of 0 means the free video is not covered by a pay screen.
		assertEquals(0, p.findViewById(R.id.transparent).getBackground().getAlpha());
		// back: the player closes once, and hears no payment after
		p.findViewById(R.id.player_exit).performClick();
		assertTrue(p.isFinishing());
		c.pause().stop().destroy();
		// After destroy the player must have unregistered its payment result receiver.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(VODNEVideoPlayerActivity.WEIXIN_PAY_RESULT_SUCESS)).isEmpty());

		// a paid one: paid with the balance, then it plays
		synchronized (server.store) {
			server.store.user(id).put("balance", new BigDecimal("10"));
		}
		JSONObject paid = video("素描头像第二课");
		intent = enter(vods, "素描头像第二课");
		assertEquals("error_vod_not_charged", intent.getStringExtra("code"));
		VODNEVideoPlayerActivity pp = Robolectric.buildActivity(VODNEVideoPlayerActivity.class, intent).setup().get();
		assertEquals(200, pp.findViewById(R.id.transparent).getBackground().getAlpha());
		AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
		TextView due = (TextView) pay.findViewById(R.id.tv_thirdPartyMoney);
		// The balance of 10 covers the video, so the amount due reads 0.0 once the dialog has
		// loaded.
		waitUntil(() -> due.getText().toString().equals("应付金额：0.0"));
		pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> pp.findViewById(R.id.transparent).getBackground().getAlpha() == 0);
		synchronized (server.store) {
			assertTrue(server.live.paid.get(id).contains(paid.getString("videoName")));
			// Payment records the video's full name in the viewer's paid set and takes 3 from the
			// balance, 10 leaving 7, compared by value.
			assertEquals(0, new BigDecimal("7").compareTo(server.store.user(id).getBigDecimal("balance")));
		}
		// Entering the same video again now gives an empty code, so it plays without paying.
		assertEquals("", enter(vods, "素描头像第二课").getStringExtra("code"));
	}
}
