/*
 * Vertical layout that turns an adapter's items into plain child views, with no scrolling or
 * recycling of its own.
 */
package com.jalsalio.pinghua.forum.praiselist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 不滚动的列表：把 Adapter 的每一项直接加为 LinearLayout 的子 View。
 */
public class LinearListView extends LinearLayout {

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(BaseAdapter adapter) {
		// Each call clears the old children and asks for every view with a null convertView, so
		// nothing is recycled and the cost grows with the item count.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}
}
