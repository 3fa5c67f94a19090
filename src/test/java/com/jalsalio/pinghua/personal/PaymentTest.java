/*
 * Tests Pay_New, which pays an expert critique of a topic from the balance and sends any remainder
 * to Alipay or WeChat. payFor logs in a student, sets their balance, posts a two-picture topic
 * through HttpUtil and opens Pay_New for it and a seeded expert. The topicId and expertId fields
 * carry those ids to each test's checks. order returns the newest order in the server's list,
 * which the tests take as the one Pay_New created.
 */
package com.jalsalio.pinghua.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;
import com.jalsalio.pinghua.net.HttpUtil;

/**
 * Pay for an expert critique of a posted topic (Pay_New): by balance, or the rest by Alipay
 * or WeChat, which never pay here.
 */
public class PaymentTest extends ServerTestBase {

	/**
	 * Set by payFor and read by the assertions on the store.
	 */
	private int topicId;
	private int expertId;

	/** Logs in a user with this balance who has posted a topic, and opens Pay_New for 2 pictures */
	private Pay_New payFor(int balance) throws Exception {
		JSONObject me = loginAs("student", "STUDENT");
		synchronized (server.store) {
			server.store.user(me.getIntValue("id")).put("balance", balance);
			expertId = server.store.userByName("lijing").getIntValue("id"); // 30 a picture
		}
		// The topic goes through HttpUtil.submitTopic, so the server assigns the id read back from
		// result.id.
		JSONObject topic = JSON.parseObject(HttpUtil.getInstance().submitTopic("{\"userId\":" + me.getIntValue("id")
				+ ",\"sectionId\":1,\"topicTypeId\":2,\"contents\":\"请专家看看这两幅\",\"imageData\":[\"AAAA\",\"AAAA\"]}"));
		topicId = topic.getJSONObject("result").getIntValue("id");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pay_New.class)
				.putExtra("Quantity", 2).putExtra("topicId", topicId).putExtra("expertId", expertId);
		Pay_New pay = Robolectric.buildActivity(Pay_New.class, intent).setup().get();
		// Waits for the amount to pay to appear, then checks the total: 2 pictures at 30 is 60.0.
		waitUntil(() -> text(pay, R.id.tv_pay).length() > 0);
		assertEquals("60.0", text(pay, R.id.tv_total));
		return pay;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private JSONObject order() {
		synchronized (server.store) {
			// The newest order is the last one in the list.
			return server.orders.orders.get(server.orders.orders.size() - 1);
		}
	}

	@Test
	public void balancePaysAndUnlocksTopic() throws Exception {
		Pay_New pay = payFor(100);
		// A balance of 100 covers 60: the balance line shows 60.0 used and 0.0 is left to pay.
		assertEquals("60.0", text(pay, R.id.tv_balance));
		assertEquals("0.0", text(pay, R.id.tv_pay));
		pay.findViewById(R.id.button1).performClick();
		waitUntil(pay::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		assertTrue(shadowOf(pay).getResultIntent().getBooleanExtra("isPaySuccess", false));
		synchronized (server.store) {
			// 100 minus 60 is 40; compareTo ignores BigDecimal scale, which equals would not.
			assertEquals(0, new BigDecimal(40).compareTo(server.store.userByName("student").getBigDecimal("balance")));
			assertEquals("SUCCESS", order().getString("tradeStatus"));
			// The paid order's trade number is stored on the topic together with the chosen
			// expert.
			assertEquals(order().getString("phTradeNo"), server.forum.topic(topicId).getString("tradeNo"));
			assertEquals(expertId, server.forum.topic(topicId).getIntValue("expertId"));
		}
	}

	@Test
	public void thirdPartyEndsUnpaid() throws Exception {
		Pay_New pay = payFor(10);
		// A balance of 10 against 60 gives 10.0 from the balance and 50.0 to pay by a third party.
		assertEquals("10.0", text(pay, R.id.tv_balance));
		assertEquals("50.0", text(pay, R.id.tv_pay));
		pay.findViewById(R.id.button1).performClick(); // Alipay, checked first
		waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		((ListView) pay.findViewById(R.id.lv)).setItemChecked(1, true);
		pay.findViewById(R.id.button1).performClick();
		assertEquals("微信未安装，无法支付！", ShadowToast.getTextOfLatestToast());
		assertTrue(!pay.isFinishing());
		synchronized (server.store) {
			// Nothing is charged: the balance is still 10, the order NOTPAY and the topic has no
			// trade number.
			assertEquals(0, BigDecimal.TEN.compareTo(server.store.userByName("student").getBigDecimal("balance")));
			assertEquals("NOTPAY", order().getString("tradeStatus"));
			assertNull(server.forum.topic(topicId).getString("tradeNo"));
		}
	}

	@Test
	public void orderRefusedWhenLoggedOut() {
		// Logged out, with only a topicId extra.
		Pay_New pay = Robolectric.buildActivity(Pay_New.class, new Intent().putExtra("topicId", 1)).setup().get();
		// The progress dialog closing marks that the order's answer has arrived.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the order's answer
		pay.findViewById(R.id.button1).performClick();
		assertEquals("数据获取失败，请重新获取！", ShadowToast.getTextOfLatestToast());
		// RESULT_CANCELED is Activity's result code when setResult was never called.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
	}
}
