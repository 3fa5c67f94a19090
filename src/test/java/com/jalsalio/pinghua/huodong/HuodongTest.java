/*
 * Drives the event screens in Robolectric against the test server from ServerTestBase: the event
 * list is checked for its row count and first title, and the sign-up form is filled in through its
 * area picker, number keyboard and text fields. signUpForm builds the shared starting state, a
 * form for event 131 with an area already picked and a name typed in. Both sign-up tests extend
 * it: one follows submit to the payment screen and checks what the server stored, the other checks
 * the two refusals.
 */
package com.jalsalio.pinghua.huodong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;
import com.jalsalio.pinghua.news.Select_Area_Type;

/**
 * Signing up for an event (on to the payment screen) and the event list.
 */
public class HuodongTest extends ServerTestBase {

	@Test
	public void eventList() {
		Huodong_Main list = Robolectric.buildActivity(Huodong_Main.class).setup().get();
		View rcv = list.findViewById(R.id.alx_recyclerView);
		// The list loads asynchronously, so the test waits for exactly three title views; each
		// call gets a fresh list, so counts from earlier polls never add up.
		waitUntil(() -> titles(rcv, new ArrayList<String>()).size() == 3);
		assertEquals("“我心中的家乡”绘画作品征集", titles(rcv, new ArrayList<String>()).get(0));
	}

	/** Adds the titles of the rows shown in the view */
	private static List<String> titles(View v, List<String> titles) {
		// A title view is collected and not searched further, and any other group is walked depth
		// first, so titles come back in layout order.
		if (v.getId() == R.id.news_item_title)
			titles.add(((TextView) v).getText().toString());
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				titles(((ViewGroup) v).getChildAt(i), titles);
		return titles;
	}

	/** Taps the keyboard's key with this text */
	private static void key(View v, String text) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(text))
			v.performClick();
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				key(((ViewGroup) v).getChildAt(i), text);
	}

	/** The sign-up form as News_Detail opens it, with an area picked */
	private JoinHuoDong_One signUpForm() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinHuoDong_One.class);
		intent.putExtra("eventId", 131);
		intent.putExtra("title", "第五届少儿绘画大赛正赛开始报名");
		JoinHuoDong_One form = Robolectric.buildActivity(JoinHuoDong_One.class, intent).setup().get();
		form.findViewById(R.id.ll_area).performClick();
		// Clicking the area row only queues the picker's intent; taking it off the queue here
		// means later checks for a started activity see only what submit starts.
		Intent pick = shadowOf(form).getNextStartedActivity();
		Select_Area_Type areas = Robolectric.buildActivity(Select_Area_Type.class, pick).setup().get();
		ListView lv = (ListView) areas.findViewById(R.id.lv);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5);
		lv.performItemClick(null, 4, 0);
		// Robolectric does not hand the picker's result back by itself, so the code and intent it
		// set are delivered to the form by hand.
		shadowOf(form).receiveResult(pick, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
		assertEquals("高新区", ((TextView) form.findViewById(R.id.area_type)).getText().toString());
		((EditText) form.findViewById(R.id.et_author)).setText("李小明");
		return form;
	}

	@Test
	public void signUpOpensPayment() {
		JoinHuoDong_One form = signUpForm();
		((EditText) form.findViewById(R.id.et_phone)).setText("13800001111");
		form.findViewById(R.id.ll_person_num).performClick();
		key(form.findViewById(R.id.keyboard_view), "3");
		form.findViewById(R.id.shadow).performClick();
		assertEquals("60", ((TextView) form.findViewById(R.id.tv_huodong_fee)).getText().toString());

		form.findViewById(R.id.bt_submit).performClick(); // registers the phone, then saves the name and area
		// Submit makes server calls before opening payment, so the test polls with peek, which
		// leaves the intent queued for the next line to take.
		waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent pay = shadowOf(form).getNextStartedActivity();
		assertEquals(PayActivity1.class.getName(), pay.getComponent().getClassName());
		assertEquals("60", pay.getStringExtra("price"));
		assertEquals("3", pay.getStringExtra("num"));
		assertEquals(131, pay.getIntExtra("eventId", 0));
		// Server data is read under the store's lock; the user is found by the phone number used
		// as user name, and the stored password must differ from that number.
		synchronized (server.store) {
			JSONObject b = server.store.userByName("13800001111").getJSONObject("baseUser");
			assertEquals("李小明", b.getString("realName"));
			assertEquals(1005, b.getIntValue("areaId"));
			assertNotEquals("13800001111", server.store.userByName("13800001111").getString("password"));
		}
	}

	@Test
	public void signUpChecksPhoneAndPeople() {
		JoinHuoDong_One form = signUpForm();
		((EditText) form.findViewById(R.id.et_phone)).setText("1380000");
		form.findViewById(R.id.bt_submit).performClick();
		assertEquals("请正确输入手机号！", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_phone)).setText("13800001111");
		// 打开人数键盘，不输入就点阴影关掉
		form.findViewById(R.id.ll_person_num).performClick();
		form.findViewById(R.id.shadow).performClick();
		// Closing the keyboard with no key pressed leaves the count blank, which submit then
		// refuses as zero.
		assertEquals("", ((TextView) form.findViewById(R.id.tv_person_num)).getText().toString());
		form.findViewById(R.id.bt_submit).performClick();
		assertEquals("参加人数不能为0", ShadowToast.getTextOfLatestToast());
		// The picker's intent was already taken in signUpForm, so null means neither refused
		// submit started anything.
		assertNull(shadowOf(form).getNextStartedActivity());
	}
}
