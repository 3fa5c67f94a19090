/*
 * Runs once per process, before any activity. It initialises the shared ImageLoader singleton with
 * default settings and sets up the chat client, so later screens can use both without their own
 * setup.
 */
package com.jalsalio.pinghua;

import android.app.Application;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用的 Application（清单的 android:name）：初始化各页直接使用的 ImageLoader 和环信聊天客户端。
 */
public class PinghuaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 图片加载：默认配置
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 聊天：直播间登录、进聊天室前须先初始化
		EMClient.getInstance().init(this, new EMOptions());
	}
}
