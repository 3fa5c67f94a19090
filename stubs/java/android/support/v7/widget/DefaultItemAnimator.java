package android.support.v7.widget;

/**
 * Stand-in for the support library's DefaultItemAnimator (not served here): the RecyclerView
 * stand-in does not animate items.
 */
public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
