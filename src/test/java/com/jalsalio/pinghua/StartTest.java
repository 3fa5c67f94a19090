/*
 * Checks the app's entry points. The launcher intent and the boot broadcast both lead to
 * SplashActivity, and the splash screen moves on to MainActivity with its five tabs.
 */
package com.jalsalio.pinghua;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jalsalio.pinghua.news.News_Index;

public class StartTest extends ServerTestBase {

	@Test
	public void launcherOpensMainActivityWithItsFiveTabs() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jalsalio.pinghua");
		// The launch intent comes from the manifest's launcher entry, so this fails if another
		// activity is marked as the launcher.
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TabWidget tabs = main.getTabHost().getTabWidget();
		assertEquals(5, tabs.getTabCount());
		// The third tab has no title text.
		String[] titles = { "精选", "点评", "", "直播", "我的" };
		for (int i = 0; i < 5; i++)
			assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tabText)).getText().toString());
		// The first tab opens News_Index through the tab host's local activity manager.
		assertEquals(News_Index.class, main.getLocalActivityManager().getCurrentActivity().getClass());
	}

	@Test
	public void bootStartsTheLauncherScreen() {
		new MyBroadcasrRececeiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
	}
}
