package com.jalsalio.pinghua.live;

import static com.jalsalio.pinghua.newpersonal.PersonalCentreTest.find;
import static com.jalsalio.pinghua.news.NewsBrowseTest.pull;
import static com.jalsalio.pinghua.news.NewsBrowseTest.scrollRecyclerToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.MainActivity;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;
import com.jalsalio.pinghua.live.activity.ActivityRoomsList;
import com.jalsalio.pinghua.live.activity.CreateLiveRoom;
import com.jalsalio.pinghua.live.activity.NewActivityRoomsList;
import com.jalsalio.pinghua.net.HttpCallable;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.ACache;
import com.jalsalio.pinghua.widget.AutoListView;

/**
 * The 直播 tab's rooms (the live list with its carousel, refresh and load more; the
 * followed anchors' rooms; the anchors with recorded videos), the overview NewActivityRoomsList,
 * and going live from the release menu's 我要直播.
 */
public class LiveRoomsTest extends ServerTestBase {

	/** The texts shown under the view */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Taps the row (the nearest view that takes clicks) showing the text */
	static void tap(View root, String text) {
		View v = find(root, text);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	/** A room made by an anchor as CreateLiveRoom makes it */
	void createRoom(String anchor, String name) {
		int id;
		synchronized (server.store) {
			id = server.store.userByName(anchor).getIntValue("id");
		}
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("userId", "" + id);
		form.put("name", name);
		HttpUtil.getInstance().getData(HttpUtil.getInstance().getServiceFullUrl("neteaseVCloudServices/createChannel"), form,
				HttpCallable.METHOD_POST);
	}

	@Test
	public void browseLiveFollowedAndRecordedRooms() throws Exception {
		JSONObject viewer = loginAs("viewer", "STUDENT");
		for (String name : new String[] { "人像速写", "风景油画", "书法入门" })
			createRoom("chenhao", name);
		synchronized (server.store) {
			server.forum.follows.put(viewer.getIntValue("id"), new HashSet<Integer>(List.of(server.store.userByName("liufang").getIntValue("id"))));
		}
		ActivityRoomsList a = Robolectric.buildActivity(ActivityRoomsList.class).setup().get();
		waitUntil(() -> texts(a).contains("色彩静物"));
		// 4 rooms on air in the carousel (2 pages made), then the other rooms of the first page of 10
		List<String> t = texts(a);
		assertTrue(t.containsAll(List.of("素描头像写生", "水彩风景示范", "街头速写", "人像速写", "书法入门", "水彩人物")));
		assertFalse(t.contains("写意山水"));

		// the anchor goes on air: a refresh shows the room among those on air
		synchronized (server.store) {
			server.live.rooms.stream().filter(r -> r.getString("name").equals("写意山水")).findFirst().get().put("status", "1");
		}
		find(a.getWindow().getDecorView(), "下拉刷新").performClick();
		waitUntil(() -> texts(a).contains("写意山水"));
		assertFalse(texts(a).contains("水彩人物"));
		// to the end of the list: the next page
		scrollRecyclerToEnd(a.findViewById(R.id.alx_recyclerView));
		waitUntil(() -> texts(a).contains("水彩人物"));

		// 关注: the rooms of the anchors the viewer follows
		a.findViewById(R.id.tv_tab_follow).performClick();
		AutoListView follow = (AutoListView) a.findViewById(R.id.lv);
		waitUntil(() -> follow.getAdapter() != null);
		assertEquals(1 + 1 + 2 + 1, follow.getAdapter().getCount()); // header, search, the rooms, footer
		assertEquals("水彩风景示范", ((JSONObject) follow.getItemAtPosition(2)).getString("name"));
		assertEquals("水彩人物", ((JSONObject) follow.getItemAtPosition(3)).getString("name"));

		// 点播: the anchors with recorded videos
		a.findViewById(R.id.tv_tab_vod).performClick();
		waitUntil(() -> texts(a).contains("孙丽国画"));
		assertTrue(texts(a).containsAll(List.of("张老师画室", "芳芳水彩", "陈浩素描")));
	}

	@Test
	public void carouselOfOneRoom() {
		// one room on the server: the carousel shows it and leaves its other pages blank
		synchronized (server.store) {
			server.live.rooms.subList(1, server.live.rooms.size()).clear();
		}
		ActivityRoomsList a = Robolectric.buildActivity(ActivityRoomsList.class).setup().get();
		waitUntil(() -> texts(a).contains("素描头像写生"));
	}

	@Test
	public void refreshWhenNoRoomIsOnAir() {
		List<JSONObject> rooms;
		synchronized (server.store) {
			rooms = new ArrayList<JSONObject>(server.live.rooms);
			server.live.rooms.clear();
		}
		ActivityRoomsList a = Robolectric.buildActivity(ActivityRoomsList.class).setup().get();
		View list = a.findViewById(R.id.alx_recyclerView);
		View progress = ((View) list.getParent()).findViewById(R.id.forumDisplayProgressBar);
		waitUntil(() -> progress.getVisibility() == View.GONE);
		// no rooms yet: once there are, pulling the empty list down shows them
		synchronized (server.store) {
			server.live.rooms.addAll(rooms);
		}
		pull(list);
		waitUntil(() -> texts(a).contains("街头速写"));

		// the rooms close: a refresh finds none and ends
		synchronized (server.store) {
			server.live.rooms.clear();
		}
		TextView header = (TextView) find(a.getWindow().getDecorView(), "下拉刷新");
		header.performClick();
		assertEquals("正在刷新...", header.getText().toString());
		waitUntil(() -> header.getText().toString().equals("下拉刷新"));
	}

	@Test
	public void overviewOfLiveAndRecordedRooms() {
		NewActivityRoomsList a = Robolectric.buildActivity(NewActivityRoomsList.class).setup().get();
		waitUntil(() -> texts(a).contains("孙丽国画"));
		// 7 rooms (4 in rows) and 4 anchors with recorded videos, also kept for when there's no network
		assertTrue(texts(a).containsAll(List.of("街头速写", "色彩静物", "水彩人物", "陈浩素描")));
		assertEquals(7, ACache.get(a).getAsJSONArray("resultLive").size());
		assertEquals(4, ACache.get(a).getAsJSONArray("resultVod").size());
		// the overview has no next page: loading at its end stops
		TextView footer = (TextView) find(a.getWindow().getDecorView(), "加载更多");
		scrollRecyclerToEnd(a.findViewById(R.id.alx_recyclerView));
		assertEquals("正在加载...", footer.getText().toString());
		waitUntil(() -> footer.getText().toString().equals("加载更多"));
	}

	@Test
	public void goLiveFromTheReleaseMenu() throws Exception {
		JSONObject anchor = loginAs("newanchor", "STUDENT");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_menu_release_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 我要直播
		CreateLiveRoom c = Robolectric.buildActivity(CreateLiveRoom.class, shadowOf((Activity) main).getNextStartedActivity()).setup().get();
		c.findViewById(R.id.bt_create).performClick();
		assertEquals("请输入直播间标题", ShadowToast.getTextOfLatestToast());

		((EditText) c.findViewById(R.id.et_room_name)).setText("我的第一场直播");
		c.findViewById(R.id.bt_create).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "直播间已创建".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		JSONObject room;
		synchronized (server.store) {
			room = server.live.rooms.get(0);
		}
		assertEquals("我的第一场直播", room.getString("name"));
		assertEquals(anchor.getIntValue("id"), room.getIntValue("creator"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(room.getString("pushUrl")));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		waitUntil(c::isFinishing);

		ActivityRoomsList a = Robolectric.buildActivity(ActivityRoomsList.class).setup().get();
		waitUntil(() -> texts(a).contains("我的第一场直播"));
	}
}
