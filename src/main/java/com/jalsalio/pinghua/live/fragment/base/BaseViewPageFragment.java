/*
 * Delays a ViewPager page's data load until two conditions hold, in whichever order they arrive:
 * setUserVisibleHint reports the page as visible, and onCreateView has produced the view. Both
 * paths call lazyLoad, which runs initData at most once per fragment instance.
 */
package com.jalsalio.pinghua.live.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager 页面碎片的基类：懒加载。视图创建后、且第一次对用户可见时才加载数据(initData)，只加载一次。
 * 子类在 initView 里给 view 赋值，initEvent 里设置监听。
 */
public abstract class BaseViewPageFragment extends Fragment {
	// 页面的根视图，由子类的 initView 赋值
	protected View view;
	// 当前是否对用户可见
	protected boolean isVisible;
	// 视图已创建
	private boolean isPrepared;
	// 数据已加载
	private boolean isLoaded;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = getUserVisibleHint();
		lazyLoad();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The subclass builds the view only on the first call. Later calls reuse it, and because
		// isLoaded stays set, the data is not reloaded when the pager recreates the page.
		if (view == null) {
			initView(inflater, container, savedInstanceState);
			initEvent();
		} else if (view.getParent() != null) {
			// 页面被 ViewPager 移除后再回来，沿用原视图
			((ViewGroup) view.getParent()).removeView(view);
		}
		isPrepared = true;
		lazyLoad();
		return view;
	}

	/** 视图已创建且可见时加载一次数据 */
	protected void lazyLoad() {
		if (!isPrepared || !isVisible || isLoaded) {
			return;
		}
		// Set before initData, so a lazyLoad call made during initData is ignored.
		isLoaded = true;
		initData();
	}

	protected abstract void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected abstract void initData();

	protected abstract void initEvent();
}
