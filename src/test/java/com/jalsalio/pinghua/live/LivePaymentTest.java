/*
 * Opens a paid room's player for a student whose balance is set to 2, and tries the pay dialog
 * twice: first with its default choice, then with the list's item 1 checked. Each try waits for
 * its failure toast. payDialog shares the captured player Intent between the two tries through a
 * one-slot array, so the rooms list is walked only once. Afterwards the server must show the
 * balance untouched, one unpaid order for each try and no room recorded as paid.
 */
package com.jalsalio.pinghua.live;

import static com.jalsalio.pinghua.live.LiveRoomsTest.tap;
import static com.jalsalio.pinghua.live.LiveRoomsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;
import com.jalsalio.pinghua.live.activity.ActivityRoomsList;
import com.jalsalio.pinghua.live.activity.NEVideoPlayerActivity;

/**
 * The pay dialog of a paid live room (街头速写, 5) when the balance (2) is short:
 * Alipay and WeChat never pay here, so the room stays closed.
 */
public class LivePaymentTest extends ServerTestBase {

	/** The player as the 直播 list opens it, with its pay dialog once the order is in */
	private AlertDialog payDialog(Intent[] player) {
		// The array is an out-parameter: the first call fills it from the rooms list, and the
		// second call rebuilds the player from the same Intent.
		if (player[0] == null) {
			ActivityRoomsList a = Robolectric.buildActivity(ActivityRoomsList.class).setup().get();
			waitUntil(() -> texts(a).contains("街头速写"));
			tap(a.getWindow().getDecorView(), "街头速写");
			waitUntil(() -> (player[0] = shadowOf(a).getNextStartedActivity()) != null);
		}
		Robolectric.buildActivity(NEVideoPlayerActivity.class, player[0]).setup();
		AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
		TextView due = (TextView) pay.findViewById(R.id.tv_thirdPartyMoney);
		// The order arrives asynchronously; the expected 3.0 is the room's 5 less the balance of
		// 2.
		waitUntil(() -> due.getText().toString().equals("应付金额：3.0"));
		assertEquals("账户余额：2.0", ((TextView) pay.findViewById(R.id.tv_balancePayMoney)).getText().toString());
		return pay;
	}

	@Test
	public void thirdPartyEndsUnpaid() throws Exception {
		int id = loginAs("payer", "STUDENT").getIntValue("id");
		synchronized (server.store) {
			server.store.user(id).put("balance", new BigDecimal("2"));
		}
		Intent[] player = new Intent[1];
		payDialog(player).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Alipay
		waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		AlertDialog pay = payDialog(player);
		((ListView) pay.findViewById(R.id.lv)).setItemChecked(1, true);
		pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "微信未安装，无法支付！".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server.store) {
			// compareTo is used instead of equals, because BigDecimal equals also compares scale,
			// so 2 and 2.00 would differ.
			assertEquals(0, new BigDecimal("2").compareTo(server.store.user(id).getBigDecimal("balance")));
			assertEquals(2, server.orders.orders.stream().filter(o -> "NOTPAY".equals(o.getString("tradeStatus"))).count());
			// Either no entry for the user or an empty one counts as nothing paid.
			assertTrue(server.live.paid.get(id) == null || server.live.paid.get(id).isEmpty());
		}
	}
}
