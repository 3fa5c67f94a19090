/*
 * Tests the critique feed and topic lists against the local server. Topics are seeded through the
 * app's HTTP client. The feed activity is then driven through paging, pull refresh, praise,
 * follow, opening a topic and its popup menu lists, plus one user's list and the signed-in user's
 * list. The static helpers rows, text and tap are also used by other tests to find feed rows and
 * to click past the app's fast-click guard.
 */
package com.jalsalio.pinghua.forum;

import static com.jalsalio.pinghua.news.NewsBrowseTest.scrollRecyclerToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;
import com.jalsalio.pinghua.forum.activity.Forum_Main_Teacher;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.widget.AutoListView;
import com.jalsalio.pinghua.widget.recyclerview.VerticalRefreshLoadRecyclerView;

/**
 * The critique feed (tab 点评) with its three lists, paging, praise, follow and opening a
 * topic; one user's topics (Forum_Main from Friend_Main) and my topics (MyTopic).
 */
public class ForumFeedTest extends ServerTestBase {

	/** Posts free topics through the server, the newest last */
	private void post(int userId, String... contents) {
		// Each topic is free (topicTypeId 1) in section 1 with one PNG image. It is posted in the
		// order given, so the last one is the newest.
		for (String c : contents)
			HttpUtil.getInstance().submitTopic("{\"userId\":" + userId + ",\"sectionId\":1,\"topicTypeId\":1,\"contents\":\"" + c
					+ "\",\"imageData\":[\"" + ForumPostTest.PNG + "\"]}");
	}

	private int userId(String name) {
		synchronized (server.store) {
			return server.store.userByName(name).getIntValue("id");
		}
	}

	/** The topic rows a feed list shows (item views carry their position as tag) */
	static List<View> rows(View v) {
		List<View> rows = new ArrayList<View>();
		// A view counts as a row when it has an Integer tag and a content text. Recursion stops
		// there, so nested views inside a row are never counted twice.
		if (v.getTag() instanceof Integer && v.findViewById(R.id.forumDisplayContent) != null)
			rows.add(v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				rows.addAll(rows(((ViewGroup) v).getChildAt(i)));
		return rows;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A tap after the app's 500 ms fast-click guard */
	static void tap(View v) throws InterruptedException {
		// Waits 550 ms, just past the 500 ms guard, so a tap right after another one is not
		// dropped.
		Thread.sleep(550);
		v.performClick();
	}

	/** The feed's popup menu item */
	private static void menu(Forum_Main_Teacher a, int item) {
		// Opens the title bar's popup and clicks the item in the newest window, which is that
		// popup.
		a.findViewById(R.id.rl_title).findViewById(R.id.mytitle3).performClick();
		String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
		WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1]).findViewById(item).performClick();
	}

	private static View find(View v, Class<?> type) {
		// Depth-first search that returns the first view of the type, or null.
		if (type.isInstance(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), type);
			if (f != null)
				return f;
		}
		return null;
	}

	@Test
	public void backOnTheFirstListLeaves() {
		Forum_Main_Teacher a = Robolectric.buildActivity(Forum_Main_Teacher.class).setup().get();
		// Activity.onBackPressed leaves only when the fragments' back stack has nothing to pop
		// (Robolectric's shadow of it only finishes)
		assertFalse(a.getFragmentManager().popBackStackImmediate());
	}

	@Test
	public void feedPagesPraisesFollowsAndSwitchesLists() throws Exception {
		JSONObject me = loginAs("viewer", "STUDENT");
		int ahua = userId("ahua");
		post(ahua, "练习一", "练习二", "练习三", "练习四", "练习五", "练习六", "练习七", "练习八");
		post(me.getIntValue("id"), "我的素描");
		Forum_Main_Teacher a = Robolectric.buildActivity(Forum_Main_Teacher.class).setup().get();
		View rcv = a.findViewById(R.id.rcv);
		// 3 seeded topics plus 9 posted makes 12, and the first page shows 10.
		waitUntil(() -> rows(rcv).size() == 10); // 3 seeded + 9, the first page
		scrollRecyclerToEnd(rcv);
		// Scrolling to the end loads the remaining 2.
		waitUntil(() -> rows(rcv).size() == 12);

		post(ahua, "刚画好的一张");
		// Clicking the drag header refreshes the feed back to one page of 10, newest first, with
		// the just-posted topic on top.
		find(rcv, VerticalRefreshLoadRecyclerView.CustomDragHeaderView.class).performClick();
		waitUntil(() -> rows(rcv).size() == 10 && text(rows(rcv).get(0), R.id.forumDisplayContent).equals("刚画好的一张"));

		// praise and follow from the first row
		View row = rows(rcv).get(0);
		tap(row.findViewById(R.id.rl_praise));
		waitUntil(() -> text(row, R.id.tv_praisecount).equals("1"));
		tap(row.findViewById(R.id.tv_follow));
		waitUntil(() -> text(row, R.id.tv_follow).equals("取消关注"));
		synchronized (server.store) {
			// The newest topic is last in the server's list, and it is the first row shown.
			JSONObject t = server.forum.topics.get(server.forum.topics.size() - 1);
			assertTrue(t.getJSONArray("praiseUserIdList").contains(me.getIntValue("id")));
			assertTrue(server.forum.follows.get(me.getIntValue("id")).contains(ahua));
		}
		// A second tap on follow undoes the follow.
		tap(row.findViewById(R.id.tv_follow));
		waitUntil(() -> !text(row, R.id.tv_follow).equals("取消关注"));
		synchronized (server.store) {
			assertFalse(server.forum.follows.get(me.getIntValue("id")).contains(ahua));
		}

		// open the topic
		row.performClick();
		// Tapping the row opens the detail screen with the topic's JSON.
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(Forum_Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals("刚画好的一张", JSONObject.parseObject(detail.getStringExtra("topic")).getString("contents"));

		// 付费评画: the two paid topics
		menu(a, R.id.tv_pay_pinghua);
		// The feed swaps in the paid list, which holds the two seeded paid topics.
		waitUntil(() -> rows(a.findViewById(R.id.rcv)).size() == 2);
		assertEquals("付费", text(rows(a.findViewById(R.id.rcv)).get(0), R.id.tv_type));

		// 我的评画
		menu(a, R.id.tv_my_pinghua);
		waitUntil(() -> a.findViewById(R.id.lv) != null && ((AutoListView) a.findViewById(R.id.lv)).getAdapter() != null
				&& ((AutoListView) a.findViewById(R.id.lv)).getAdapter().getCount() == 1 + 2);
		AutoListView lv = (AutoListView) a.findViewById(R.id.lv);
		// Position 1 is the first data row, after the refresh header.
		assertEquals("我的素描", ((JSONObject) lv.getAdapter().getItem(1)).getString("contents"));
	}

	@Test
	public void payAndMyListsAndPraiseNeedLogin() throws Exception {
		Forum_Main_Teacher a = Robolectric.buildActivity(Forum_Main_Teacher.class).setup().get();
		View rcv = a.findViewById(R.id.rcv);
		waitUntil(() -> rows(rcv).size() == 3);
		menu(a, R.id.tv_pay_pinghua);
		// While logged out, the paid list, my list and praise all route to the login page.
		assertEquals(LoginPage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		menu(a, R.id.tv_my_pinghua);
		assertEquals(LoginPage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		tap(rows(rcv).get(0).findViewById(R.id.rl_praise));
		assertEquals(LoginPage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		synchronized (server.store) {
			// The refused praise left every topic's count at 0.
			assertTrue(server.forum.topics.stream().allMatch(t -> t.getIntValue("praiseCount") == 0));
		}
	}

	@Test
	public void oneUsersTopicsAndMine() throws Exception {
		JSONObject me = loginAs("painter", "STUDENT");
		// Two topics are posted so the signed-in user's list has something to show.
		post(me.getIntValue("id"), "我的第一张", "我的第二张");
		// Friend_Main opens Forum_Main for a friend: From 1, the friend's id and name
		Intent friend = new Intent().putExtra("From", 1).putExtra("title", "阿华的评画").putExtra("userId", userId("ahua"));
		ActivityController<Forum_Main> c = Robolectric.buildActivity(Forum_Main.class, friend).setup();
		Forum_Main fm = c.get();
		AutoListView lv = (AutoListView) fm.findViewById(R.id.lv);
		// The friend's 3 seeded topics plus the header and footer.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3 + 2);
		assertEquals("阿华的评画", ((TextView) fm.findViewById(R.id.rl_title).findViewById(R.id.tv_title)).getText().toString());
		// Position 1 is the first topic, past the refresh header.
		lv.performItemClick(null, 1, 1);
		assertEquals(Forum_Detail.class.getName(), shadowOf(fm).getNextStartedActivity().getComponent().getClassName());
		// left: no longer refreshed by a new topic
		c.pause().stop().destroy();
		// After destroy, no receiver remains for the refresh broadcast.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Forum_Main.TOPIC_LIST_REFRESH)).isEmpty());

		MyTopic mine = Robolectric.buildActivity(MyTopic.class).setup().get();
		AutoListView mlv = (AutoListView) mine.findViewById(R.id.lv);
		// Two topics plus the header and footer; item 1 is the second one posted, because the
		// newest comes first.
		waitUntil(() -> mlv.getAdapter() != null && mlv.getAdapter().getCount() == 2 + 2);
		assertEquals("我的第二张", ((JSONObject) mlv.getAdapter().getItem(1)).getString("contents"));
	}
}
