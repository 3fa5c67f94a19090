package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush SDK (not served here): answer of JPushInterface.setAlias (0 = set).
 */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
