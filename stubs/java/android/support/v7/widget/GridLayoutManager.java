package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's GridLayoutManager (not served here): items are put in lines
 * of spanCount spans, each taking the spans its SpanSizeLookup gives (1 without one).
 */
public class GridLayoutManager extends RecyclerView.LayoutManager {

	private SpanSizeLookup mSpanSizeLookup;

	public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
		// reverseLayout is ignored here, unlike the library's.
		mSpanCount = spanCount;
		mOrientation = orientation;
	}

	public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
		mSpanSizeLookup = spanSizeLookup;
	}

	public int getSpanCount() {
		return mSpanCount;
	}

	@Override
	int getSpanSize(int position) {
		return mSpanSizeLookup == null ? 1 : mSpanSizeLookup.getSpanSize(position);
	}

	/** How many spans each item takes. */
	public static abstract class SpanSizeLookup {
		public abstract int getSpanSize(int position);
	}
}
