/*
 * Runs the live player screens in Robolectric against the test server and the chat client's test
 * hooks. enterFromList opens the rooms list, taps a room by its shown name and returns whichever
 * screen the app starts, which the tests check: the player, the wait screen, the login page, or
 * the player with a pay code. Each test then builds that screen from the intent and drives it
 * through clicks, simulated chat events and direct changes to server data. Checks on the server
 * side read its audience, follows, balances and rooms under the store's lock, since the app's
 * requests change the same data.
 */
package com.jalsalio.pinghua.live;

import static com.jalsalio.pinghua.live.LiveRoomsTest.tap;
import static com.jalsalio.pinghua.live.LiveRoomsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import cn.jpush.android.api.JPushInterface;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.jalsalio.pinghua.HomeActivity;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;
import com.jalsalio.pinghua.live.activity.ActivityRoomsList;
import com.jalsalio.pinghua.live.activity.NEVideoPlayerActivity;
import com.jalsalio.pinghua.live.activity.WaitAnchor;
import com.jalsalio.pinghua.personal.LoginPage;

/**
 * Enter a live room from the list, watch and chat in the player (audience, messages,
 * members coming and going, sharing, leaving), and follow the anchor from his card.
 */
public class LivePlayerTest extends ServerTestBase {

	/** Taps the room in the 直播 list and answers the screen it opens */
	Intent enterFromList(String room) {
		// The list fills from the server asynchronously, so the tap waits until the room's name is
		// shown anywhere in the window.
		ActivityRoomsList a = Robolectric.buildActivity(ActivityRoomsList.class).setup().get();
		waitUntil(() -> texts(a).contains(room));
		tap(a.getWindow().getDecorView(), room);
		// A one-element array lets the polling lambda keep the intent it took; taking it off the
		// queue returns the first screen started after the tap.
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	JSONObject room(String name) {
		synchronized (server.store) {
			// Throws if no room has this name; the returned object is the one in the server's
			// list, so later changes to it are seen by the server.
			return server.live.rooms.stream().filter(r -> r.getString("name").equals(name)).findFirst().get();
		}
	}

	@Test
	public void watchChatAndLeave() throws Exception {
		JSONObject viewer = loginAs("viewer", "STUDENT");
		JSONObject room = room("素描头像写生");
		Intent intent = enterFromList("素描头像写生"); // in the carousel
		assertEquals(NEVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(room.getString("http_pull_url"), intent.getStringExtra("mVideoPath"));
		// Entering from the list already joins the viewer to the room's chat room, before the
		// player is built.
		assertTrue(EMClient.getInstance().chatroomManager().getChatRoom(room.getString("roomid")).getMemberList().contains("" + viewer.getIntValue("id")));

		ActivityController<NEVideoPlayerActivity> c = Robolectric.buildActivity(NEVideoPlayerActivity.class, intent).setup();
		NEVideoPlayerActivity p = c.get();
		RecyclerView audience = (RecyclerView) p.findViewById(R.id.recyclerview_guanzhong);
		// Both playback and the first audience avatar come in asynchronously, so the checks below
		// wait for the two together.
		waitUntil(() -> p.mVideoView.isPlaying() && audience.findViewById(R.id.civ_head_img) != null);
		assertEquals("张伟", ((TextView) p.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.GONE, p.findViewById(R.id.buffering_prompt).getVisibility());
		assertEquals(0, p.findViewById(R.id.transparent).getBackground().getAlpha()); // nothing to pay
		synchronized (server.store) {
			// The server's audience for the room, keyed by crid, holds just this viewer's id after
			// entering.
			assertEquals(List.of(viewer.getIntValue("id")), List.copyOf(server.live.audience.get(room.getString("crid"))));
		}

		// chat: an empty message isn't sent, a message is; another member's message shows
		String roomid = room.getString("roomid");
		ListView chat = (ListView) p.findViewById(R.id.lv_chat_record);
		p.findViewById(R.id.Startchat).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.textMessageEmoticonLayout).getVisibility());
		p.findViewById(R.id.buttonSendMessage).performClick();
		// With the message field empty, send leaves the sent list empty.
		assertTrue(EMClient.getInstance().chatManager().getSentMessages().isEmpty());
		((EditText) p.findViewById(R.id.editTextMessage)).setText("老师好");
		p.findViewById(R.id.buttonSendMessage).performClick();
		EMMessage sent = EMClient.getInstance().chatManager().getSentMessages().get(0);
		assertEquals(roomid, sent.getTo());
		assertEquals("老师好", sent.getBody().getMessage());
		assertEquals("viewer", sent.getStringAttribute("nickName", null));
		EMMessage in = EMMessage.createTxtSendMessage("欢迎大家", roomid);
		in.setAttribute("nickName", "张老师画室");
		EMClient.getInstance().chatManager().simulateMessageReceived(in);
		// Each chat row shows two texts, a name and a message, so two rows give the four texts
		// checked next; own messages are labelled 我 and others by their nickName attribute.
		waitUntil(() -> chat.getCount() == 2);
		assertEquals(List.of("我： ", "老师好", "张老师画室: ", "欢迎大家"), texts(chat));

		// members come and go
		JSONObject friend = addUser("friend");
		EMClient.getInstance().chatroomManager().simulateMemberJoined(roomid, "" + friend.getIntValue("id"));
		waitUntil(() -> chat.getCount() == 3);
		EMClient.getInstance().chatroomManager().simulateMemberExited(roomid, "" + friend.getIntValue("id"));
		waitUntil(() -> chat.getCount() == 4);
		// Rows three and four are texts four to seven: each join and exit adds a row naming the
		// member by nick name, as addUser sets it.
		assertEquals(List.of("小friend ", "进入房间", "小friend ", "离开房间"), texts(chat).subList(4, 8));

		// a message to another conversation stays out of the room's chat; two at once both show
		EMClient.getInstance().chatManager().simulateMessageReceived(EMMessage.createTxtSendMessage("私信", "someone"));
		EMMessage next = EMMessage.createTxtSendMessage("请看这里", roomid);
		next.setAttribute("nickName", "张老师画室");
		EMClient.getInstance().chatManager().simulateMessageReceived(next);
		// The condition already holds, so this only runs waitUntil's own step before the count is
		// read; a count of 5 means the private message added no row and the room message added
		// one.
		waitUntil(() -> true);
		assertEquals(5, chat.getCount());
		assertEquals("请看这里", ((Map<?, ?>) chat.getItemAtPosition(4)).get("user_record"));

		// share the room: the system's share gets the room's link
		shadowOf(p).setCurrentFocus(p.getWindow().getCurrentFocus()); // Robolectric's Activity doesn't follow the window's focus
		p.findViewById(R.id.share_live).performClick();
		// The share panel is a popup window, so its grid is reached through the application's
		// latest popup; the item at position 5 is then clicked.
		GridView share = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv);
		share.performItemClick(null, 5, 5);
		// The started activity carries the actual send intent inside EXTRA_INTENT, as a chooser
		// intent does, and its text must hold the room's cid and crid.
		Intent send = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("cid=" + room.getString("cid") + "&crid=" + room.getString("crid")));

		// leave
		p.findViewById(R.id.exitroom).performClick();
		assertTrue(p.isFinishing());
		c.pause().stop().destroy();
		// Once destroyed, the player must have unregistered its payment result receiver.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(NEVideoPlayerActivity.WEIXIN_PAY_RESULT_SUCESS)).isEmpty());
		EMClient.getInstance().chatManager().simulateMessageReceived(in); // the room goes on without him
		waitUntil(() -> true);
		// A message after leaving adds no row, so the chat still counts 5.
		assertEquals(5, chat.getAdapter().getCount());
		// Leaving the room on the server happens asynchronously, so the test polls until the
		// audience for the crid is empty and then checks the chat room membership.
		waitUntil(() -> {
			synchronized (server.store) {
				return server.live.audience.get(room.getString("crid")).isEmpty();
			}
		});
		assertFalse(EMClient.getInstance().chatroomManager().getChatRoom(roomid).getMemberList().contains("" + viewer.getIntValue("id")));
	}

	/** A user (not logged in here) with the nick name 小<name> */
	JSONObject addUser(String name) {
		synchronized (server.store) {
			// Added straight to the store, so the user exists on the server but the app holds no
			// login for it.
			return server.store.addUser(name, "secret1", "STUDENT", JSONObject.parseObject("{\"nickName\":\"小" + name + "\"}"));
		}
	}

	@Test
	public void followTheAnchorFromHisCard() throws Exception {
		JSONObject viewer = loginAs("fan", "STUDENT");
		int anchor = room("素描头像写生").getIntValue("creator");
		ActivityController<NEVideoPlayerActivity> c = Robolectric.buildActivity(NEVideoPlayerActivity.class, enterFromList("素描头像写生")).setup();
		NEVideoPlayerActivity p = c.get();
		p.findViewById(R.id.civ_head_img).performClick();
		// The anchor's card is built after a server request, so the test waits for its follow
		// button before reading the dialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_follow) != null);
		AlertDialog card = ShadowAlertDialog.getLatestAlertDialog();
		TextView follow = (TextView) card.findViewById(R.id.bt_follow);
		assertEquals("张伟", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("0", ((TextView) card.findViewById(R.id.tv_fans_number)).getText().toString());
		follow.performClick();
		waitUntil(() -> follow.getText().toString().equals("取消关注"));
		synchronized (server.store) {
			// Follows are kept per user as a set of followed ids; the first tap adds the anchor,
			// the second removes him, and each waits for the button label to change.
			assertTrue(server.forum.follows.get(viewer.getIntValue("id")).contains(anchor));
		}
		follow.performClick();
		waitUntil(() -> follow.getText().toString().equals("关注Ta"));
		synchronized (server.store) {
			assertFalse(server.forum.follows.get(viewer.getIntValue("id")).contains(anchor));
		}
		card.findViewById(R.id.im_close).performClick();
		assertFalse(card.isShowing());
		// back: the player closes once
		p.findViewById(R.id.player_exit).performClick();
		assertTrue(p.isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void payForAPaidRoomWithTheBalance() throws Exception {
		JSONObject viewer = loginAs("payer", "STUDENT");
		int id = viewer.getIntValue("id");
		synchronized (server.store) {
			server.store.user(id).put("balance", new BigDecimal("20"));
		}
		String crid = room("街头速写").getString("crid");
		Intent intent = enterFromList("街头速写");
		// A paid room that this viewer has not paid for comes back from the list with this code in
		// the intent.
		assertEquals("error_live_channel_not_charged", intent.getStringExtra("code"));
		NEVideoPlayerActivity p = Robolectric.buildActivity(NEVideoPlayerActivity.class, intent).setup().get();
		// An alpha of 200 on the overlay means the room is covered until payment, against 0 for a
		// free room.
		assertEquals(200, p.findViewById(R.id.transparent).getBackground().getAlpha());
		AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
		TextView due = (TextView) pay.findViewById(R.id.tv_thirdPartyMoney);
		// The balance of 20 covers the room fee of 5.0, so the amount due reads 0.0 once the
		// dialog has loaded.
		waitUntil(() -> due.getText().toString().equals("应付金额：0.0"));
		assertEquals("房间收费：5.0", ((TextView) pay.findViewById(R.id.tv_realMoney)).getText().toString());
		synchronized (server.store) {
			// Until payment the viewer is not in the room's audience, whether the audience has no
			// entry yet or an empty one.
			assertTrue(server.live.audience.get(crid) == null || server.live.audience.get(crid).isEmpty());
		}
		pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> p.findViewById(R.id.transparent).getBackground().getAlpha() == 0);
		synchronized (server.store) {
			assertTrue(server.live.audience.get(crid).contains(id));
			// Paying adds the viewer to the audience and takes the fee from the balance: 20 minus
			// 5 leaves 15, compared by value so scale does not matter.
			assertEquals(0, new BigDecimal("15").compareTo(server.store.user(id).getBigDecimal("balance")));
		}
		// paid once: the room lets him in from now on
		assertEquals("", enterFromList("街头速写").getStringExtra("code"));
	}

	@Test
	public void loggedOutOrOffAir() throws Exception {
		// With nobody logged in, tapping a room leads to the login page instead.
		assertEquals(LoginPage.class.getName(), enterFromList("色彩静物").getComponent().getClassName());

		loginAs("waiter", "STUDENT");
		JSONObject room = room("色彩静物");
		Intent intent = enterFromList("色彩静物");
		assertEquals(WaitAnchor.class.getName(), intent.getComponent().getClassName());
		WaitAnchor w = Robolectric.buildActivity(WaitAnchor.class, intent).setup().get();
		EMMessage in = EMMessage.createTxtSendMessage("今晚八点开播", room.getString("roomid"));
		in.setAttribute("nickName", "张老师画室");
		EMClient.getInstance().chatManager().simulateMessageReceived(in);
		// The wait screen shows chat room messages as they arrive, so the anchor's notice appears
		// in it.
		waitUntil(() -> texts(w).contains("今晚八点开播"));
	}

	@Test
	public void openARoomFromAPushOrALink() throws Exception {
		JSONObject room = room("水彩风景示范");
		// a push while logged out: the login page, then the room
		Intent push = new Intent().putExtra(JPushInterface.EXTRA_EXTRA,
				"{\"cid\":\"" + room.getString("cid") + "\",\"crid\":\"" + room.getString("crid") + "\"}");
		// The push's extras are JSON holding the room's cid and crid, which HomeActivity reads on
		// start.
		HomeActivity h = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
		ShadowActivity.IntentForResult[] login = new ShadowActivity.IntentForResult[1];
		waitUntil(() -> (login[0] = shadowOf(h).getNextStartedActivityForResult()) != null);
		assertEquals(LoginPage.class.getName(), login[0].intent.getComponent().getClassName());
		loginAs("pushed", "STUDENT");
		// Logging in and then returning RESULT_OK lets HomeActivity go on and start the player for
		// the pushed room.
		shadowOf(h).receiveResult(login[0].intent, Activity.RESULT_OK, null);
		waitUntil(() -> (login[0] = shadowOf(h).getNextStartedActivityForResult()) != null);
		assertEquals(NEVideoPlayerActivity.class.getName(), login[0].intent.getComponent().getClassName());
		assertEquals(room.getString("roomid"), login[0].intent.getStringExtra("roomid"));

		// a link to a room off air
		JSONObject off = room("写意山水");
		HomeActivity link = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("Flag", 1)
				.putExtra("cid", off.getString("cid")).putExtra("crid", off.getString("crid"))).setup().get();
		// With Flag 1 and a cid and crid, HomeActivity finishes after checking the room; an
		// off-air room gets a toast and the rooms list.
		waitUntil(link::isFinishing);
		assertEquals("主播不在线", ShadowToast.getTextOfLatestToast());
		assertEquals(ActivityRoomsList.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());

		// a link to a room since closed: the list
		synchronized (server.store) {
			// The room is removed from the server's list, so the next link names a room the server
			// no longer has.
			server.live.rooms.remove(off);
		}
		HomeActivity gone = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("Flag", 1)
				.putExtra("cid", off.getString("cid")).putExtra("crid", off.getString("crid"))).setup().get();
		waitUntil(gone::isFinishing);
		assertEquals(ActivityRoomsList.class.getName(), shadowOf(gone).getNextStartedActivity().getComponent().getClassName());
	}
}
