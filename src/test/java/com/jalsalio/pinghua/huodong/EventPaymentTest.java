/*
 * Drives PayActivity1 directly, with the extras an event sign-up passes, and checks the
 * registration and order it leaves on the server. pay logs in a user whose name is a phone number,
 * sets the balance and waits for the amounts. Each test then reads the last registration and the
 * last order under the store lock.
 */
package com.jalsalio.pinghua.huodong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;

/**
 * Pay an event's fee (PayActivity1, as JoinHuoDong_One opens it for 3 people, 60):
 * the registration, then the balance, or Alipay, which never pays here.
 */
public class EventPaymentTest extends ServerTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private PayActivity1 pay(int balance) throws Exception {
		JSONObject me = loginAs("13800001111", "STUDENT");
		synchronized (server.store) {
			server.store.user(me.getIntValue("id")).put("balance", balance);
		}
		// orderType 6 and eventId 131 reach the server's registration. The total shown is the
		// price extra itself, 60, not the price times num.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity1.class).putExtra("price", "60")
				.putExtra("name", "李小明").putExtra("mobile", "13800001111").putExtra("address", "高新区").putExtra("orderType", "6")
				.putExtra("eventId", 131).putExtra("num", "3").putExtra("productName", "活动报名").putExtra("productDetail", "活动报名")
				.putExtra("productDesc", "活动报名");
		PayActivity1 pay = Robolectric.buildActivity(PayActivity1.class, intent).setup().get();
		waitUntil(() -> text(pay, R.id.tv_pay).length() > 0);
		assertEquals("60.0", text(pay, R.id.tv_total));
		return pay;
	}

	private JSONObject last(java.util.List<JSONObject> list) {
		synchronized (server.store) {
			return list.get(list.size() - 1);
		}
	}

	@Test
	public void balancePaysRegistration() throws Exception {
		// 100 covers 60, so nothing is left to pay and the balance ends at 100 - 60 = 40.
		PayActivity1 pay = pay(100);
		assertEquals("0.0", text(pay, R.id.tv_pay));
		pay.findViewById(R.id.button1).performClick();
		waitUntil(pay::isFinishing);
		assertTrue(shadowOf(pay).getResultIntent().getBooleanExtra("isPaySuccess", false));
		synchronized (server.store) {
			assertEquals(0, new BigDecimal(40).compareTo(server.store.userByName("13800001111").getBigDecimal("balance")));
			JSONObject entry = last(server.orders.registrations);
			assertEquals(131, entry.getIntValue("eventId"));
			assertTrue(entry.getBooleanValue("paid"));
			// The registration's tradeNo equals the order's phTradeNo, which ties the two
			// together.
			assertEquals(last(server.orders.orders).getString("phTradeNo"), entry.getString("tradeNo"));
		}
	}

	@Test
	public void alipayEndsUnpaid() throws Exception {
		PayActivity1 pay = pay(0);
		// With no balance, the whole 60 is left for Alipay.
		assertEquals("60.0", text(pay, R.id.tv_pay));
		pay.findViewById(R.id.button1).performClick();
		waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed payment keeps the page open so the user can try again.
		assertFalse(pay.isFinishing());
		synchronized (server.store) {
			assertFalse(last(server.orders.registrations).getBooleanValue("paid"));
			assertEquals("NOTPAY", last(server.orders.orders).getString("tradeStatus"));
		}
		// 再点支付：不再重复报名
		ShadowToast.reset();
		pay.findViewById(R.id.button1).performClick();
		waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server.store) {
			// The second attempt reuses the first registration instead of adding another.
			assertEquals(1, server.orders.registrations.size());
		}
	}
}
