/*
 * Drives the personal-centre money screens against the test server's in-memory store. saver seeds
 * a user with a balance and a withdrawal password and logs in through HttpUtil. incomeFromTheBox
 * follows the 我的 page's income button to the screen it starts, and withdraw fills
 * PersonalWithdraw's amount and channel before pressing its button. Every read and write of server
 * state in this file holds the server.store lock. Each test builds its activities with Robolectric
 * and chains them by hand, passing a started intent into the next build and feeding results back
 * with receiveResult.
 */
package com.jalsalio.pinghua.personal;

import static com.jalsalio.pinghua.newpersonal.PersonalCentreTest.find;
import static com.jalsalio.pinghua.newpersonal.PersonalCentreTest.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.newpersonal.MyPersonal;
import com.jalsalio.pinghua.personal.activity.PersonalMessage;
import com.jalsalio.pinghua.personal.activity.PersonalWithdraw;
import com.jalsalio.pinghua.personal.activity.Personal_Income;
import com.jalsalio.pinghua.personal.activity.Personal_Integral;
import com.jalsalio.pinghua.personal.activity.Personal_Share;
import com.jalsalio.pinghua.personal.activity.Personal_Share_Edit;
import com.jalsalio.pinghua.personal.activity.Personal_Top;
import com.jalsalio.pinghua.personal.activity.WithdrawBindAlipay;
import com.jalsalio.pinghua.util.InitUserLogin;
import com.jalsalio.pinghua.util.MyPreferences;

/**
 * Messages; earnings and withdrawal; the promotion card; the
 * leaderboard.
 */
public class EarningsTest extends ServerTestBase {

	/**
	 * The application context: saver stores the login through it, and studentWithdrawsToAlipay
	 * reads the cached balance back from it with MyPreferences.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Reads a TextView's current text; a ClassCastException here means the id names a view of
	 * another kind.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A user with a balance, a phone and a withdrawal password, logged in with the app's code */
	private JSONObject saver(String type) throws Exception {
		// addUser takes the name, password, account type and extra JSON fields. The test keeps the
		// returned object and later asserts its balance fell from 100 to 70, so it relies on this
		// being the object the store holds.
		JSONObject u;
		synchronized (server.store) {
			u = server.store.addUser("saver", "secret1", type, JSON.parseObject("{\"nickName\":\"存钱罐\",\"movetel\":\"13700000007\"}"));
			// 100 is the balance the income screen must show and the ceiling the 500 withdrawal
			// breaks; 654321 is the password the Alipay bind step accepts, where 111111 is
			// refused.
			u.put("balance", 100);
			u.put("paymentPassword", "654321");
		}
		// Logs in through the app's own client against HttpUtil.IP; setInfo then saves the result
		// as the app's login, so activities built afterwards act for this user.
		JSONObject answer = JSON.parseObject(HttpUtil.getInstance().login("saver", "secret1", HttpUtil.IP));
		new InitUserLogin(app, answer.getJSONObject("result")).setInfo("saver", "secret1");
		return u;
	}

	/** The box of the 我的 page opens the income page */
	private Intent incomeFromTheBox() {
		// setup runs the 我的 page through create, start and resume before the click.
		MyPersonal p = Robolectric.buildActivity(MyPersonal.class).setup().get();
		p.findViewById(R.id.imgbtn_kjava_comment_income).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue; the caller builds the
		// income activity from it.
		return shadowOf(p).getNextStartedActivity();
	}

	private void withdraw(PersonalWithdraw w, int channel, String amount) {
		// channel is the list position checked before the click: the test's toasts show 0 is
		// Alipay and 1 is WeChat.
		type(w, R.id.et_withdraw_num, amount);
		((ListView) w.findViewById(R.id.lv_withdraw_type_select)).setItemChecked(channel, true);
		w.findViewById(R.id.btn_withdraw).performClick();
	}

	@Test
	public void studentWithdrawsToAlipay() throws Exception {
		JSONObject u = saver("STUDENT");
		synchronized (server.store) { // a paid recharge
			// An order of type 1 with status SUCCESS and realMoney 50 is what the income screen is
			// expected to sum as total recharge 50.
			server.orders.orders.add(JSON.parseObject("{\"userId\":" + u.getIntValue("id") + ",\"orderType\":1,\"tradeStatus\":\"SUCCESS\",\"realMoney\":50}"));
		}
		Personal_Integral in = Robolectric.buildActivity(Personal_Integral.class, incomeFromTheBox()).setup().get();
		// The balance arrives from a request, so the test waits for it before reading the other
		// fields.
		waitUntil(() -> "100".equals(text(in, R.id.tv_user_balance)));
		assertEquals("50", text(in, R.id.tv_total_recharge));
		in.findViewById(R.id.btn_withdraw).performClick();
		// The withdraw button starts PersonalWithdraw for a result; the intent is taken from the
		// shadow and the activity built by hand.
		waitUntil(() -> shadowOf(in).peekNextStartedActivityForResult() != null);
		PersonalWithdraw w = Robolectric.buildActivity(PersonalWithdraw.class, shadowOf(in).getNextStartedActivityForResult().intent).setup().get();
		// The private withdrawMoneyLimit field is filled by a request; withdrawing before it is
		// set would run the form without its minimum.
		waitUntil(() -> ReflectionHelpers.getField(w, "withdrawMoneyLimit") != null);
		// 5 is under the 10.0 minimum the toast states and 500 is over the balance of 100; each
		// ends in a toast only.
		withdraw(w, 0, "5");
		assertEquals("提现失败, 当前提现金额小于10.0元", ShadowToast.getTextOfLatestToast());
		withdraw(w, 0, "500");
		assertEquals("提现金额不能大于用户余额。", ShadowToast.getTextOfLatestToast());
		withdraw(w, 1, "30"); // WeChat isn't installed here
		assertEquals("微信未安装，无法支付！", ShadowToast.getTextOfLatestToast());

		// A valid 30 on channel 0 starts WithdrawBindAlipay for a result; it needs an account,
		// real name and the withdrawal password.
		withdraw(w, 0, "30");
		Intent bind = shadowOf(w).getNextStartedActivityForResult().intent;
		WithdrawBindAlipay a = Robolectric.buildActivity(WithdrawBindAlipay.class, bind).setup().get();
		type(a, R.id.et_alipay_account, "saver@alipay.example");
		type(a, R.id.et_alipay_realname, "王小存");
		type(a, R.id.et_alipay_pay_passward, "111111");
		a.findViewById(R.id.bt_bind_alipay).performClick();
		// A wrong password only toasts, so the same screen is reused with the right one.
		waitUntil(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.et_alipay_pay_passward, "654321");
		a.findViewById(R.id.bt_bind_alipay).performClick();
		waitUntil(a::isFinishing);
		synchronized (server.store) {
			// 100 minus 30 is 70; the stored withdrawal joins account and real name with a comma.
			assertEquals(70, u.getIntValue("balance"));
			assertEquals("saver@alipay.example,王小存", server.personal.withdrawals.get(0).getString("account"));
		}
		// After RESULT_OK is fed back to PersonalWithdraw, the test waits for the cached balance
		// to read 70.
		shadowOf(w).receiveResult(bind, Activity.RESULT_OK, null);
		waitUntil(() -> MyPreferences.getUserBalance(app) == 70f);

		// the message centre tells of it
		PersonalMessage m = Robolectric.buildActivity(PersonalMessage.class).setup().get();
		waitUntil(() -> find(m.findViewById(R.id.lv_note), "您的提现申请已受理：30 元") != null);
	}

	@Test
	public void expertIncomeAsksForAWithdrawalPasswordFirst() throws Exception {
		// Logs in a seeded expert account, whose income the test expects to total 60 from one
		// critique.
		JSONObject answer = JSON.parseObject(HttpUtil.getInstance().login("wangming", "expert1", HttpUtil.IP));
		new InitUserLogin(app, answer.getJSONObject("result")).setInfo("wangming", "expert1");
		Personal_Income in = Robolectric.buildActivity(Personal_Income.class, incomeFromTheBox()).setup().get();
		waitUntil(() -> "60".equals(text(in, R.id.tv_total_income)));
		assertEquals("您在评画累计点评 1条", text(in, R.id.tv_reply_count));
		in.findViewById(R.id.btn_withdraw).performClick();
		waitUntil(() -> shadowOf(in).peekNextStartedActivity() != null);
		Intent password = shadowOf(in).getNextStartedActivity();
		// With no withdrawal password set, the button opens Personal_Password with flag 1 instead
		// of the withdraw screen.
		assertEquals(Personal_Password.class.getName(), password.getComponent().getClassName());
		assertEquals(1, password.getIntExtra("flag", 0));
	}

	@Test
	public void promotionCardEditAndShare() throws Exception {
		loginAs("me", "STUDENT");
		Personal_Share s = Robolectric.buildActivity(Personal_Share.class).setup().get();
		// The card shows 我是: plus the nickname, at first the login name.
		waitUntil(() -> "我是:me".equals(text(s, R.id.tv_myname)));
		s.findViewById(R.id.btn_edit).performClick();
		Intent edit = shadowOf(s).getNextStartedActivityForResult().intent;
		Personal_Share_Edit e = Robolectric.buildActivity(Personal_Share_Edit.class, edit).setup().get();
		// An empty description makes save refuse with a toast and keep the edit screen open.
		type(e, R.id.et_desc, "");
		e.findViewById(R.id.btn_save).performClick();
		assertEquals("推广昵称、推广描述信息不能为空!!", ShadowToast.getTextOfLatestToast());
		type(e, R.id.et_nickname, "画画的我");
		type(e, R.id.et_desc, "一起来学素描");
		e.findViewById(R.id.btn_save).performClick();
		waitUntil(e::isFinishing);
		// RESULT_CANCELED is fed back, yet the test expects the card to show the saved nickname
		// and description.
		shadowOf(s).receiveResult(edit, Activity.RESULT_CANCELED, null);
		waitUntil(() -> "我是:画画的我".equals(text(s, R.id.tv_myname)) && "一起来学素描".equals(text(s, R.id.tv_desc)));

		// share through the system's share sheet
		s.findViewById(R.id.ib_share).performClick();
		// The share button opens a popup; grid position 5 starts the system chooser, whose wrapped
		// intent carries EXTRA_TEXT beginning with the nickname followed by the promotion link.
		View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((GridView) sheet.findViewById(R.id.gv)).performItemClick(null, 5, 5);
		Intent chooser = shadowOf(s).getNextStartedActivity();
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared.startsWith("画画的我http://www.artreview.example/website/promotion/"));
	}

	@Test
	public void leaderboard() throws Exception {
		loginAs("me", "STUDENT");
		Personal_Top t = Robolectric.buildActivity(Personal_Top.class).setup().get();
		View pager = t.findViewById(R.id.pager);
		waitUntil(() -> find(pager, "阿华") != null && find(pager, "王老师") != null);
		// near finds the reply-count view in the same row as the name found in the pager.
		assertEquals("回复数: 1条", ((TextView) near(find(pager, "阿华"), R.id.tv_reply_count)).getText().toString());
	}
}
