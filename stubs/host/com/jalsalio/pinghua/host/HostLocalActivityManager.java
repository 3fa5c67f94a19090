package com.jalsalio.pinghua.host;

import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

/**
 * Host shadow: the device's LocalActivityManager needs an ActivityThread that Robolectric doesn't
 * have. Here each tab's activity is built once through Robolectric and its window handed to the
 * real TabHost.
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {
	private final HashMap<String, Activity> activities = new HashMap<String, Activity>();
	private Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		// Keeps an id's first activity for any later intent, unlike the device.
		Activity activity = activities.get(id);
		if (activity == null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null)
					.resume().get();
			activities.put(id, activity);
		}
		current = activity;
		return activity.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current;
	}

	@Implementation
	protected Activity getActivity(String id) {
		return activities.get(id);
	}
}
