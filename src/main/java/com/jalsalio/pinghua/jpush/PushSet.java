/*
 * Thin wrapper around JPush alias registration. The result callback ignores the returned code and
 * tags, so setAlias gives the caller no outcome.
 */
package com.jalsalio.pinghua.jpush;

import android.content.Context;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * 推送设置：登录后以用户 id 为别名，退出时以空串清除别名。
 */
public class PushSet {

	private Context context;

	public PushSet(Context context) {
		this.context = context;
	}

	public void setAlias(String alias) {
		JPushInterface.setAlias(context, alias, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
			}
		});
	}
}
