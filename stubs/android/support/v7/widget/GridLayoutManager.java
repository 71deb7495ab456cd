// Stand-in for the support library's GridLayoutManager (android.support.v7.widget), which is not served here: it keeps
// the span count and orientation; the RecyclerView stand-in stacks the items in that orientation.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        a(spanCount);
    }

    /** setSpanCount. */
    public void a(int spanCount) {
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        this.spanCount = spanCount;
    }

    public int getSpanCount() {
        return spanCount;
    }
}
