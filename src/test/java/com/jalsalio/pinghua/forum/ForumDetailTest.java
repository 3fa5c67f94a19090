/*
 * Drives the forum detail screens against the local server. Free topics are tested with text and
 * voice replies, playback, praise and share, and a reply that is too short or sent while logged
 * out. Paid topics are tested with an expert's lock cycle, scoring with voice advice, a student
 * reading a score, and a second expert refused on a held topic. Each test opens a screen with the
 * topic JSON the way a list would. It then waits for the app's background calls through waitUntil
 * and checks both the views and the server's records under the store lock.
 */
package com.jalsalio.pinghua.forum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.server.Req;
import com.jalsalio.pinghua.widget.AudioRecordButton;
import com.jalsalio.pinghua.widget.AutoListView;

/**
 * Read a free topic, reply with text and voice, play a voice reply, praise and share;
 * read a paid topic with the expert's score, lock and unlock it; an expert scores a
 * topic with text and voice advice in Expert_Reply.
 */
public class ForumDetailTest extends ServerTestBase {

	/**
	 * Finds the first server topic whose contents start with the given prefix; get() throws when
	 * none matches. The store lock is held because the server's threads change these lists.
	 */
	private JSONObject topic(String contents) {
		synchronized (server.store) {
			return server.forum.topics.stream().filter(t -> t.getString("contents").startsWith(contents)).findFirst().get();
		}
	}

	/** The topic as a list hands it to its detail screen */
	private Intent open(JSONObject t) {
		synchronized (server.store) {
			// Renders the topic as the server's list view would for user id 0, so the screen gets
			// the same extra that a list tap passes.
			return new Intent().putExtra("topic", server.forum.view(t, 0).toJSONString());
		}
	}

	/** Holds the record button, the microphone gives the bytes, lets go after 1.5 s */
	static void record(View button, byte[] voice) throws Exception {
		// The long click starts a recording. The recording file's path is read from the button,
		// and the given bytes are written there in place of microphone audio.
		button.performLongClick();
		Field f = AudioRecordButton.class.getDeclaredField("mFilePath");
		f.setAccessible(true);
		Files.write(new File((String) f.get(button)).toPath(), voice);
		SystemClock.sleep(1500);
		// The release is stamped with the uptime after the wait, so the button sees a 1.5 s hold.
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The topic and its reply rows */
	private static int rows(AutoListView lv) {
		// Unwraps the list's header and footer wrapper, so the count covers only the topic and
		// reply rows; it returns -1 before any adapter is set.
		return lv.getAdapter() == null ? -1 : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void freeTopicRepliesPlaysPraisesAndShares() throws Exception {
		JSONObject me = loginAs("reader", "STUDENT");
		JSONObject t = topic("第一次画石膏头像");
		Forum_Detail a = Robolectric.buildActivity(Forum_Detail.class, open(t)).setup().get();
		AutoListView lv = (AutoListView) a.findViewById(R.id.lv);
		// The topic plus its one seeded reply gives 2 rows.
		waitUntil(() -> rows(lv) == 2); // the topic and its reply

		// text
		a.findViewById(R.id.ib_select).performClick();
		((EditText) a.findViewById(R.id.showThreadReplyText)).setText("线条很有力量，继续加油");
		a.findViewById(R.id.ib_send).performClick();
		// The text reply makes 3 rows. Note that positions in lv's own adapter are one higher,
		// because row 0 is the refresh header.
		waitUntil(() -> rows(lv) == 3);
		// voice
		a.findViewById(R.id.ib_select).performClick();
		byte[] voice = "amr voice".getBytes(StandardCharsets.UTF_8);
		record(a.findViewById(R.id.recordButton10), voice);
		waitUntil(() -> rows(lv) == 4);
		// Position 4 is the new voice reply: 0 is the header, 1 the topic, 2 the seeded reply, 3
		// the text reply.
		JSONObject reply = (JSONObject) lv.getAdapter().getItem(4);
		assertEquals(me.getIntValue("id"), reply.getIntValue("userId"));
		synchronized (server.store) {
			// Index 1 of the topic's replys is the text reply, after the seeded one at index 0.
			assertEquals("线条很有力量，继续加油", t.getJSONArray("replys").getJSONObject(1).getString("contents"));
			// The server kept the uploaded bytes under the voicePath that the reply row carries.
			assertArrayEquals(voice, server.store.files.get(reply.getString("voicePath")));
		}

		// play it
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HttpUtil.getInstance().getImageUrl(reply.getString("voicePath"))),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A fresh row view is built and passed to performItemClick, so the click handler changes
		// the images on this same row.
		View row = lv.getAdapter().getView(4, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.recorder_length).getVisibility());
		lv.performItemClick(row, 4, 4);
		assertEquals(View.VISIBLE, row.findViewById(R.id.id_recorder_image).getVisibility());
		// Robolectric's media player gets a 1000 ms duration with no prepare delay, so idling 2 s
		// lets playback finish and the second image appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, row.findViewById(R.id.id_recorder_image2).getVisibility());

		// praise from the topic's header
		TextView praise = (TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_praisecount);
		ForumFeedTest.tap(praise);
		waitUntil(() -> ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_praisecount)).getText().toString().equals("1"));
		synchronized (server.store) {
			assertTrue(t.getJSONArray("praiseUserIdList").contains(me.getIntValue("id")));
		}

		// share to the system's share sheet
		a.findViewById(R.id.ib_share).performClick();
		// The share popup is the newest window, so it is the last root name.
		String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
		android.widget.AdapterView<?> gv = (android.widget.AdapterView<?>) WindowManagerGlobal.getInstance()
				.getRootView(roots[roots.length - 1]).findViewById(R.id.gv);
		gv.performItemClick(null, 5, 5);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text links to this topic's detail page by its id.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("topicDetail/" + t.getIntValue("id")));
	}

	@Test
	public void replyNeedsSixCharactersAndLogin() throws Exception {
		JSONObject t = topic("第一次画石膏头像");
		Forum_Detail a = Robolectric.buildActivity(Forum_Detail.class, open(t)).setup().get();
		waitUntil(() -> rows((AutoListView) a.findViewById(R.id.lv)) == 2);
		a.findViewById(R.id.ib_select).performClick();
		// While logged out, opening the reply bar sends the user to the login page.
		assertEquals("com.jalsalio.pinghua.personal.LoginPage", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		loginAs("brief", "STUDENT");
		a.findViewById(R.id.ib_select).performClick();
		EditText et = (EditText) a.findViewById(R.id.showThreadReplyText);
		a.findViewById(R.id.ib_send).performClick();
		assertEquals(a.getString(R.string.noempty), ShadowToast.getTextOfLatestToast());
		et.setText("不错");
		a.findViewById(R.id.ib_send).performClick();
		// Two characters is below the six-character minimum, so the toast reads the minimum-length
		// message with 6 in it.
		assertEquals(a.getString(R.string.replyless) + 6 + a.getString(R.string.character), ShadowToast.getTextOfLatestToast());
		synchronized (server.store) {
			// Neither refused send reached the server; only the seeded reply remains.
			assertEquals(1, t.getJSONArray("replys").size());
		}
	}

	@Test
	public void expertLocksAndScoresWithVoice() throws Exception {
		JSONObject expert = loginAs("judge", "EXPERT");
		JSONObject t = topic("水彩风景");
		Forum_Detail_Pay p = Robolectric.buildActivity(Forum_Detail_Pay.class, open(t)).setup().get();
		AutoListView lv = (AutoListView) p.findViewById(R.id.lv);
		// The paid topic has no expert reply yet, so only the topic row shows.
		waitUntil(() -> rows(lv) == 1); // no expert has answered yet
		// lock, give back, lock again
		for (boolean lock : new boolean[] { true, false, true }) {
			ForumFeedTest.tap(lv.getAdapter().getView(1, null, lv).findViewById(R.id.ib_lock));
			if (lock)
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitUntil(() -> p.findViewById(R.id.bt_expert_reply).getVisibility() == (lock ? View.VISIBLE : View.GONE));
			synchronized (server.store) {
				// lockUserId holds the locking expert's id and is 0 once the topic is given back.
				assertEquals(lock ? expert.getIntValue("id") : 0, t.getIntValue("lockUserId"));
			}
		}

		// 专家打分
		p.findViewById(R.id.bt_expert_reply).performClick();
		// The scoring screen is started for a result, so its intent is reused to build it and
		// later to return the result.
		Intent scoring = shadowOf(p).getNextStartedActivityForResult().intent;
		Expert_Reply e = Robolectric.buildActivity(Expert_Reply.class, scoring).setup().get();
		assertEquals("阿华", ((TextView) e.findViewById(R.id.tv_student_name)).getText().toString());
		e.findViewById(R.id.rl_edit_score).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("90");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("90", ((TextView) e.findViewById(R.id.tv_score)).getText().toString());
		((EditText) e.findViewById(R.id.replyText1)).setText("构图饱满，主体突出");
		((EditText) e.findViewById(R.id.replyText2)).setText("房屋的透视再准确些");
		((EditText) e.findViewById(R.id.replyText3)).setText("天空的颜色干净透明");
		e.findViewById(R.id.ib_select4).performClick();
		byte[] voice = "modification".getBytes(StandardCharsets.UTF_8);
		record(e.findViewById(R.id.recordButton4), voice);
		// The submit button sits in the title bar, so it is looked up inside rl_title.
		e.findViewById(R.id.rl_title).findViewById(R.id.bt_expert_give_score).performClick();
		waitUntil(e::isFinishing);
		assertEquals("专家评画打分成功.", ShadowToast.getTextOfLatestToast());

		// the topic now shows the score and the advice
		shadowOf(p).receiveResult(scoring, 0, null);
		waitUntil(() -> rows(lv) == 2);
		View score = lv.getAdapter().getView(2, null, lv);
		assertEquals("90", ((TextView) score.findViewById(R.id.tv_score)).getText().toString());
		assertEquals("构图饱满，主体突出", ((TextView) score.findViewById(R.id.reply_words_shape)).getText().toString());
		assertEquals(View.VISIBLE, score.findViewById(R.id.recorder_length_modify).getVisibility());
		synchronized (server.store) {
			JSONObject reply = t.getJSONArray("replys").getJSONObject(0);
			// The advice voice is stored under the reply's modificationVoice path.
			assertArrayEquals(voice, server.store.files.get(reply.getString("modificationVoice")));
		}
	}

	@Test
	public void studentReadsScoreAndExpertsCannotTakeAHeldTopic() throws Exception {
		loginAs("student", "STUDENT");
		Forum_Detail_Pay p = Robolectric.buildActivity(Forum_Detail_Pay.class, open(topic("色彩静物"))).setup().get();
		AutoListView lv = (AutoListView) p.findViewById(R.id.lv);
		// The seeded paid topic already has its expert's score row.
		waitUntil(() -> rows(lv) == 2);
		View score = lv.getAdapter().getView(2, null, lv);
		assertEquals("82", ((TextView) score.findViewById(R.id.tv_score)).getText().toString());
		assertEquals("王明", ((TextView) score.findViewById(R.id.showthreadUsername)).getText().toString());
		assertEquals("加强前后空间，桌面投影加深。", ((TextView) score.findViewById(R.id.reply_words_modify)).getText().toString());
		// A student gets no lock button on the topic row.
		assertEquals(View.GONE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.ib_lock).getVisibility());

		// another expert holds 水彩风景: this one, opening it from his list, gets no lock nor 我要评,
		// and the server refuses his score
		JSONObject t = topic("水彩风景");
		int rival = loginAs("rival", "EXPERT").getIntValue("id");
		Intent held;
		synchronized (server.store) {
			t.put("lockUserId", server.store.userByName("wangming").getIntValue("id"));
			t.put("lockTime", System.currentTimeMillis());
			// The topic is held by another expert, with a current lockTime, and is rendered as
			// this rival's list would show it.
			held = new Intent().putExtra("topic", server.forum.view(t, rival).toJSONString());
		}
		Forum_Detail_Pay q = Robolectric.buildActivity(Forum_Detail_Pay.class, held).setup().get();
		AutoListView qlv = (AutoListView) q.findViewById(R.id.lv);
		waitUntil(() -> rows(qlv) == 1);
		assertEquals(View.GONE, qlv.getAdapter().getView(1, null, qlv).findViewById(R.id.ib_lock).getVisibility());
		assertEquals(View.GONE, q.findViewById(R.id.bt_expert_reply).getVisibility());

		Function<Req, JSONObject> scoring = route("forumService/submit_reply");
		AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
		// Wraps the server's own scoring handler, so the test can read the answer the app received
		// while the server still decides.
		server.on("forumService/submit_reply", r -> { answer.set(scoring.apply(r)); return answer.get(); });
		Expert_Reply e = Robolectric.buildActivity(Expert_Reply.class, new Intent().putExtra("topicId", t.getIntValue("id"))).setup().get();
		for (int id : new int[] { R.id.replyText1, R.id.replyText2, R.id.replyText3, R.id.replyText4 })
			((EditText) e.findViewById(id)).setText("构图饱满，主体突出");
		e.findViewById(R.id.rl_title).findViewById(R.id.bt_expert_give_score).performClick();
		waitUntil(() -> answer.get() != null);
		// The server refuses a score on a topic held by someone else, and the screen stays open.
		assertEquals("error_code_opration_faild", answer.get().getString("code"));
		assertFalse(e.isFinishing());
		synchronized (server.store) {
			assertEquals(0, t.getJSONArray("replys").size());
		}
	}
}
