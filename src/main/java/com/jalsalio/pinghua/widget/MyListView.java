/*
 * ListView in single-choice mode that measures every row, so it shows at full height inside a
 * scrolling parent.
 */
package com.jalsalio.pinghua.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 支付方式等单选列表：高度展开显示全部行，单选模式（setItemChecked / getCheckedItemPosition）。
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChoiceMode(CHOICE_MODE_SINGLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This is the largest size a MeasureSpec can hold, so AT_MOST does not limit the height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
