// Stand-in for the support library's GridLayoutManager (android.support.v7.widget), which is not served here: it keeps
// the span count and orientation; the RecyclerView stand-in lays out that many items per line across the orientation.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        setSpanCount(spanCount);
    }

    public void setSpanCount(int spanCount) {
        setSpanCountInternal(spanCount);
    }

    public int getSpanCount() {
        return spanCount;
    }
}
