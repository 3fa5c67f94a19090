/*
 * Drives the event screens under Robolectric against the test server held by the base class.
 * Entries and users are put on the server through HttpUtil or straight into server.store, and
 * every read or write of the store or forum is done inside synchronized (server.store). Each test
 * then builds an activity from an Intent carrying the event id, waits for its ListView to fill,
 * and clicks rows, praise counts, search or submit. Picker and form screens are chained by
 * building the started activity from the peeked Intent and handing its result back with
 * receiveResult, so the caller sees the outcome as it would on return.
 */
package com.jalsalio.pinghua.news;

import static com.jalsalio.pinghua.newpersonal.PersonalCentreTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;
import com.jalsalio.pinghua.forum.Forum_Detail_Pay;
import com.jalsalio.pinghua.forum.Select_Forum_Type;
import com.jalsalio.pinghua.net.HttpCallable;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.widget.AutoListView;

/**
 * An event's entries with praise, submitting an artwork to an
 * event, the event rankings, and the school pick and search.
 */
public class EventTest extends ServerTestBase {

	/** Submits an entry to the event as the user (the server's own submitTopic); answers its id */
	private int submit(int userId, int eventId, String contents) {
		// sectionId is fixed at 1 and only eventId varies, so the tests tell events apart by
		// eventId alone; entries for 132 and 133 must not show in each other's lists.
		JSONObject t = new JSONObject();
		t.put("userId", userId);
		t.put("sectionId", 1);
		t.put("eventId", eventId);
		t.put("contents", contents);
		t.put("imageData", new String[] { "AAAA" });
		// The reply is parsed and the new topic's id is read from result.id. getIntValue gives 0
		// when id is absent, and a reply without result throws here, so a refused submission fails
		// the test at this step.
		return JSON.parseObject(HttpUtil.getInstance().submitTopic(t.toJSONString())).getJSONObject("result").getIntValue("id");
	}

	/**
	 * Creates a user directly in the store, so a second author can own entries without changing
	 * who the app is logged in as.
	 */
	private int addUser(String name) {
		synchronized (server.store) {
			// The profile JSON is built by concatenation, so name must not contain quote
			// characters; the password and role are the same for every user added here.
			return server.store.addUser(name, "secret1", "STUDENT", JSON.parseObject("{\"nickName\":\"" + name + "\"}")).getIntValue("id");
		}
	}

	private static int rows(ListView lv) {
		// Shares NewsBrowseTest's count, which drops the list's header and footer from the adapter
		// count.
		return NewsBrowseTest.rows(lv);
	}

	private Activity_Main entries(int eventId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Main.class);
		intent.putExtra("eventId", eventId);
		intent.putExtra("title", "我心中的家乡");
		// setup() runs create, start and resume, so the screen has already asked for its entries
		// when this returns.
		return Robolectric.buildActivity(Activity_Main.class, intent).setup().get();
	}

	private int praiseCount(int topicId) {
		synchronized (server.store) {
			// Reads the count on the server, independent of what the row shows.
			return server.forum.topic(topicId).getIntValue("praiseCount");
		}
	}

	/** The praise count of the list's row at this position (0 is the list's header) */
	private static TextView praiseOfRow(ListView lv, int position) {
		// getChildAt indexes only the visible children, so the adapter position is shifted by the
		// first visible position before the lookup.
		return (TextView) lv.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(R.id.tv_praisecount);
	}

	@Test
	public void entriesPraiseAndOpen() throws Exception {
		// Three entries are made, two for event 133 by different authors and one for 132, so a
		// count of 2 shows the other event's entry is left out.
		int me = loginAs("xiaoming", "STUDENT").getIntValue("id");
		int first = submit(me, 133, "我画的家乡小河");
		submit(addUser("xiaohong"), 133, "外婆家的石桥");
		submit(me, 132, "别的活动的作品");
		Activity_Main a = entries(133);
		ListView lv = (ListView) a.findViewById(R.id.lv);
		waitUntil(() -> rows(lv) == 2);
		// The first data row, at adapter position 1, is expected to be the logged-in user's first
		// entry, labelled with its id.
		assertEquals("编号：" + first, ((TextView) lv.getChildAt(1 - lv.getFirstVisiblePosition()).findViewById(R.id.tv_id)).getText().toString());

		// The first tap praises and the second withdraws it, so both the row's text and the
		// server's count go 0, 1, 0.
		praiseOfRow(lv, 1).performClick();
		waitUntil(() -> praiseOfRow(lv, 1).getText().toString().equals("1"));
		assertEquals(1, praiseCount(first));
		Thread.sleep(510); // ClickUtil ignores a second tap within 500 ms
		praiseOfRow(lv, 1).performClick();
		waitUntil(() -> praiseOfRow(lv, 1).getText().toString().equals("0"));
		assertEquals(0, praiseCount(first));

		// The whole topic travels as a JSON string in the topic extra, so its id is parsed back
		// out of it.
		lv.performItemClick(null, 1, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Forum_Detail_Pay.class.getName(), open.getComponent().getClassName());
		assertEquals(first, JSON.parseObject(open.getStringExtra("topic")).getIntValue("id"));

		// 按编号搜索
		((SearchView) a.findViewById(R.id.sv)).setQuery(String.valueOf(first), true);
		// A numeric query is taken as an entry id and leaves the one matching row.
		waitUntil(() -> rows(lv) == 1);
		// 输入非数字：不按编号过滤，列出全部
		((SearchView) a.findViewById(R.id.sv)).setQuery("小河", true);
		waitUntil(() -> rows(lv) == 2);
	}

	@Test
	public void praiseNeedsLogin() {
		// No one logs in here, so the entry belongs to a store-added user and the app has no
		// session.
		int entry = submit(addUser("xiaohong"), 133, "外婆家的石桥");
		Activity_Main a = entries(133);
		ListView lv = (ListView) a.findViewById(R.id.lv);
		waitUntil(() -> rows(lv) == 1);
		praiseOfRow(lv, 1).performClick();
		// The tap starts LoginPage instead of sending praise, and the server's count stays 0.
		assertEquals(LoginPage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, praiseCount(entry));
	}

	/** Hands the screen's result back to the activity that started it */
	private static void answer(Activity from, Activity screen) {
		// Pops the next started Intent, so each call consumes one start; the class check guards
		// against answering the wrong screen.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getClass().getName(), started.getComponent().getClassName());
		shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Opens the picker screen the click starts, waits for its list and taps the row */
	private <T extends Activity> void pick(Activity from, int clicked, Class<T> cls, int row) {
		from.findViewById(clicked).performClick();
		// peekNextStartedActivity leaves the Intent queued, so answer() can pop it afterwards and
		// deliver the picker's result to it.
		T picker = Robolectric.buildActivity(cls, shadowOf(from).peekNextStartedActivity()).setup().get();
		ListView lv = (ListView) picker.findViewById(R.id.lv);
		// The adapter must hold more than row items, so the click at that position lands on a
		// loaded row.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > row);
		lv.performItemClick(null, row, 0);
		answer(from, picker);
	}

	/** Activity_New, opened from the entries' button, with name, phone, a type and an area */
	private Activity_New newEntryForm(Activity_Main main) {
		// The form is expected to be started with the same event id, 133, as the entries screen.
		main.findViewById(R.id.bt).performClick();
		Intent intent = shadowOf(main).peekNextStartedActivity();
		assertEquals(133, intent.getIntExtra("eventId", 0));
		Activity_New form = Robolectric.buildActivity(Activity_New.class, intent).setup().get();
		((EditText) form.findViewById(R.id.et_author)).setText("李小明");
		((EditText) form.findViewById(R.id.et_phone)).setText("13800001111");
		// Row 1 is picked in each list; the expected labels are those the form shows for that row.
		pick(form, R.id.ll_type, Select_Forum_Type.class, 1);
		assertEquals("色彩", ((TextView) form.findViewById(R.id.tv_type)).getText().toString());
		pick(form, R.id.ll_area, Select_Area_Type.class, 1);
		assertEquals("城西区", ((TextView) form.findViewById(R.id.area_type)).getText().toString());
		return form;
	}

	@Test
	public void submitArtworkToEvent() throws Exception {
		Activity_Main main = entries(133);
		ListView lv = (ListView) main.findViewById(R.id.lv);
		// The event starts with no entries, so the single row seen after submitting is this one.
		waitUntil(() -> rows(lv) == 0);
		Activity_New form = newEntryForm(main);
		((EditText) form.findViewById(R.id.et_content)).setText("我心中的家乡：小河、石桥和柳树");

		// 从相册选一张图
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "river.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real 40 by 30 JPEG is written and the stream closed before the form is handed the
			// file.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		((GridView) form.findViewById(R.id.gv_cust)).performItemClick(null, 0, 0);
		// Tapping grid cell 0 opens a choice dialog whose item 1 starts an ACTION_GET_CONTENT
		// intent; that intent is answered with the file's Uri.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		form.findViewById(R.id.bt_submit).performClick(); // registers the phone, then submits
		// The form finishes once the submission is done, and its result is then passed to the
		// entries screen.
		waitUntil(form::isFinishing);
		answer(main, form);
		synchronized (server.store) {
			// Submitting creates a server user named by the typed phone; the picked area is stored
			// as areaId 1002, and the stored password is not the phone itself.
			JSONObject b = server.store.userByName("13800001111").getJSONObject("baseUser");
			assertEquals("李小明", b.getString("realName"));
			assertEquals(1002, b.getIntValue("areaId"));
			assertNotEquals("13800001111", server.store.userByName("13800001111").getString("password"));
		}
		waitUntil(() -> rows(lv) == 1);
		JSONObject entry = (JSONObject) lv.getAdapter().getItem(1);
		assertEquals("我心中的家乡：小河、石桥和柳树", entry.getString("contents"));
		// topicTypeId 2 is the type picked as row 1 of the type list.
		assertEquals(2, entry.getIntValue("topicTypeId"));
		assertEquals(1, entry.getJSONArray("imagePath").size());
	}

	@Test
	public void submissionNeedsTextAndPicture() {
		Activity_New form = newEntryForm(entries(133));
		// Validation order: the text is checked first, then the picture, each with its own toast.
		form.findViewById(R.id.bt_submit).performClick();
		assertEquals(form.getString(R.string.contentempty), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_content)).setText("我心中的家乡：小河、石桥和柳树");
		form.findViewById(R.id.bt_submit).performClick();
		assertEquals("请选择评画图片！", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		synchronized (server.store) {
			// Neither refused submission reaches the server: no topic for event 133 exists.
			assertTrue(server.forum.topics.stream().noneMatch(t -> t.getIntValue("eventId") == 133));
		}
	}

	@Test
	public void rankingsByPraiseAndSpending() {
		// Two entries in event 132 and one in 133; the single praise goes to b, so b leads the
		// praise ranking.
		int a = submit(addUser("xiaohong"), 132, "跳水");
		int b = submit(addUser("xiaogang"), 132, "长跑");
		submit(addUser("xiaoli"), 133, "别的活动的作品");
		HttpUtil.getInstance().modifyForumPraise(addUser("fan1"), b, true);
		// b's author pays from his balance a critique of two pictures (2 x 30) on b, as Pay_New does
		int author;
		synchronized (server.store) {
			author = server.forum.topic(b).getIntValue("userId");
			// The balance is set to exactly the order's total, so the order can be paid from it
			// and leaves nothing over.
			server.store.user(author).put("balance", 60);
		}
		// The order carries trade number PH1; the same number is then sent with b's id to unlock b
		// as a paid topic, which ties the spending to b.
		HttpUtil.getInstance().submitOrder("{\"phTradeNo\":\"PH1\",\"orderType\":0,\"quantity\":2,\"user\":{\"id\":" + author + "}}", "评画", 0);
		HashMap<String, String> unlock = new HashMap<String, String>();
		unlock.put("topicId", String.valueOf(b));
		unlock.put("tradeNo", "PH1");
		// Posted through the generic getData path, with the service path turned into a full URL.
		HttpUtil.getInstance().getData(HttpUtil.getInstance().getServiceFullUrl("forumService/change_ord_topic_to_feetopic"), unlock, HttpCallable.METHOD_POST);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Main_Aoyun.class);
		intent.putExtra("title", "奥运点赞活动");
		intent.putExtra("eventId", 132);
		Activity_Main_Aoyun ranks = Robolectric.buildActivity(Activity_Main_Aoyun.class, intent).setup().get();
		ListView praise = (ListView) ranks.findViewById(R.id.lv);
		// Only event 132's two entries are ranked; the 133 entry is left out.
		waitUntil(() -> rows(praise) == 2);
		assertEquals(b, ((JSONObject) praise.getAdapter().getItem(1)).getIntValue("id"));

		((RadioButton) ranks.findViewById(R.id.radio1)).setChecked(true);
		// Checking radio1 puts a new ListView with the same id in place, so the wait looks it up
		// again and requires it to differ from the praise list.
		waitUntil(() -> ranks.findViewById(R.id.lv) != praise && rows((ListView) ranks.findViewById(R.id.lv)) == 2);
		ListView spending = (ListView) ranks.findViewById(R.id.lv);
		assertEquals(b, ((JSONObject) spending.getAdapter().getItem(1)).getIntValue("id"));
		// getView builds each row fresh; text2 shows spending, 60 for b, which leads, and 0 for
		// the other entry.
		assertEquals("消费：60", ((TextView) spending.getAdapter().getView(1, null, spending).findViewById(android.R.id.text2)).getText().toString());
		assertEquals("消费：0", ((TextView) spending.getAdapter().getView(2, null, spending).findViewById(android.R.id.text2)).getText().toString());
	}

	@Test
	public void schoolPick() {
		Activity school = Robolectric.buildActivity(School_Main.class).setup().get();
		ListView lv = (ListView) school.findViewById(R.id.lv);
		// The school list starts with four rows.
		waitUntil(() -> rows(lv) == 4);
		lv.performItemClick(null, 2, 0);
		// Tapping adapter position 2 sets RESULT_OK and returns that school's name and id 2 in the
		// result Intent.
		assertEquals(Activity.RESULT_OK, shadowOf(school).getResultCode());
		assertEquals("中国美术学院", shadowOf(school).getResultIntent().getStringExtra("name"));
		assertEquals(2, shadowOf(school).getResultIntent().getIntExtra("id", 0));
	}

	@Test
	public void schoolSearchAndTheListsEnd() {
		Activity school = Robolectric.buildActivity(School_Main.class).setup().get();
		ListView lv = (ListView) school.findViewById(R.id.lv);
		waitUntil(() -> rows(lv) == 4);
		// the end of the list asks for the next page, which is empty: the four stay
		NewsBrowseTest.scrollToEnd((AutoListView) lv);
		// The footer is located while it shows its loading text; after the empty page it returns
		// to its idle text and the count stays 4.
		TextView footer = find(lv, "正在加载...");
		waitUntil(() -> footer.getText().toString().equals("上拉加载更多"));
		assertEquals(4, rows(lv));
		((SearchView) school.findViewById(R.id.sv)).setQuery("广州", true);
		// The search leaves one school, and picking it returns id 4.
		waitUntil(() -> rows(lv) == 1);
		lv.performItemClick(null, 1, 0);
		assertEquals(4, shadowOf(school).getResultIntent().getIntExtra("id", 0));
	}
}
