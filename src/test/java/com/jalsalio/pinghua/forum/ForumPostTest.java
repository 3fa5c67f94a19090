/*
 * Drives topic posting through Forum_New against the test server. addPicture and pick act out the
 * picture dialog and a gallery pick that returns a temp file, and the topic checks read the
 * server's forum list under the store lock. The free test also watches the feed gain the new
 * topic. The paid test walks the expert picker, its college filter and one expert's page, then
 * checks what is sent to Pay_New. The last tests check the input checks made before posting and an
 * unknown expert.
 */
package com.jalsalio.pinghua.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;
import com.jalsalio.pinghua.forum.activity.Forum_Main_Teacher;
import com.jalsalio.pinghua.personal.Pay_New;
import com.jalsalio.pinghua.widget.AutoListView;

/**
 * Post a critique topic with pictures from the release menu's 大众评画 (free) and 专家评画
 * (paid, with an expert chosen in Teacher_Main); a free one shows in the feed.
 */
public class ForumPostTest extends ServerTestBase {

	/**
	 * Base64 picture bytes that pick writes into the file it returns from the gallery.
	 */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mM4sSCFJMQwqmFUw/DVAADwUMwQ2EHL1AAAAABJRU5ErkJggg==";

	/** Adds a picture with the grid's first cell */
	static void addPicture(Activity a, AdapterView<?> gv) throws Exception {
		// Position 0 is the add tile even when pictures are already in the grid, so each call adds
		// one more picture.
		gv.performItemClick(null, 0, 0);
		pick(a);
	}

	/** 从相册选择 in the open dialog; the picker answers with a picture file */
	static void pick(Activity a) throws Exception {
		// The app answers this item by starting a picker for a result, which is caught on the next
		// line.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		File f = File.createTempFile("pic", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		Files.write(f.toPath(), Base64.getDecoder().decode(PNG));
		// receiveResult delivers RESULT_OK with the file's Uri to the activity, as if the picker
		// had returned it.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	/** The topics the user has posted */
	private int topicsOf(int userId) {
		synchronized (server.store) {
			// Counting by userId lets postNeedsTextAndPicture show that the rejected attempts
			// created no topic.
			return (int) server.forum.topics.stream().filter(t -> t.getIntValue("userId") == userId).count();
		}
	}

	private JSONObject lastTopic() {
		synchronized (server.store) {
			// The newest topic is taken to be the last one in the server's list.
			return server.forum.topics.get(server.forum.topics.size() - 1);
		}
	}

	@Test
	public void freePostWithTypeAndPicture() throws Exception {
		loginAs("poster", "STUDENT");
		Forum_Main_Teacher feed = Robolectric.buildActivity(Forum_Main_Teacher.class).setup().get();
		// The feed starts with the 3 seeded topics; the check further down expects 4.
		waitUntil(() -> ForumFeedTest.rows(feed.findViewById(R.id.rcv)).size() == 3);
		Forum_New a = Robolectric.buildActivity(Forum_New.class, new Intent().putExtra("isPay", false)).setup().get();
		a.findViewById(R.id.ll_type).performClick();
		Intent typeIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		Select_Forum_Type types = Robolectric.buildActivity(Select_Forum_Type.class, typeIntent).setup().get();
		ListView lv = (ListView) types.findViewById(R.id.lv);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 8);
		// Row 3 of the 8 types is 国画, which reaches the server as topicTypeId 4.
		lv.performItemClick(null, 3, 3);
		// The type page's result is handed back to Forum_New by hand, as the app would get it on
		// return.
		shadowOf(a).receiveResult(typeIntent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals("国画", ((TextView) a.findViewById(R.id.tv_type)).getText().toString());

		((EditText) a.findViewById(R.id.newThreadMessage)).setText("我的第一幅国画，请多指教");
		addPicture(a, (AdapterView<?>) a.findViewById(R.id.gv));
		a.findViewById(R.id.ib_submit).performClick();
		waitUntil(a::isFinishing);
		JSONObject t = lastTopic();
		assertEquals("我的第一幅国画，请多指教", t.getString("contents"));
		assertEquals(4, t.getIntValue("topicTypeId"));
		assertEquals(1, t.getJSONArray("imagePath").size());
		// The topic's path names a file the upload stored on the server.
		assertTrue(server.store.files.containsKey(t.getJSONArray("imagePath").getString(0)));
		// the feed shows it first
		waitUntil(() -> ForumFeedTest.rows(feed.findViewById(R.id.rcv)).size() == 4);
		// The open feed picks up the new topic without the test refreshing it.
		assertEquals("我的第一幅国画，请多指教", ForumFeedTest.text(ForumFeedTest.rows(feed.findViewById(R.id.rcv)).get(0), R.id.forumDisplayContent));
	}

	@Test
	public void paidPostChoosesExpertThenPays() throws Exception {
		loginAs("payer", "STUDENT");
		Forum_New a = Robolectric.buildActivity(Forum_New.class, new Intent().putExtra("isPay", true)).setup().get();
		a.findViewById(R.id.ll_more).performClick();
		Intent teachers = shadowOf(a).getNextStartedActivityForResult().intent;
		Teacher_Main tm = Robolectric.buildActivity(Teacher_Main.class, teachers).setup().get();
		AutoListView lv = (AutoListView) tm.findViewById(R.id.lv);
		// Counts are written as data rows + 2; the same + 2 recurs for the colleges and for the
		// filtered list below.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2 + 2); // the two signed experts

		// 院校: 中国美术学院
		tm.findViewById(R.id.ll_school).performClick();
		Intent pickCollege = shadowOf(tm).getNextStartedActivityForResult().intent;
		College_Main colleges = Robolectric.buildActivity(College_Main.class, pickCollege).setup().get();
		AutoListView clv = (AutoListView) colleges.findViewById(R.id.lv);
		waitUntil(() -> clv.getAdapter() != null && clv.getAdapter().getCount() == 4 + 2);
		clv.performItemClick(null, 2, 2);
		// Handing back the chosen college filters the expert list down to 1 expert.
		shadowOf(tm).receiveResult(pickCollege, shadowOf(colleges).getResultCode(), shadowOf(colleges).getResultIntent());
		waitUntil(() -> lv.getAdapter().getCount() == 1 + 2);

		// the expert's page
		lv.performItemClick(null, 1, 1);
		Teacher_Detail detail = Robolectric.buildActivity(Teacher_Detail.class, shadowOf(tm).getNextStartedActivityForResult().intent).setup().get();
		TextView sex = (TextView) detail.findViewById(R.id.tv_sex);
		// Waits for the sex field, which fills once the expert's details have loaded.
		waitUntil(() -> sex.getText().length() > 0);
		assertEquals("李静", ((TextView) detail.findViewById(R.id.tv_username)).getText().toString());
		assertEquals("女", sex.getText().toString());

		// getView builds the row for position 1 afresh and taps its state button; this selects
		// that expert before bt confirms, as tv_teacher then shows.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.ib_state).performClick();
		tm.findViewById(R.id.bt).performClick();
		shadowOf(a).receiveResult(teachers, shadowOf(tm).getResultCode(), shadowOf(tm).getResultIntent());
		assertEquals("李静", ((TextView) a.findViewById(R.id.tv_teacher)).getText().toString());

		((EditText) a.findViewById(R.id.newThreadMessage)).setText("请专家看看这幅水彩");
		addPicture(a, (AdapterView<?>) a.findViewById(R.id.gv));
		addPicture(a, (AdapterView<?>) a.findViewById(R.id.gv));
		a.findViewById(R.id.ib_submit).performClick();
		// With an expert chosen, submitting opens a 生成订单 dialog instead of finishing; its positive
		// button leads on to payment.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "生成订单".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the work queued by the click starts Pay_New.
		shadowOf(Looper.getMainLooper()).idle();
		Intent pay = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Pay_New.class.getName(), pay.getComponent().getClassName());
		// The topic already exists on the server before payment, and Pay_New receives its id.
		assertEquals(lastTopic().getIntValue("id"), pay.getIntExtra("topicId", 0));
		// Quantity 2 matches the two pictures added.
		assertEquals(2, pay.getIntExtra("Quantity", 0));
		synchronized (server.store) {
			// The expert sent is the server user lijing, the same one shown as 李静.
			assertEquals(server.store.userByName("lijing").getIntValue("id"), pay.getIntExtra("expertId", 0));
		}
	}

	@Test
	public void longPressOnAddTileKeepsItAndAllPicturesPost() throws Exception {
		loginAs("keeper", "STUDENT");
		Forum_New a = Robolectric.buildActivity(Forum_New.class, new Intent().putExtra("isPay", false)).setup().get();
		AdapterView<?> gv = (AdapterView<?>) a.findViewById(R.id.gv);
		((EditText) a.findViewById(R.id.newThreadMessage)).setText("两幅素描，请多指教");
		addPicture(a, gv);
		addPicture(a, gv);
		// the add tile is no picture: no 是否删除此图片？
		gv.getOnItemLongClickListener().onItemLongClick(gv, null, 0, 0);
		// A dialog opened by the long press would be the latest one and would be showing.
		assertFalse("delete dialog on the add tile", ShadowAlertDialog.getLatestAlertDialog().isShowing());
		a.findViewById(R.id.ib_submit).performClick();
		waitUntil(a::isFinishing);
		// Both pictures are still posted.
		assertEquals(2, lastTopic().getJSONArray("imagePath").size());
	}

	@Test
	public void unknownExpertShowsErrorToast() throws Exception {
		loginAs("curious", "STUDENT");
		// No user with id 99999 is set up here, so the page ends on the generic error toast.
		Teacher_Detail detail = Robolectric.buildActivity(Teacher_Detail.class, new Intent().putExtra("userId", 99999)).setup().get();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(detail.getString(R.string.unknowen_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void postNeedsTextAndPicture() throws Exception {
		JSONObject me = loginAs("hasty", "STUDENT");
		Forum_New a = Robolectric.buildActivity(Forum_New.class, new Intent().putExtra("isPay", false)).setup().get();
		EditText et = (EditText) a.findViewById(R.id.newThreadMessage);
		a.findViewById(R.id.ib_submit).performClick();
		// Each click is checked in turn: empty text, then text under the minimum length, then text
		// with no picture.
		assertEquals(a.getString(R.string.contentempty), ShadowToast.getTextOfLatestToast());
		et.setText("太短");
		a.findViewById(R.id.ib_submit).performClick();
		// "太短" has 2 characters, under the 6 named in the message. The next text has 9, so it
		// passes the length check and fails on the picture check.
		assertEquals(a.getString(R.string.replyless) + "6" + a.getString(R.string.character), ShadowToast.getTextOfLatestToast());
		et.setText("没有图片的作品说明");
		a.findViewById(R.id.ib_submit).performClick();
		assertEquals("请选择评画图片！", ShadowToast.getTextOfLatestToast());
		// None of the three clicks created a topic or started a page.
		assertEquals(0, topicsOf(me.getIntValue("id")));
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
