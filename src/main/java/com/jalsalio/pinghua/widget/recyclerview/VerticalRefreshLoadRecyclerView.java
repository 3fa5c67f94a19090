/*
 * Fixes the base list's orientation to vertical, so pulls and end checks use the y axis and
 * downward scrolling.
 */
package com.jalsalio.pinghua.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 纵向的下拉刷新、上拉加载列表（6格的纵向GridLayoutManager）
 */
public class VerticalRefreshLoadRecyclerView extends RefreshLoadRecyclerView {

	public VerticalRefreshLoadRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs, VERTICAL);
	}
}
