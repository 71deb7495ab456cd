// Stand-in for the support library's StaggeredGridLayoutManager (android.support.v7.widget), which is not served here:
// it keeps the span count and orientation; the RecyclerView stand-in stacks the items in that orientation.
package android.support.v7.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    private int spanCount;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        setSpanCount(spanCount);
        this.orientation = orientation;
    }

    public void setSpanCount(int spanCount) {
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        this.spanCount = spanCount;
    }
}
