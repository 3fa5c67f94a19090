/*
 * Seeds users, follows and topics on the test server. It then drives the 我的 centre inside
 * MainActivity, the older Personal_Main centre and OtherPersonal, checking both what they show and
 * what they change on the server. The static helpers walk the view tree: find locates a text, near
 * climbs from it to the row holding a given id, and tap climbs to the nearest clickable ancestor;
 * other tests in the package import them. Every read or write of server state is done under the
 * server.store lock.
 */
package com.jalsalio.pinghua.newpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.MainActivity;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;
import com.jalsalio.pinghua.forum.Forum_Detail_Pay;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.activity.Personal_Main;
import com.jalsalio.pinghua.util.InitUserLogin;

/**
 * The 我的 tab (MyPersonal) of a student and of an expert, its tabs and its box;
 * another user's page with follow and unfollow.
 */
public class PersonalCentreTest extends ServerTestBase {

	static final String PLASTER = "第一次画石膏头像，明暗总是画不准，请大家指点。";
	static final String STILL_LIFE = "色彩静物，想请专家看看整体色调。";
	static final String WATERCOLOUR = "水彩风景，湿画法总是脏，求专家点评。";

	/** The text view under the view showing the text, null if none */
	public static TextView find(View v, String text) {
		// The search is depth-first in child order, so the first exact match wins; the whole text
		// must equal the search string, not just contain it.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null)
				return t;
		}
		return null;
	}

	/** The view with the id in the nearest group around v that has one (in v's list row) */
	public static View near(View v, int id) {
		// The id must exist somewhere above v. The climb stops at the first ancestor whose subtree
		// holds it, which keeps the match inside v's own row rather than another row.
		while (v.findViewById(id) == null)
			v = (View) v.getParent();
		return v.findViewById(id);
	}

	/** Taps the nearest view around v that listens for taps (a list row) */
	public static void tap(View v) {
		// As with near, some ancestor must listen for clicks, or the climb runs off the top of the
		// tree.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	private int id(String userName) {
		synchronized (server.store) {
			return server.store.userByName(userName).getIntValue("id");
		}
	}

	/** The user follows the others (ForumApi's follows) */
	private void follows(int from, Integer... to) {
		synchronized (server.store) {
			// computeIfAbsent creates the set on a user's first follow, so repeated calls add to
			// the same set and duplicates collapse.
			server.forum.follows.computeIfAbsent(from, k -> new HashSet<Integer>()).addAll(List.of(to));
		}
	}

	/** MainActivity with the 我的 tab chosen */
	private MyPersonal mine() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab index 4 is the 我的 tab; its centre is taken from the tab host's local activity
		// manager under the id "D".
		main.getTabHost().setCurrentTab(4);
		return (MyPersonal) main.getLocalActivityManager().getActivity("D");
	}

	@Test
	public void studentCentreTabsAndBox() throws Exception {
		int me = loginAs("me", "STUDENT").getIntValue("id");
		// Giving xiaoyu's topics to the new user, author object included, fills the student's
		// topic tab without posting anything.
		synchronized (server.store) { // xiaoyu's topics become mine
			for (JSONObject t : server.forum.topics)
				if (t.getIntValue("userId") == id("xiaoyu")) {
					t.put("userId", me);
					t.put("baseUser", server.store.user(me).getJSONObject("baseUser"));
				}
		}
		follows(me, id("xiaoyu"));
		follows(id("ahua"), me);
		MyPersonal p = mine();
		View pager = p.findViewById(R.id.id_stickynavlayout_viewpager);
		// Waits for both follow lists, both topics and the header name, which all load
		// asynchronously; the name check keeps the asserts below from reading an empty view.
		waitUntil(() -> find(pager, "小雨") != null && find(pager, "阿华") != null
				&& find(pager, PLASTER) != null && find(pager, STILL_LIFE) != null
				&& ((TextView) p.findViewById(R.id.tv_name)).length() > 0);
		assertEquals("me", ((TextView) p.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("0", ((TextView) p.findViewById(R.id.tv_point)).getText().toString());

		// 关注: unfollow 小雨
		near(find(pager, "小雨"), R.id.tv_follow).performClick();
		// Waits for the row to leave the list before checking the server's follow set.
		waitUntil(() -> find(pager, "小雨") == null);
		synchronized (server.store) {
			assertFalse(server.forum.follows.get(me).contains(id("xiaoyu")));
		}
		// 付费点评: open the topic
		tap(find(pager, STILL_LIFE));
		Intent open = shadowOf(p).getNextStartedActivity();
		assertEquals(Forum_Detail_Pay.class.getName(), open.getComponent().getClassName());
		assertEquals(STILL_LIFE, JSON.parseObject(open.getStringExtra("topic")).getString("contents"));

		// the box opens its pages
		p.findViewById(R.id.ib_Kjava).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.fragment_kjava).getVisibility());
		// These are parallel arrays: button i must start the activity whose class name ends with
		// pages[i].
		String[] pages = { "Personal_Share", "Personal_Integral", "Personal_Top", "ActivityRoomsList", "Goods_Order_List" };
		int[] buttons = { R.id.imgbtn_kjava_share, R.id.imgbtn_kjava_comment_income, R.id.imgbtn_kjava_top, R.id.imgbtn_kjava_live,
				R.id.imgbtn_kjava_goods_order_list };
		for (int i = 0; i < buttons.length; i++) {
			p.findViewById(buttons[i]).performClick();
			assertTrue(shadowOf(p).getNextStartedActivity().getComponent().getClassName().endsWith("." + pages[i]));
		}
	}

	@Test
	public void centreOfAThirdPartyUser() throws Exception {
		// a first WeChat/QQ sign-in registers type 1, neither student nor expert: no tabs, the box still opens
		loginAs("wx_openid", "1");
		MyPersonal p = mine();
		// A type-1 user still gets the box, while the pager below has no pages.
		waitUntil(() -> p.findViewById(R.id.imgbtn_kjava_share) != null);
		assertEquals(0, ((ViewPager) p.findViewById(R.id.id_stickynavlayout_viewpager)).getAdapter().getCount());
		p.findViewById(R.id.ib_Kjava).performClick();
		p.findViewById(R.id.imgbtn_kjava_share).performClick();
		assertTrue(shadowOf(p).getNextStartedActivity().getComponent().getClassName().endsWith(".Personal_Share"));
	}

	/** A seed user logs in with the app's login and after-login code */
	private void loginSeed(String userName, String password) throws Exception {
		// The result object of the login answer is passed to InitUserLogin, together with the name
		// and password.
		JSONObject answer = JSON.parseObject(HttpUtil.getInstance().login(userName, password, HttpUtil.IP));
		new InitUserLogin(RuntimeEnvironment.getApplication(), answer.getJSONObject("result")).setInfo(userName, password);
	}

	/** ahua's paid topic, held by wangming (who has a phone for reminders) */
	private void heldByWangming() {
		synchronized (server.store) {
			// startsWith matches the topic by its opening words; the phone number set below is the
			// target the reminder test expects.
			server.forum.topics.stream().filter(t -> t.getString("contents").startsWith(WATERCOLOUR)).findFirst().get().put("expertId", id("wangming"));
			server.store.userByName("wangming").getJSONObject("baseUser").put("movetel", "13900000009");
		}
	}

	@Test
	public void expertCentreAndOlderCentre() throws Exception {
		heldByWangming();
		loginSeed("wangming", "expert1");
		MyPersonal p = mine();
		View pager = p.findViewById(R.id.id_stickynavlayout_viewpager);
		waitUntil(() -> find(pager, WATERCOLOUR) != null && find(pager, STILL_LIFE) != null
				&& ((TextView) p.findViewById(R.id.tv_name)).length() > 0);
		assertEquals("王老师", ((TextView) p.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.VISIBLE, p.findViewById(R.id.tv_expert).getVisibility());
		tap(find(pager, WATERCOLOUR));
		JSONObject topic = JSON.parseObject(shadowOf(p).getNextStartedActivity().getStringExtra("topic"));
		// An expert opening a topic they hold gets it with type 1 in the extras.
		assertEquals(1, topic.getIntValue("type"));

		// The older centre is built separately and must show the same two topics for the same
		// login.
		Personal_Main old = Robolectric.buildActivity(Personal_Main.class).setup().get();
		waitUntil(() -> find(old.findViewById(R.id.pager), WATERCOLOUR) != null && find(old.findViewById(R.id.pager), STILL_LIFE) != null);
		assertEquals("王明", ((TextView) old.findViewById(R.id.tv_username)).getText().toString());
		assertEquals("教授", ((TextView) old.findViewById(R.id.tv_profession_title)).getText().toString());
	}

	@Test
	public void olderCentreRemindsTheExpert() throws Exception {
		heldByWangming();
		loginSeed("ahua", "student2");
		Personal_Main old = Robolectric.buildActivity(Personal_Main.class).setup().get();
		View pager = old.findViewById(R.id.pager);
		waitUntil(() -> find(pager, "专家点评中") != null);
		// near finds the ring button in the watercolour topic's own row.
		near(find(pager, WATERCOLOUR), R.id.btn_ring).performClick();
		waitUntil(() -> "成功提醒专家评画。".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server.store) {
			// The reminder is the first stored message; it is addressed to the phone number set in
			// heldByWangming and quotes the topic.
			JSONObject m = server.personal.messages.get(0);
			assertEquals("13900000009", m.getString("target"));
			assertTrue(m.getString("content").contains(WATERCOLOUR));
		}
	}

	@Test
	public void otherUsersPageFollowAndUnfollow() throws Exception {
		int me = loginAs("me", "STUDENT").getIntValue("id");
		int ahua = id("ahua");
		follows(ahua, id("xiaoyu"));
		follows(id("wangming"), ahua);
		synchronized (server.store) {
			// Adds ahua to the praise list of the PLASTER topic; the page below must then show
			// that topic among ahua's.
			server.forum.topics.stream().filter(t -> t.getString("contents").startsWith(PLASTER)).findFirst().get().getJSONArray("praiseUserIdList").add(ahua);
		}
		OtherPersonal o = Robolectric.buildActivity(OtherPersonal.class, new Intent().putExtra("otherId", ahua)).setup().get();
		View root = o.getWindow().getDecorView();
		TextView follow = (TextView) o.findViewById(R.id.tv_follow);
		// Waits for the follow label, the names 小雨 and 王老师 seeded above, and three topics before
		// any check.
		waitUntil(() -> "+ 关注".equals(follow.getText().toString()) && find(root, "小雨") != null && find(root, "王老师") != null
				&& find(root, PLASTER) != null && find(root, "周末公园速写两张，线条还是有点碎。") != null && find(root, WATERCOLOUR) != null);
		assertEquals("阿华", ((TextView) o.findViewById(R.id.tv_name)).getText().toString());

		follow.performClick();
		// Each tap switches the label and the server's follow set together.
		waitUntil(() -> "取消关注".equals(follow.getText().toString()));
		synchronized (server.store) {
			assertTrue(server.forum.follows.get(me).contains(ahua));
		}
		Thread.sleep(600); // ClickUtil drops a second tap within 500 ms
		follow.performClick();
		waitUntil(() -> "+ 关注".equals(follow.getText().toString()));
		synchronized (server.store) {
			assertFalse(server.forum.follows.get(me).contains(ahua));
		}
	}
}
