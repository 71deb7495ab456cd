// Stand-in for the support library's StaggeredGridLayoutManager (android.support.v7.widget), which is not served here:
// it keeps the span count and orientation; the RecyclerView stand-in lays out that many items per line across the
// orientation.
package android.support.v7.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        setSpanCount(spanCount);
        this.orientation = orientation;
    }

    public void setSpanCount(int spanCount) {
        setSpanCountInternal(spanCount);
    }
}
