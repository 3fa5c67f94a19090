/*
 * Drives the buy flow against the test server. buy logs in a buyer, sets the balance, opens the
 * order form for the seeded topic and follows it to PayActivity. Each test then pays and checks
 * the server's balance and last order. The amounts on the page split the 1200 total into the part
 * taken from the balance and the rest still to pay.
 */
package com.jalsalio.pinghua.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;

/**
 * Buy a painting, Buy_Detail -> PayActivity, by balance, or the rest by Alipay or
 * WeChat, which never pay here.
 */
public class BuyPaymentTest extends ServerTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A buyer with this balance fills in the order form for the seeded 江南春色 (1200) */
	private PayActivity buy(int balance) throws Exception {
		JSONObject me = loginAs("buyer", "STUDENT");
		int topicId;
		synchronized (server.store) {
			server.store.user(me.getIntValue("id")).put("balance", balance);
			// The topic is found by its work name, so the test does not depend on the seeded id.
			topicId = server.forum.topics.stream().filter(t -> "江南春色".equals(t.getString("workName"))).findFirst().get().getIntValue("id");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Buy_Detail.class).putExtra("topicId", topicId);
		Buy_Detail form = Robolectric.buildActivity(Buy_Detail.class, intent).setup().get();
		// Waiting for the price makes sure the topic's details have loaded before the form is
		// filled.
		waitUntil(() -> text(form, R.id.tv_price).equals("¥1200"));
		((EditText) form.findViewById(R.id.et_buyer)).setText("张三");
		((EditText) form.findViewById(R.id.et_phone)).setText("13900002222");
		((EditText) form.findViewById(R.id.et_address)).setText("杭州市西湖区");
		form.findViewById(R.id.bt_pay).performClick();
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
		// Waits for tv_pay to be filled before the amounts are read.
		waitUntil(() -> text(pay, R.id.tv_pay).length() > 0);
		assertEquals("1200.0", text(pay, R.id.tv_total));
		return pay;
	}

	private JSONObject order() {
		synchronized (server.store) {
			// Takes the last order, the one created by this test's buy.
			return server.orders.orders.get(server.orders.orders.size() - 1);
		}
	}

	@Test
	public void balancePays() throws Exception {
		PayActivity pay = buy(2000);
		assertEquals("1200.0", text(pay, R.id.tv_balance));
		// 2000 covers 1200, so all 1200 comes from the balance and 0 is left to pay.
		assertEquals("0.0", text(pay, R.id.tv_pay));
		pay.findViewById(R.id.button1).performClick();
		waitUntil(pay::isFinishing);
		assertTrue(shadowOf(pay).getResultIntent().getBooleanExtra("isPaySuccess", false));
		synchronized (server.store) {
			// compareTo is used, not equals, because BigDecimal equals also compares scale, so 800
			// and 800.00 would differ; 2000 - 1200 = 800.
			assertEquals(0, new BigDecimal(800).compareTo(server.store.userByName("buyer").getBigDecimal("balance")));
			assertEquals("SUCCESS", order().getString("tradeStatus"));
			assertEquals("5", order().getString("orderType"));
			assertEquals("13900002222", order().getJSONObject("shippingAddress").getString("mobile"));
		}
	}

	@Test
	public void thirdPartyEndsUnpaid() throws Exception {
		PayActivity pay = buy(200);
		assertEquals("200.0", text(pay, R.id.tv_balance));
		// 200 covers only part of the total: 1200 - 200 = 1000 is left for the third party.
		assertEquals("1000.0", text(pay, R.id.tv_pay));
		pay.findViewById(R.id.button1).performClick(); // Alipay
		waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		((ListView) pay.findViewById(R.id.lv)).setItemChecked(1, true);
		// Row 1 was checked in the list above, so this click tries WeChat and stops at once with a
		// toast.
		pay.findViewById(R.id.button1).performClick();
		assertEquals("微信未安装，无法支付！", ShadowToast.getTextOfLatestToast());
		synchronized (server.store) {
			// Neither attempt changes the balance, and the order stays unpaid.
			assertEquals(0, new BigDecimal(200).compareTo(server.store.userByName("buyer").getBigDecimal("balance")));
			assertEquals("NOTPAY", order().getString("tradeStatus"));
		}
	}
}
