/*
 * Tests WXPayEntryActivity, which receives WeChat's pay answer. answer queues a PayResp with the
 * given errCode through WXAPIFactory and builds the activity, which the tests expect to have
 * finished once setup returns. A paid answer sends the com.jalsalio.weixin.pay broadcast, after
 * which RechargeOrderConfirm confirms its order; a cancelled answer only toasts.
 */
package com.jalsalio.pinghua.wxapi;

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
import android.widget.TextView;

import com.jalsalio.pinghua.ServerTestBase;
import com.jalsalio.pinghua.R;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's pay answer reaches WXPayEntryActivity, which tells the waiting screens;
 * a test's own calls make WeChat answer paid and stand for its notice to the server.
 */
public class WXPayEntryTest extends ServerTestBase {

	private static WXPayEntryActivity answer(int errCode) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		// The response is queued before the build, so it is waiting when the activity is set up.
		WXAPIFactory.queueResp(resp);
		return Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
	}

	@Test
	public void paidAnswerConfirmsRecharge() throws Exception {
		loginAs("saver", "STUDENT");
		// rechargeMoney 20.0 and rechargeType 1 make the confirmation a WeChat recharge.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeOrderConfirm.class)
				.putExtra("rechargeMoney", 20.0).putExtra("rechargeType", 1);
		RechargeOrderConfirm confirm = Robolectric.buildActivity(RechargeOrderConfirm.class, intent).setup().get();
		waitUntil(() -> ((TextView) confirm.findViewById(R.id.tv_pay)).getText().length() > 0);
		synchronized (server.store) {
			// Marks the confirmation's order paid before WeChat's answer arrives.
			server.orders.notifyPaid(server.orders.orders.get(0).getString("phTradeNo"));
		}
		assertTrue(answer(BaseResp.ErrCode.ERR_OK).isFinishing());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.jalsalio.weixin.pay".equals(i.getAction())));
		// Only after the broadcast does the confirmation finish, with RESULT_OK and a stored
		// balance of 20.
		waitUntil(confirm::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		synchronized (server.store) {
			assertEquals(0, new BigDecimal(20).compareTo(server.store.userByName("saver").getBigDecimal("balance")));
		}
	}

	@Test
	public void cancelledAnswerTellsNoScreen() {
		assertTrue(answer(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		// A cancel sends no broadcast, so no waiting confirmation is told anything.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}
}
