// Stand-in for the support library's LinearLayoutManager (android.support.v7.widget), which is not served here: it holds
// the orientation the RecyclerView stand-in stacks its items in and answers which item views are on screen.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    public void setOrientation(int orientation) {
        setOrientationInternal(orientation);
    }

    /** The adapter position of the first item view on screen, or -1. */
    public int findFirstVisibleItemPosition() {
        for (int i = 0; recyclerView != null && i < recyclerView.getChildCount(); i++) {
            if (recyclerView.isOnScreen(recyclerView.getChildAt(i))) {
                return recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i));
            }
        }
        return -1;
    }

    /** The adapter position of the last item view on screen, or -1. */
    public int findLastVisibleItemPosition() {
        for (int i = recyclerView == null ? -1 : recyclerView.getChildCount() - 1; i >= 0; i--) {
            if (recyclerView.isOnScreen(recyclerView.getChildAt(i))) {
                return recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i));
            }
        }
        return -1;
    }
}
