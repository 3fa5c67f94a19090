/*
 * Turns drags and scrolls at either end of the list into refresh and load-more callbacks, and
 * shows their state in a header row and a footer row. dispatchTouchEvent notes at touch down
 * whether the list sits at its start or end, and on release it compares the pull distance.
 * onScrolled also starts loading when the list reaches its end. refresh and loadMore set their
 * busy flag before calling out, so repeats are ignored until stopRefresh or stopLoadMore, and
 * loading is skipped while a refresh runs. showState rewrites both rows' text from the flags.
 */
package com.jalsalio.pinghua.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的RecyclerView基类，自己装上6格的GridLayoutManager（纵向或横向）。
 * Adapter在第0行放CustomDragHeaderView，在最后一行放CustomDragRecyclerFooterView。
 * 在开头继续拉动或点击头部时刷新，到stopRefresh为止；滚到末尾或在末尾继续拉动时加载更多，
 * 到stopLoadMore为止只回调一次。
 */
public class RefreshLoadRecyclerView extends RecyclerView {

	/** 上拉加载更多的回调 */
	public interface LoadMoreListener {
		void onLoadMore();
	}

	/** 下拉刷新的回调 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final boolean vertical;
	/**
	 * 60 dp in pixels: at density 2 a pull must exceed 120 px.
	 */
	private final int pullDistance;
	private LoadMoreListener loadMoreListener;
	private OnRefreshListener refreshListener;
	private boolean loadEnable = true;
	private boolean refreshing;
	private boolean loading;
	private TextView header;
	private TextView footer;
	private float downPos;
	private boolean downAtStart;
	private boolean downAtEnd;

	/**
	 * Package-private, so only code in this package, such as the two subclasses, chooses the
	 * orientation; the same value sets both the layout manager and the axis used for touches and
	 * scrolls.
	 */
	RefreshLoadRecyclerView(Context context, AttributeSet attrs, int orientation) {
		super(context, attrs);
		vertical = orientation == VERTICAL;
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		setLayoutManager(new GridLayoutManager(context, 6, orientation, false));
	}

	public void setLoadMoreListener(LoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** 是否允许加载更多 */
	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		showState();
	}

	public void stopRefresh() {
		refreshing = false;
		showState();
	}

	public void stopLoadMore() {
		loading = false;
		showState();
	}

	private boolean canScroll(int direction) {
		return vertical ? canScrollVertically(direction) : canScrollHorizontally(direction);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float pos = vertical ? ev.getY() : ev.getX();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downPos = pos;
			// Checked at touch down, before this gesture scrolls anything, so a pull only counts
			// if it began at an end; canScroll(-1) is false when nothing lies before the first
			// row.
			downAtStart = !canScroll(-1);
			downAtEnd = !canScroll(1);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			// 在开头往下（横向时往右）拉够距离刷新，在末尾往上（往左）拉够距离加载
			if (downAtStart && pos - downPos > pullDistance) {
				refresh();
			} else if (downAtEnd && downPos - pos > pullDistance) {
				loadMore();
			}
		}
		// Every event is still passed on, so the list keeps scrolling and the header keeps its
		// click.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrolled(int dx, int dy) {
		// Only forward scrolls count: dy > 0 in vertical mode and dx > 0 in horizontal mode, and
		// only once nothing more lies ahead.
		if ((vertical ? dy : dx) > 0 && !canScroll(1)) {
			loadMore();
		}
	}

	@Override
	public void onChildAttachedToWindow(View child) {
		// Rows are recognized by their type, not their position. Each one is restyled whenever it
		// is attached and given the current state text, and the fields keep the last attached
		// header and footer.
		if (child instanceof CustomDragHeaderView || child instanceof CustomDragRecyclerFooterView) {
			TextView tv = (TextView) child;
			int pad = (int) (16 * getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
			tv.setGravity(Gravity.CENTER);
			if (child instanceof CustomDragHeaderView) {
				header = tv;
				header.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						refresh();
					}
				});
			} else {
				footer = tv;
			}
			showState();
		}
	}

	private void refresh() {
		if (refreshing || refreshListener == null) {
			return;
		}
		// Set before the callback so that a second pull or header tap during the refresh returns
		// early.
		refreshing = true;
		showState();
		refreshListener.onRefresh();
	}

	private void loadMore() {
		if (!loadEnable || loading || refreshing || loadMoreListener == null) {
			return;
		}
		loading = true;
		showState();
		loadMoreListener.onLoadMore();
	}

	// 头部、尾部显示当前状态
	private void showState() {
		// Null until that row has been attached; state set earlier shows once
		// onChildAttachedToWindow runs.
		if (header != null) {
			header.setText(refreshing ? "正在刷新..." : vertical ? "下拉刷新" : "右拉刷新");
		}
		if (footer != null) {
			footer.setText(loading ? "正在加载..." : loadEnable ? "加载更多" : "没有更多了");
		}
	}

	/** 列表头部：显示刷新状态 */
	public static class CustomDragHeaderView extends TextView {
		public CustomDragHeaderView(Context context) {
			super(context);
		}
	}

	/** 列表尾部：显示加载状态 */
	public static class CustomDragRecyclerFooterView extends TextView {
		public CustomDragRecyclerFooterView(Context context) {
			super(context);
		}
	}
}
