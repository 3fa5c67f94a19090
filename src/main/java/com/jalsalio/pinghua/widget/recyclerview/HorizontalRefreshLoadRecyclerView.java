/*
 * Fixes the base list's orientation to horizontal, so the 6 spans become rows and pulls are
 * measured sideways.
 */
package com.jalsalio.pinghua.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横向的刷新、加载列表（6格的横向GridLayoutManager）：在开头往右拉刷新，滚到末尾加载更多
 */
public class HorizontalRefreshLoadRecyclerView extends RefreshLoadRecyclerView {

	public HorizontalRefreshLoadRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs, HORIZONTAL);
	}
}
