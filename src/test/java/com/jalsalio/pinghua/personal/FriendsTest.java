/*
 * Tests following between users on Friend_Main and Friend_New against server.forum.follows, which
 * maps a user id to the set of ids that user follows. id and follows read the store under its
 * lock. Tests seed the map directly, drive a row's more-button dialog, and then check that the map
 * changed. Friend_Main given the extra friend=false lists fans instead of followed users.
 */
package com.jalsalio.pinghua.personal;

import static com.jalsalio.pinghua.newpersonal.PersonalCentreTest.find;
import static com.jalsalio.pinghua.newpersonal.PersonalCentreTest.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;
import com.jalsalio.pinghua.forum.Forum_Main;

/**
 * The friends (users one follows) and fans lists, finding and adding a friend, a friend's
 * topics.
 */
public class FriendsTest extends ServerTestBase {

	/**
	 * Looks up a seeded user's numeric id under the store lock.
	 */
	private int id(String userName) {
		synchronized (server.store) {
			return server.store.userByName(userName).getIntValue("id");
		}
	}

	private boolean follows(int from, int to) {
		synchronized (server.store) {
			// getOrDefault gives an empty set for a user with no entry, so the answer is false
			// rather than a NullPointerException.
			return server.forum.follows.getOrDefault(from, new HashSet<Integer>()).contains(to);
		}
	}

	@Test
	public void friendsFansAndAFriendsTopics() throws Exception {
		int me = loginAs("me", "STUDENT").getIntValue("id");
		synchronized (server.store) {
			// me follows two seeded users and the second follows me back, so that user appears in
			// both the fans and the friends list.
			server.forum.follows.put(me, new HashSet<Integer>(List.of(id("xiaoyu"), id("ahua"))));
			server.forum.follows.put(id("ahua"), new HashSet<Integer>(List.of(me)));
		}
		// friend=false selects the fans list.
		Friend_Main fans = Robolectric.buildActivity(Friend_Main.class, new Intent().putExtra("friend", false)).setup().get();
		waitUntil(() -> find(fans.findViewById(R.id.lv), "阿华") != null);

		Friend_Main f = Robolectric.buildActivity(Friend_Main.class).setup().get();
		ListView lv = (ListView) f.findViewById(R.id.lv);
		waitUntil(() -> find(lv, "小雨") != null && find(lv, "阿华") != null);
		near(find(lv, "阿华"), R.id.ib_more).performClick();
		// Item 0 of the row's dialog removes the follow; the store map is checked afterwards.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(follows(me, id("ahua")));

		// a friend's topics
		lv.performItemClick(null, 1, 1);
		Intent open = shadowOf(f).getNextStartedActivity();
		assertEquals("小雨的评画", open.getStringExtra("title"));
		Forum_Main topics = Robolectric.buildActivity(Forum_Main.class, open).setup().get();
		// The wait targets a topic that user posted in the seed data.
		waitUntil(() -> find(topics.findViewById(R.id.lv), "第一次画石膏头像，明暗总是画不准，请大家指点。") != null);
	}

	@Test
	public void findAndAddAFriend() throws Exception {
		int me = loginAs("me", "STUDENT").getIntValue("id");
		Friend_Main f = Robolectric.buildActivity(Friend_Main.class).setup().get();
		f.findViewById(R.id.tv_query).performClick();
		Friend_New n = Robolectric.buildActivity(Friend_New.class, shadowOf(f).getNextStartedActivityForResult().intent).setup().get();
		EditText et = (EditText) n.findViewById(R.id.et);
		ListView lv = (ListView) n.findViewById(R.id.lv);
		et.setText("阿华");
		// IME_ACTION_SEARCH runs the search as the keyboard's search key would.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(() -> find(lv, "阿华") != null);
		near(find(lv, "阿华"), R.id.ib_more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// Item 0 adds the follow; the store map confirms it.
		assertTrue(follows(me, id("ahua")));

		// oneself can't be added
		et.setText("me");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The wait also needs the earlier result gone, so the row found belongs to the new search.
		waitUntil(() -> find(lv, "me") != null && find(lv, "阿华") == null);
		near(find(lv, "me"), R.id.ib_more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Adding oneself ends in the failure toast.
		waitUntil(() -> "操作失败！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
