/*
 * Adds pull-to-refresh and load-more to a ListView. onTouchEvent turns a downward drag that starts
 * at the top into a growing header, and starts a refresh when it is released past headerHeight.
 * onScrollStateChanged starts a load when scrolling stops with the footer in view. The flags
 * isRefreshing and isLoading keep each request single until the caller ends it with
 * onRefreshComplete or onLoadComplete. setResultSize sets isLoadFull, which stops further loads.
 */
package com.jalsalio.pinghua.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView。第 0 行是刷新头（点击位置要减 1），最后一行是加载脚。
 * 在顶部下拉超过刷新头高度后松开触发 OnRefreshListener；滚到最后一行触发一次 OnLoadListener，
 * 直到 onLoadComplete()。setResultSize 收到不满一页的结果时表示没有更多，不再加载。
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
	private static final int PAGE_SIZE = 10; // 每页条数，与请求的 pageSize 一致

	private final TextView header; // 刷新头的文字，放在 headerView 里，高度随下拉变化
	private final TextView footer;
	/**
	 * 50 dp converted to pixels (100 px at density 2). It is both the pull needed to refresh and
	 * the header's height while a refresh runs.
	 */
	private final int headerHeight;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	private boolean loadEnable = true;
	private boolean isLoading;
	private boolean isLoadFull;
	private boolean isRefreshing;
	private float startY = -1; // 在顶部开始下拉时的 y，-1 表示没在下拉

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		header = newTextView(context, "下拉刷新");
		header.setVisibility(GONE);
		FrameLayout headerView = new FrameLayout(context); // 文字隐藏时高度为 0
		// The text starts at height 0 and GONE inside its frame, so the header row takes no space
		// until a pull begins.
		headerView.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		footer = newTextView(context, "上拉加载更多");
		footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		// Passing false for isSelectable keeps the header and footer from acting as clickable
		// items.
		addHeaderView(headerView, null, false);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	private static TextView newTextView(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(0xff888888);
		tv.setText(text);
		return tv;
	}

	private void setHeaderHeight(int height) {
		// Repeated MOVE events often give the same height, so layout is only requested when the
		// height changes.
		if (header.getLayoutParams().height != height) {
			header.getLayoutParams().height = height;
			header.setVisibility(height > 0 ? VISIBLE : GONE);
			header.requestLayout();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onRefreshListener != null && !isRefreshing) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A pull counts only when the gesture starts with the first row at the top;
				// otherwise -1 marks "not pulling".
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// Picks up a gesture that scrolled the list back to the top partway through.
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					// The header grows by half the finger's travel. At density 1, a 120 px drag
					// gives a 60 px header, which is past the 50 px threshold, so "release to
					// refresh" shows.
					int pull = (int) Math.max(0, (ev.getY() - startY) / 2);
					setHeaderHeight(pull);
					header.setText(pull >= headerHeight ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// CANCEL ends the gesture like UP: past the threshold it refreshes, and otherwise
				// the header collapses to 0.
				if (startY >= 0 && header.getLayoutParams().height >= headerHeight) {
					isRefreshing = true;
					setHeaderHeight(headerHeight);
					header.setText("正在刷新...");
					onRefreshListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
				startY = -1;
				break;
			}
		}
		// The event is always passed on, so ordinary scrolling keeps working during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在最后一行（加载脚可见）时加载下一页
		if (scrollState == SCROLL_STATE_IDLE && loadEnable && !isLoading && !isLoadFull
				&& onLoadListener != null && getAdapter() != null
				&& getLastVisiblePosition() == getAdapter().getCount() - 1) {
			// getAdapter returns the wrapper that includes the header and footer, so count - 1 is
			// the footer's position. isLoading then blocks new loads until onLoadComplete.
			isLoading = true;
			footer.setText("正在加载...");
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onRefreshComplete() {
		isRefreshing = false;
		setHeaderHeight(0);
		header.setText("下拉刷新");
	}

	public void onLoadComplete() {
		isLoading = false;
		footer.setText(isLoadFull ? "没有更多了" : "上拉加载更多");
	}

	/** 本次请求返回的条数：不满一页表示已全部加载 */
	public void setResultSize(int resultSize) {
		// For example, 7 results means isLoadFull is true; a full page of 10 leaves loading
		// enabled.
		isLoadFull = resultSize < PAGE_SIZE;
		footer.setText(isLoadFull ? "没有更多了" : "上拉加载更多");
	}

	/** 是否启用加载更多；关闭时去掉加载脚 */
	public void setLoadEnable(boolean enable) {
		loadEnable = enable;
		// Removing the footer first keeps it from being added twice when setLoadEnable(true) is
		// called repeatedly.
		removeFooterView(footer);
		if (enable) {
			addFooterView(footer, null, false);
		}
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
