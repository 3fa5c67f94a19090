/*
 * Template activity whose onCreate fixes the setup order for subclasses. Each hook runs once per
 * creation, after the layout is set.
 */
package com.jalsalio.pinghua.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity 模板：onCreate 中先设置布局，再依次
 * handleIntent → initView → initInfo → initData → initEvent。
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated first because initView looks up controls in it. initData runs
		// before initEvent, so listeners are not yet attached when data loading starts.
		setContentView(getLayoutId());
		handleIntent(getIntent());
		initView();
		initInfo();
		initData();
		initEvent();
	}

	/** 页面布局 */
	protected abstract int getLayoutId();

	/** 读取启动参数 */
	protected abstract void handleIntent(Intent intent);

	/** 查找控件 */
	protected abstract void initView();

	/** 设置页面信息（标题等），在请求数据之前 */
	protected abstract void initInfo();

	/** 请求数据 */
	protected abstract void initData();

	/** 设置监听 */
	protected abstract void initEvent();
}
