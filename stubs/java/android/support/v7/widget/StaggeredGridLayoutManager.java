package android.support.v7.widget;

/**
 * Stand-in for the support library's StaggeredGridLayoutManager (not served here): items, one
 * span each, in lines of spanCount (lines are kept aligned here).
 */
public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {

	public static final int HORIZONTAL = RecyclerView.HORIZONTAL;

	public StaggeredGridLayoutManager(int spanCount, int orientation) {
		mSpanCount = spanCount;
		mOrientation = orientation;
	}
}
