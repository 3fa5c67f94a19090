/*
 * Drives the login, registration, password reset and password change screens against the test
 * server, checking both the app's login state in HttpUtil and MyPreferences and the server's
 * store. Users are created directly in the store with one fixed phone, and SMS codes are read back
 * with lastCode, so a test can type exactly the code the server issued. Multi-screen flows are
 * chained by building each started activity from its Intent and passing result codes back with
 * receiveResult, innermost screen first.
 */
package com.jalsalio.pinghua.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The account screens: log in (with a password, or WeChat/QQ/Weibo, which
 * aren't installed), register with an SMS code, reset a forgotten password, change the login
 * password and set the withdrawal password.
 */
public class AccountTest extends ServerTestBase {

	/**
	 * Every user added here gets this phone, and each SMS step sends its code to it.
	 */
	static final String PHONE = "13800000001";

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private JSONObject addUser(String name) {
		synchronized (server.store) {
			// The phone goes into the profile under movetel, which the preferences check and phone
			// login rely on.
			return server.store.addUser(name, "secret1", "STUDENT", JSON.parseObject("{\"movetel\":\"" + PHONE + "\"}"));
		}
	}

	private String password(String name, String key) {
		synchronized (server.store) {
			return server.store.userByName(name).getString(key);
		}
	}

	/** LoginPage ignores a tap that comes within 500 ms of the last one (ClickUtil) */
	private static void pressLogin(LoginPage a) throws InterruptedException {
		// 600 ms is past the 500 ms window, so every press counts even when calls come back to
		// back.
		Thread.sleep(600);
		a.findViewById(R.id.LoginBtn).performClick();
	}

	/** Gets an SMS code on Register_Verify and goes on with it; answers the screen started next */
	private Intent verify(Register_Verify v, String code) {
		type(v, R.id.et_phone, PHONE);
		v.findViewById(R.id.bt_code).performClick();
		// bt_next becomes enabled once the code request has come back.
		waitUntil(() -> v.findViewById(R.id.bt_next).isEnabled());
		// A null code means type the code the server last sent to PHONE.
		type(v, R.id.et_code, code == null ? server.store.lastCode(PHONE) : code);
		v.findViewById(R.id.bt_next).performClick();
		IntentForResult next = shadowOf(v).getNextStartedActivityForResult();
		// Answers null when the screen starts nothing next, as with a wrong code.
		return next == null ? null : next.intent;
	}

	@Test
	public void loginWithPassword() throws Exception {
		int id = addUser("painter").getIntValue("id");
		LoginPage a = Robolectric.buildActivity(LoginPage.class).setup().get();
		type(a, R.id.loginPageUsername, "painter");
		type(a, R.id.loginPagePasswd, "secret1");
		pressLogin(a);
		waitUntil(a::isFinishing);
		// A successful login finishes the page with RESULT_OK and keeps the user's id and phone in
		// preferences.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(HttpUtil.getInstance().isLogin());
		assertEquals(id, MyPreferences.getUserId(a));
		assertEquals(PHONE, MyPreferences.getMovetel(a));
		assertEquals("", MyPreferences.getPassWord(a)); // not kept on the device
		// The login also sends a broadcast with the login-state-change action to the application.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.jalsalio.pinghua.logstatechange".equals(i.getAction())));
	}

	@Test
	public void loginErrors() throws Exception {
		addUser("painter");
		LoginPage a = Robolectric.buildActivity(LoginPage.class).setup().get();
		type(a, R.id.loginPagePasswd, "secret1");
		pressLogin(a);
		// Without a user name the app only toasts: no token exists in the store afterwards.
		assertEquals(a.getString(R.string.login_username_alert), ShadowToast.getTextOfLatestToast());
		synchronized (server.store) {
			assertTrue(server.store.tokens.isEmpty());
		}

		type(a, R.id.loginPageUsername, "painter");
		type(a, R.id.loginPagePasswd, "wrong");
		pressLogin(a);
		// A wrong password reaches the server; the error toast comes back and the page stays open,
		// not logged in.
		waitUntil(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertFalse(HttpUtil.getInstance().isLogin());
	}

	@Test
	public void thirdPartyLoginEndsNotSignedIn() {
		LoginPage a = Robolectric.buildActivity(LoginPage.class).setup().get();
		a.findViewById(R.id.tv_Qq).performClick();
		a.findViewById(R.id.tv_Weixin).performClick();
		a.findViewById(R.id.tv_Weibo).performClick();
		// Each third-party tap ends cancelled; only the latest toast is checked.
		assertEquals("授权取消！", ShadowToast.getTextOfLatestToast());
		// WeChat's answer when its user cancels
		SendAuth.Resp cancel = new SendAuth.Resp();
		cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		// The cancel response is queued before the entry activity is built, which then finishes
		// during setup.
		WXAPIFactory.queueResp(cancel);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
		waitUntil(() -> true); // its broadcast delivered
		assertFalse(a.isFinishing());
		assertFalse(HttpUtil.getInstance().isLogin());
		synchronized (server.store) {
			// No user with a source key means no third-party account was created.
			assertTrue(server.store.users.values().stream().noneMatch(u -> u.containsKey("source")));
		}
	}

	@Test
	public void registerWithSmsCode() {
		LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
		login.findViewById(R.id.register).performClick();
		IntentForResult toVerify = shadowOf(login).getNextStartedActivityForResult();
		Register_Verify v = Robolectric.buildActivity(Register_Verify.class, toVerify.intent).setup().get();
		Intent toUser = verify(v, null);
		Register_User r = Robolectric.buildActivity(Register_User.class, toUser).setup().get();
		// Waits until field sa is set before filling in the form.
		waitUntil(() -> r.sa != null);
		type(r, R.id.et_name, "newcomer");
		type(r, R.id.et_pw, "pass22");
		type(r, R.id.et_ensure, "pass22");
		r.findViewById(R.id.bt).performClick();
		waitUntil(r::isFinishing);
		// Results go back innermost first: Register_User to Register_Verify, then Register_Verify
		// to LoginPage, and each finishes on receiving it.
		shadowOf(v).receiveResult(toUser, shadowOf(r).getResultCode(), null);
		assertTrue(v.isFinishing());
		shadowOf(login).receiveResult(toVerify.intent, shadowOf(v).getResultCode(), null);
		assertTrue(login.isFinishing());

		// The new user gets the typed password and the verified phone, and the app is left logged
		// in as that user.
		assertEquals("pass22", password("newcomer", "password"));
		synchronized (server.store) {
			assertEquals("newcomer", server.store.userByPhone(PHONE).getString("userName"));
		}
		assertTrue(HttpUtil.getInstance().isLogin());
		assertEquals("newcomer", MyPreferences.getUserName(login));
	}

	@Test
	public void wrongSmsCodeIsRefused() {
		// Started directly with from set to 1; a made-up code starts nothing next and toasts the
		// error.
		Register_Verify v = Robolectric.buildActivity(Register_Verify.class, new Intent().putExtra("from", 1)).setup().get();
		assertNull(verify(v, "12345"));
		assertEquals("请验证码输入错误！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetForgottenPassword() {
		addUser("painter");
		LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
		login.findViewById(R.id.forgetpassword).performClick();
		IntentForResult toVerify = shadowOf(login).getNextStartedActivityForResult();
		Register_Verify v = Robolectric.buildActivity(Register_Verify.class, toVerify.intent).setup().get();
		Intent toForget = verify(v, null);
		Personal_Forget f = Robolectric.buildActivity(Personal_Forget.class, toForget).setup().get();
		type(f, R.id.et_pw_new, "fresh33");
		type(f, R.id.et_pw_ensure, "fresh33");
		f.findViewById(R.id.bt).performClick();
		waitUntil(f::isFinishing);
		// The reset changes the stored password but doesn't log in.
		assertEquals("fresh33", password("painter", "password"));
		// back on the login page, still to log in
		shadowOf(v).receiveResult(toForget, shadowOf(f).getResultCode(), null);
		shadowOf(login).receiveResult(toVerify.intent, shadowOf(v).getResultCode(), null);
		// Passing the results back leaves the login page open, not logged in.
		assertFalse(login.isFinishing());
		assertFalse(HttpUtil.getInstance().isLogin());
	}

	@Test
	public void changeLoginAndWithdrawalPasswords() throws Exception {
		// logged in with the phone: the app keeps it as the user name
		addUser("painter");
		LoginPage a = Robolectric.buildActivity(LoginPage.class).setup().get();
		type(a, R.id.loginPageUsername, PHONE);
		type(a, R.id.loginPagePasswd, "secret1");
		pressLogin(a);
		waitUntil(a::isFinishing);

		// flag 0 opens the login-password form, where the current password is typed first.
		Personal_Password p = Robolectric.buildActivity(Personal_Password.class, new Intent().putExtra("flag", 0)).setup().get();
		type(p, R.id.et_pw, "secret1");
		type(p, R.id.et_pw_new, "newpw44");
		type(p, R.id.et_pw_ensure, "newpw44");
		p.findViewById(R.id.bt).performClick();
		waitUntil(p::isFinishing);
		assertEquals("newpw44", password("painter", "password"));
		// The new password is kept on the server but not on the device.
		assertEquals("", MyPreferences.getPassWord(p));

		// flag 1 with from 2 opens the withdrawal-password form, which asks for an SMS code
		// instead of the old password.
		Personal_Password w = Robolectric.buildActivity(Personal_Password.class, new Intent().putExtra("flag", 1).putExtra("from", 2)).setup().get();
		type(w, R.id.et_phone, PHONE);
		w.findViewById(R.id.bt_verification_get).performClick();
		// Waits until the server has issued a code to PHONE.
		waitUntil(() -> server.store.lastCode(PHONE) != null);
		// a wrong code is refused and changes nothing
		type(w, R.id.et_verification_entry, "12345");
		type(w, R.id.et_pw_new, "123456");
		w.findViewById(R.id.bt).performClick();
		// The wait ends on either outcome, so the asserts below can tell a refusal from a wrong
		// code being accepted.
		waitUntil(() -> "验证码错误！".equals(ShadowToast.getTextOfLatestToast()) || w.isFinishing());
		assertEquals("验证码错误！", ShadowToast.getTextOfLatestToast());
		// paymentPassword stays null after the refusal.
		assertNull(password("painter", "paymentPassword"));
		type(w, R.id.et_verification_entry, server.store.lastCode(PHONE));
		w.findViewById(R.id.bt).performClick();
		waitUntil(w::isFinishing);
		assertEquals("提现密码设置成功", ShadowToast.getTextOfLatestToast());
		// With the issued code the form finishes and the store holds the new withdrawal password.
		assertEquals("123456", password("painter", "paymentPassword"));
	}
}
