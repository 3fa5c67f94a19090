/*
 * Covers profile editing and the settings screens against the test server, reading results back
 * from the store's baseUser, files, spreads, feedback and tokens. Dialog buttons are pressed
 * through press, which idles the main looper so the click's handler has run before the next check;
 * list dialogs are answered with clickOnItem. Picked photos and the cache check use real files in
 * the app's cache and in ImageUtils' storage directory. The update test drives the same dialog
 * from both MainActivity and Setting_Main, and the logout test ends back in MainActivity on its
 * first tab with LoginPage started.
 */
package com.jalsalio.pinghua.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.MainActivity;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.newpersonal.MyPersonal;
import com.jalsalio.pinghua.util.ImageUtils;
import com.jalsalio.pinghua.util.MyPreferences;

/**
 * Edit the profile and the head photo; the settings (version check and update
 * download, cache, feedback, about, invite code, Alipay account, log out).
 */
public class SettingsTest extends ServerTestBase {

	/**
	 * Decoded with Base64 and written to a .png file, which the head-photo pick below returns.
	 */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mM4sSCFJMQwqmFUw/DVAADwUMwQ2EHL1AAAAABJRU5ErkJggg==";
	private final Context app = RuntimeEnvironment.getApplication();

	private JSONObject baseUser(int id) {
		synchronized (server.store) {
			// Reads the user's baseUser from the store by id under the store's lock.
			return server.store.user(id).getJSONObject("baseUser");
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Presses the latest dialog's button (handled on the main looper) */
	private static void press(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Idling runs work the click posted, so checks after press see its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editProfileAndHeadPhoto() throws Exception {
		int id = loginAs("painter", "STUDENT").getIntValue("id");
		baseUser(id).put("realName", "李画");
		Setting_Main s = Robolectric.buildActivity(Setting_Main.class).setup().get();
		s.findViewById(R.id.ll_info_modify).performClick();
		Personal_Detail d = Robolectric.buildActivity(Personal_Detail.class, shadowOf(s).getNextStartedActivity()).setup().get();
		// The real name set in the store shows once the detail screen has loaded the profile.
		waitUntil(() -> "李画".equals(text(d, R.id.tv_realName)));

		d.findViewById(R.id.ll_nickName).performClick();
		d.et.setText("小画家");
		press(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> "小画家".equals(text(d, R.id.tv_nickName)) && "小画家".equals(baseUser(id).getString("nickName")));

		d.findViewById(R.id.ll_sex).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// List item 1 is 女, which the server stores as FEMALE.
		waitUntil(() -> "女".equals(text(d, R.id.tv_sex)));
		assertEquals("FEMALE", baseUser(id).getString("sex"));

		d.findViewById(R.id.ll_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 2 is March and the label reads 2001-03-05.
		date.updateDate(2001, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "2001-03-05".equals(text(d, R.id.tv_birthday)) && baseUser(id).getString("birthday") != null);

		// head photo from the album: a small picture goes up as it is
		d.findViewById(R.id.ll_civ_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Item 1 chooses the album, started for a result that is answered with the PNG file's Uri.
		Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
		File f = File.createTempFile("head", ".png", app.getCacheDir());
		Files.write(f.toPath(), Base64.getDecoder().decode(PNG));
		shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		// The wait needs the server's photo path to match the one the app keeps in preferences.
		waitUntil(() -> baseUser(id).getString("photo") != null && baseUser(id).getString("photo").equals(MyPreferences.getUserImage(app)));
		synchronized (server.store) {
			// The uploaded bytes are stored under that same path.
			assertTrue(server.store.files.containsKey(baseUser(id).getString("photo")));
		}
	}

	@Test
	public void editFromItsIntent() throws Exception {
		int id = loginAs("painter", "STUDENT").getIntValue("id");
		JSONObject b = new JSONObject(baseUser(id));
		b.put("sex", "FEMALE");
		// sex FEMALE checks radio1, and the blank email makes the first save be refused.
		b.put("email", "");
		Personal_Edit e = Robolectric.buildActivity(Personal_Edit.class, new Intent().putExtra("baseuser", b.toJSONString())).setup().get();
		assertEquals(R.id.radio1, ((RadioGroup) e.findViewById(R.id.rg_sex)).getCheckedRadioButtonId());
		type(e, R.id.et_nickname, "新名字");
		type(e, R.id.et_birthday, "2000-01-02");
		e.findViewById(R.id.bt_save).performClick();
		assertEquals("请输入邮箱！", ShadowToast.getTextOfLatestToast());
		type(e, R.id.et_email, "painter@example.com");
		e.findViewById(R.id.bt_save).performClick();
		waitUntil(e::isFinishing);
		// After the second save the server holds the new nickname and email.
		assertEquals("新名字", baseUser(id).getString("nickName"));
		assertEquals("painter@example.com", baseUser(id).getString("email"));
	}

	@Test
	public void editWithoutSexYet() throws Exception {
		// a newly registered user has no sex in its base user
		int id = loginAs("painter", "STUDENT").getIntValue("id");
		Personal_Edit e = Robolectric.buildActivity(Personal_Edit.class, new Intent().putExtra("baseuser", baseUser(id).toJSONString())).setup().get();
		// With no sex set, the first radio is checked.
		assertEquals(R.id.radio0, ((RadioGroup) e.findViewById(R.id.rg_sex)).getCheckedRadioButtonId());
		type(e, R.id.et_email, "painter@example.com");
		type(e, R.id.et_birthday, "2000-01-02");
		e.findViewById(R.id.bt_save).performClick();
		waitUntil(e::isFinishing);
		assertEquals("painter@example.com", baseUser(id).getString("email"));
	}

	@Test
	public void editRefusedByTheServer() throws Exception {
		int id = loginAs("painter", "STUDENT").getIntValue("id");
		Personal_Edit e = Robolectric.buildActivity(Personal_Edit.class, new Intent().putExtra("baseuser", baseUser(id).toJSONString())).setup().get();
		synchronized (server.store) {
			server.store.users.remove(id); // the account is gone from the server
		}
		type(e, R.id.et_email, "painter@example.com");
		type(e, R.id.et_birthday, "2000-01-02");
		e.findViewById(R.id.bt_save).performClick();
		// The save reaches the server and fails, showing edit_failed and leaving the screen open.
		waitUntil(() -> e.getString(R.string.edit_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(e.isFinishing());
	}

	@Test
	public void versionCheckAndUpdateDownload() throws Exception {
		Setting_Main s = Robolectric.buildActivity(Setting_Main.class).setup().get();
		s.findViewById(R.id.ll_version).performClick();
		// With the seeded version the check reports that the app is up to date.
		waitUntil(() -> "已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));

		// a newer version whose file is not this app's package: downloaded, then refused
		synchronized (server.store) {
			// The version code is raised to 2 and its url points to a 4096-byte file of zeros in
			// the store's files.
			server.store.seed.getJSONObject("version").fluentPut("code", 2).fluentPut("content", "评画 2.0 发布")
					.put("url", HttpUtil.getInstance().getImageUrl("download/pinghua-2.apk"));
			server.store.files.put("download/pinghua-2.apk", new byte[4096]);
		}
		// the update dialog itself, not the checking ProgressDialog shown before it; then the end of its download
		BooleanSupplier updateDialog = () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& "评画 2.0 发布".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// Done once the latest dialog is a ProgressDialog that is no longer showing.
		BooleanSupplier downloadDone = () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing();
		// MainActivity checks on start; the downloaded file reaches 100 but isn't left in storage,
		// and nothing is started to install it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(updateDialog);
		press(DialogInterface.BUTTON_POSITIVE);
		waitUntil(downloadDone);
		assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
		assertFalse(new File(ImageUtils.getStorageDirectory(), "pinghua-2.apk").exists());
		assertNull(shadowOf((Activity) main).getNextStartedActivity());

		// The same check started from settings goes the same way.
		s.findViewById(R.id.ll_version).performClick();
		waitUntil(updateDialog);
		press(DialogInterface.BUTTON_POSITIVE);
		waitUntil(downloadDone);
		assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
		assertFalse(new File(ImageUtils.getStorageDirectory(), "pinghua-2.apk").exists());
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void cacheAboutInviteCodeAndAlipayAccount() throws Exception {
		loginAs("painter", "STUDENT");
		File cached = new File(ImageUtils.getStorageDirectory(), "old.jpg");
		cached.getParentFile().mkdirs();
		// A 2048-byte file in the storage directory is what clearing the cache must remove.
		Files.write(cached.toPath(), new byte[2048]);
		Setting_Main s = Robolectric.buildActivity(Setting_Main.class).setup().get();
		s.findViewById(R.id.ll_clear).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(cached.exists());
		assertEquals("清除完成！", ShadowToast.getTextOfLatestToast());

		s.findViewById(R.id.ll_about).performClick();
		AboutPage about = Robolectric.buildActivity(AboutPage.class, shadowOf(s).getNextStartedActivity()).setup().get();
		// The about page's title bar reads 关于.
		assertEquals("关于", ((TextView) about.findViewById(R.id.rl_title).findViewById(R.id.tv_title)).getText().toString());

		// invite code: choose 应用商店; once set it can't be changed
		s.findViewById(R.id.ll_invite).performClick();
		// The invite dialog is awaited until it is the latest dialog and showing.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		// List item 1 is 应用商店; confirming stores the spread code PH002 on the server.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		press(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> "应用商店".equals(text(s, R.id.tv_invite)));
		synchronized (server.store) {
			assertTrue(server.store.spreads.containsValue("PH002"));
		}
		s.findViewById(R.id.ll_invite).performClick();
		// A second tap only toasts that the code can't be changed.
		assertEquals("您已设置邀请码，无法修改！", ShadowToast.getTextOfLatestToast());

		// the Alipay account is kept on the device
		s.findViewById(R.id.ll_set_alipay_account).performClick();
		Personal_Set_alipayAccount a = Robolectric.buildActivity(Personal_Set_alipayAccount.class, shadowOf(s).getNextStartedActivity()).setup().get();
		type(a, R.id.et_name, "张三");
		a.findViewById(R.id.bt).performClick();
		// With only a name the screen toasts for the account.
		assertEquals("请输入支付宝账号！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_alipay_account, "painter@alipay.example");
		a.findViewById(R.id.bt).performClick();
		assertTrue(a.isFinishing());
		// With both filled the screen finishes at once and keeps account and name joined by a
		// comma in preferences.
		assertEquals("painter@alipay.example,张三", MyPreferences.getAlipayAccount(app));
	}

	@Test
	public void feedback() throws Exception {
		loginAs("painter", "STUDENT");
		Setting_Main s = Robolectric.buildActivity(Setting_Main.class).setup().get();
		s.findViewById(R.id.ll_feedback).performClick();
		Feedback_Main f = Robolectric.buildActivity(Feedback_Main.class, shadowOf(s).getNextStartedActivity()).setup().get();
		f.findViewById(R.id.bt).performClick();
		// An empty opinion is refused with a toast.
		assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
		type(f, R.id.et_content, "希望增加水彩分类");
		f.findViewById(R.id.bt).performClick();
		waitUntil(f::isFinishing);
		synchronized (server.store) {
			// The submitted text becomes the first feedback entry on the server.
			assertEquals("希望增加水彩分类", server.store.feedback.get(0).getString("opinion"));
		}
	}

	@Test
	public void logoutRebuildsTheTabsAndAsksForLogin() throws Exception {
		int id = loginAs("painter", "STUDENT").getIntValue("id");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab 4 is the personal tab, hosted as local activity D; its head image opens settings.
		main.getTabHost().setCurrentTab(4);
		MyPersonal p = (MyPersonal) main.getLocalActivityManager().getActivity("D");
		p.findViewById(R.id.headImg).performClick();
		Setting_Main s = Robolectric.buildActivity(Setting_Main.class, shadowOf(p).getNextStartedActivity()).setup().get();
		s.findViewById(R.id.bt_logout).performClick();
		waitUntil(s::isFinishing);
		// Logging out clears the app's login and removes the user's token from the store.
		assertFalse(HttpUtil.getInstance().isLogin());
		synchronized (server.store) {
			assertFalse(server.store.tokens.containsValue(id));
		}
		// MainActivity goes back to tab 0 and starts LoginPage.
		waitUntil(() -> main.getTabHost().getCurrentTab() == 0);
		assertEquals(LoginPage.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
	}
}
