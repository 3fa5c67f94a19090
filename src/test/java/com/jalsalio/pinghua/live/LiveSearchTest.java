package com.jalsalio.pinghua.live;

import static com.jalsalio.pinghua.live.LiveRoomsTest.tap;
import static com.jalsalio.pinghua.live.LiveRoomsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;
import com.jalsalio.pinghua.forum.Forum_Detail;
import com.jalsalio.pinghua.forum.Forum_Detail_Pay;
import com.jalsalio.pinghua.live.activity.ActivityRoomsList;
import com.jalsalio.pinghua.live.activity.ActivitySearch;
import com.jalsalio.pinghua.live.activity.ActivityVODS;
import com.jalsalio.pinghua.live.activity.NEVideoPlayerActivity;
import com.jalsalio.pinghua.live.activity.WaitAnchor;
import com.jalsalio.pinghua.personal.LoginPage;

/**
 * ActivitySearch with its tags, followed rooms, live rooms, recorded videos, free and paid
 * topics, and opening what it finds.
 */
public class LiveSearchTest extends ServerTestBase {

	/** Searches the text as typed with the enter key; answers the results' list */
	ListView search(ActivitySearch s, String text) {
		EditText et = (EditText) s.findViewById(R.id.et_search);
		et.setText(text);
		// Only the key-down is sent. The search runs on enter.
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ListView lv = (ListView) s.findViewById(R.id.search_content);
		// The adapter is set once the results come back.
		waitUntil(() -> lv.getAdapter() != null);
		return lv;
	}

	ListView search(int tag, String text) {
		return search(Robolectric.buildActivity(ActivitySearch.class, new Intent().putExtra("tag", tag)).setup().get(), text);
	}

	/** Taps the result and answers the screen it opens */
	Intent open(ListView lv, int position) {
		// The row is taken as the child at the same index. This holds only while the list has no
		// header and the row is on screen.
		lv.performItemClick(lv.getChildAt(position), position, position);
		Intent[] next = new Intent[1];
		// The list's context is the search screen, which starts the next screen.
		waitUntil(() -> (next[0] = shadowOf((Activity) lv.getContext()).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void searchAndOpenWhatItFinds() throws Exception {
		// logged out, a room found opens the login page
		assertEquals(LoginPage.class.getName(), open(search(ActivitySearch.LIVE, "水彩"), 0).getComponent().getClassName());

		loginAs("seeker", "STUDENT");
		// live rooms, from the search row of the live list
		ActivityRoomsList a = Robolectric.buildActivity(ActivityRoomsList.class).setup().get();
		waitUntil(() -> texts(a).contains("搜索"));
		tap(a.getWindow().getDecorView(), "搜索");
		// The search row's intent sets the tag, so this screen searches live rooms.
		ListView lv = search(Robolectric.buildActivity(ActivitySearch.class, shadowOf(a).getNextStartedActivity()).setup().get(), "水彩");
		// Two rooms match. Each row also shows its status and its anchor.
		assertEquals(2, lv.getCount());
		assertTrue(texts(lv).containsAll(List.of("水彩风景示范", "正在直播", "水彩人物", "未开播", "芳芳水彩")));
		// The room on air is listed first.
		Intent player = open(lv, 0); // on air first
		assertEquals(NEVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		synchronized (server.store) {
			assertEquals(server.live.rooms.stream().filter(r -> r.getString("name").equals("水彩风景示范")).findFirst().get().getString("crid"),
					player.getStringExtra("crid"));
		}
		assertEquals("livestream", player.getStringExtra("mMediaType"));

		// followed rooms: by the anchor's name
		lv = search(ActivitySearch.FOLLOW, "孙丽");
		assertEquals(2, lv.getCount());
		// Position 1 is 写意山水. It is off air, so WaitAnchor opens.
		assertEquals(WaitAnchor.class.getName(), open(lv, 1).getComponent().getClassName()); // 写意山水, off air

		// recorded videos: by a video's name, its anchor
		lv = search(ActivitySearch.VOD, "立方体");
		// The row shows the anchor's video count, then the anchor's name.
		assertEquals(List.of("1", "陈浩素描"), texts(lv)); // videos, anchor
		Intent vods = open(lv, 0);
		assertEquals(ActivityVODS.class.getName(), vods.getComponent().getClassName());
		synchronized (server.store) {
			// userId travels as a string.
			assertEquals("" + server.store.userByName("chenhao").getIntValue("id"), vods.getStringExtra("userId"));
		}

		// free and paid topics
		lv = search(ActivitySearch.FORUM_UNPAY, "速写");
		assertEquals(1, lv.getCount());
		Intent topic = open(lv, 0);
		assertEquals(Forum_Detail.class.getName(), topic.getComponent().getClassName());
		assertEquals("周末公园速写两张，线条还是有点碎。", JSON.parseObject(topic.getStringExtra("topic")).getString("contents"));
		lv = search(ActivitySearch.FORUM_PAY, "水彩");
		assertEquals(1, lv.getCount());
		topic = open(lv, 0);
		assertEquals(Forum_Detail_Pay.class.getName(), topic.getComponent().getClassName());
		assertEquals("水彩风景，湿画法总是脏，求专家点评。", JSON.parseObject(topic.getStringExtra("topic")).getString("contents"));
		// The topic's image URL is made absolute against the server's base.
		assertTrue(topic.getStringExtra("imageurl").startsWith(server.getBaseUrl()));
	}
}
