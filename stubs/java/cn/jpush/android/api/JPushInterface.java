package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK (not served here). There is no push service here: no notice ever
 * arrives, and an alias is accepted and used for nothing.
 */
public class JPushInterface {
	/** Key of a notice's extra JSON in the intent that opens the app. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		callback.gotResult(0, alias, null);
	}
}
