/*
 * Tests recharging the balance. confirm logs in a user, checks a pay way and an amount on
 * PersonalRecharge, and builds RechargeOrderConfirm from the intent it starts for a result. It
 * keeps PersonalRecharge and that intent in fields, so a test can hand the confirmation's result
 * back. The server's paid notice and Alipay's PayTask answer are both driven by the test:
 * paidRechargeRaisesBalance arranges both, while alipayAndWeixinEndUnpaid arranges neither.
 */
package com.jalsalio.pinghua.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.wxapi.RechargeOrderConfirm;

/**
 * Recharge the balance, PersonalRecharge -> RechargeOrderConfirm, by Alipay or WeChat.
 */
public class RechargeTest extends ServerTestBase {

	/**
	 * Kept from confirm so paidRechargeRaisesBalance can return the confirmation's result to the
	 * screen that asked for it.
	 */
	private PersonalRecharge recharge;
	private Intent request;

	/** Enters the amount with the pay way checked and opens the confirmation with its order */
	private RechargeOrderConfirm confirm(String amount, int way) throws Exception {
		// way is the list position: the tests use 0 for Alipay.
		loginAs("saver", "STUDENT");
		recharge = Robolectric.buildActivity(PersonalRecharge.class).setup().get();
		((ListView) recharge.findViewById(R.id.lv_recharge_type_select)).setItemChecked(way, true);
		((EditText) recharge.findViewById(R.id.et_recharge_num)).setText(amount);
		recharge.findViewById(R.id.btn_recharge).performClick();
		request = shadowOf(recharge).getNextStartedActivityForResult().intent;
		RechargeOrderConfirm confirm = Robolectric.buildActivity(RechargeOrderConfirm.class, request).setup().get();
		TextView pay = (TextView) confirm.findViewById(R.id.tv_pay);
		waitUntil(() -> pay.getText().length() > 0);
		// The amount is shown as a double, so "50" must appear as "50.0".
		assertEquals(Double.parseDouble(amount) + "", pay.getText().toString());
		return confirm;
	}

	private JSONObject order() {
		synchronized (server.store) {
			// The newest order is the last one in the list.
			return server.orders.orders.get(server.orders.orders.size() - 1);
		}
	}

	@Test
	public void alipayAndWeixinEndUnpaid() throws Exception {
		RechargeOrderConfirm confirm = confirm("50", 0);
		confirm.findViewById(R.id.btn_confirm_recharge).performClick();
		// Without payNextSucceeds the Alipay call fails and the screen stays open.
		waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(confirm.isFinishing());
		synchronized (server.store) {
			assertEquals("1", order().getString("orderType"));
			assertEquals("NOTPAY", order().getString("tradeStatus"));
			// The order is a recharge of type 1 left NOTPAY, and the balance stays zero; signum
			// ignores scale.
			assertEquals(0, server.store.userByName("saver").getBigDecimal("balance").signum());
		}
		// A copy of the same request with rechargeType 1 selects WeChat, which fails at once
		// because it isn't installed.
		RechargeOrderConfirm wx = Robolectric.buildActivity(RechargeOrderConfirm.class, new Intent(request).putExtra("rechargeType", 1)).setup().get();
		wx.findViewById(R.id.btn_confirm_recharge).performClick();
		assertEquals("微信未安装，无法支付！", ShadowToast.getTextOfLatestToast());
	}

	/** A test's own calls make Alipay answer paid and stand for its notice to the server */
	@Test
	public void paidRechargeRaisesBalance() throws Exception {
		RechargeOrderConfirm confirm = confirm("50", 0);
		synchronized (server.store) {
			// The order is marked paid before the button is pressed, and payNextSucceeds makes the
			// next Alipay call report success.
			server.orders.notifyPaid(order().getString("phTradeNo"));
		}
		PayTask.payNextSucceeds();
		confirm.findViewById(R.id.btn_confirm_recharge).performClick();
		waitUntil(confirm::isFinishing);
		// Robolectric does not pass results between activities built by hand, so the
		// confirmation's code and intent are given to PersonalRecharge here.
		shadowOf(recharge).receiveResult(request, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		// 0 plus 50 is 50, checked in the cached preference, the shown text 50.0 and the stored
		// balance.
		waitUntil(() -> MyPreferences.getUserBalance(recharge) == 50f);
		assertEquals("50.0", ((TextView) recharge.findViewById(R.id.tv_balance)).getText().toString());
		synchronized (server.store) {
			assertEquals(0, new BigDecimal(50).compareTo(server.store.userByName("saver").getBigDecimal("balance")));
		}
	}

	@Test
	public void amountChecked() throws Exception {
		// No login is needed: each check ends in a toast before any screen starts, as the final
		// assertNull shows.
		recharge = Robolectric.buildActivity(PersonalRecharge.class).setup().get();
		recharge.findViewById(R.id.btn_recharge).performClick();
		assertEquals("充值金额不能为空!!", ShadowToast.getTextOfLatestToast());
		((EditText) recharge.findViewById(R.id.et_recharge_num)).setText("0.001");
		recharge.findViewById(R.id.btn_recharge).performClick();
		// 0.001 parses but is under the 0.01 minimum; "." then fails to parse at all.
		assertEquals("当前充值金额小于0.01", ShadowToast.getTextOfLatestToast());
		((EditText) recharge.findViewById(R.id.et_recharge_num)).setText(".");
		recharge.findViewById(R.id.btn_recharge).performClick();
		assertEquals("充值金额格式不正确!!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(recharge).getNextStartedActivity());
	}
}
