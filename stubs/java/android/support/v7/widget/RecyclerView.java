package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's RecyclerView (not served here): a small working list. It
 * holds a ScrollView (a HorizontalScrollView for a horizontal layout manager) with a LinearLayout
 * inside. On setAdapter and on each notify call it makes one ViewHolder per item with that item's
 * view type, binds it, and lays the items out in lines of the manager's span count. Views are not
 * recycled and changes are not animated.
 */
public class RecyclerView extends FrameLayout {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private Adapter mAdapter;
	private LayoutManager mLayout;
	private FrameLayout mScroll;
	private LinearLayout mContent;
	private final List<ViewHolder> mHolders = new ArrayList<ViewHolder>();
	private int mPendingScroll = -1;

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			// The old adapter gets no onDetachedFromRecyclerView call here, unlike the library.
			mAdapter.mRecyclerView = null;
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.mRecyclerView = this;
			adapter.onAttachedToRecyclerView(this);
		}
		rebuild();
	}

	public void setLayoutManager(LayoutManager layout) {
		mLayout = layout;
		rebuild();
	}

	public LayoutManager getLayoutManager() {
		return mLayout;
	}

	/** Items are not animated here. */
	public void setItemAnimator(ItemAnimator animator) {
	}

	/** Scrolls the item to the start of the list at the next layout. */
	public void scrollToPosition(int position) {
		mPendingScroll = position;
		requestLayout();
	}

	/** Called when the list has scrolled by dx, dy; subclasses override it. */
	public void onScrolled(int dx, int dy) {
	}

	/** Called for each item view when it is put into the list; subclasses override it. */
	public void onChildAttachedToWindow(View child) {
	}

	@Override
	public boolean canScrollVertically(int direction) {
		return mScroll != null && mScroll.canScrollVertically(direction);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		return mScroll != null && mScroll.canScrollHorizontally(direction);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mPendingScroll >= 0 && mPendingScroll < mHolders.size()) {
			View item = mHolders.get(mPendingScroll).itemView;
			View line = (View) item.getParent();
			mScroll.scrollTo(line.getLeft() + item.getLeft(), line.getTop() + item.getTop());
		}
		mPendingScroll = -1;
	}

	// 重新创建并绑定全部item
	@SuppressWarnings("unchecked")
	private void rebuild() {
		// Without a layout manager, items still show here in one column; the library lays out
		// nothing.
		boolean vertical = mLayout == null || mLayout.mOrientation == VERTICAL;
		if (mScroll == null || (mScroll instanceof ScrollView) != vertical) {
			removeAllViews();
			// 滚动时告诉onScrolled
			mScroll = vertical ? new ScrollView(getContext()) {
				@Override
				protected void onScrollChanged(int x, int y, int oldX, int oldY) {
					super.onScrollChanged(x, y, oldX, oldY);
					onScrolled(x - oldX, y - oldY);
				}
			} : new HorizontalScrollView(getContext()) {
				@Override
				protected void onScrollChanged(int x, int y, int oldX, int oldY) {
					super.onScrollChanged(x, y, oldX, oldY);
					onScrolled(x - oldX, y - oldY);
				}
			};
			mContent = new LinearLayout(getContext());
			mContent.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
			mScroll.addView(mContent, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
					: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			addView(mScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		mContent.removeAllViews();
		mHolders.clear();
		if (mAdapter == null) {
			return;
		}
		int spans = mLayout == null ? 1 : mLayout.mSpanCount;
		LinearLayout line = null;
		int used = 0;
		for (int i = 0; i < mAdapter.getItemCount(); i++) {
			ViewHolder holder = mAdapter.onCreateViewHolder(this, mAdapter.getItemViewType(i));
			mAdapter.onBindViewHolder(holder, i);
			mHolders.add(holder);
			// 一行（横向时为一列）放满spanCount格后换行
			int span = Math.min(spans, mLayout == null ? 1 : mLayout.getSpanSize(i));
			if (line == null || used + span > spans) {
				line = new LinearLayout(getContext());
				line.setOrientation(vertical ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
				line.setWeightSum(spans);
				mContent.addView(line, vertical ? new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
						: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
				used = 0;
			}
			used += span;
			View view = holder.itemView;
			ViewGroup.LayoutParams p = view.getLayoutParams();
			int size = p == null ? LayoutParams.WRAP_CONTENT : vertical ? p.height : p.width;
			LinearLayout.LayoutParams lp = vertical ? new LinearLayout.LayoutParams(0, size, span)
					: new LinearLayout.LayoutParams(size, 0, span);
			if (p instanceof MarginLayoutParams) {
				MarginLayoutParams m = (MarginLayoutParams) p;
				lp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
			}
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			line.addView(view, lp);
			onChildAttachedToWindow(view);
		}
	}

	/** Makes and binds the item views. */
	public static abstract class Adapter<VH extends ViewHolder> {

		private RecyclerView mRecyclerView;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		}

		public final void notifyDataSetChanged() {
			if (mRecyclerView != null) {
				mRecyclerView.rebuild();
			}
		}

		// 每次变动都重建整个列表
		public final void notifyItemInserted(int position) {
			notifyDataSetChanged();
		}

		public final void notifyItemRangeInserted(int positionStart, int itemCount) {
			notifyDataSetChanged();
		}

		public final void notifyItemRemoved(int position) {
			notifyDataSetChanged();
		}

		public final void notifyItemRangeChanged(int positionStart, int itemCount) {
			notifyDataSetChanged();
		}
	}

	/** One item's view. */
	public static abstract class ViewHolder {

		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	/** Orientation and span count of the list. */
	public static abstract class LayoutManager {

		int mOrientation = VERTICAL;
		int mSpanCount = 1;

		int getSpanSize(int position) {
			return 1;
		}
	}

	/** Item animations (none here). */
	public static abstract class ItemAnimator {
	}
}
