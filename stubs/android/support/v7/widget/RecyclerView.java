// Stand-in for the support library's RecyclerView (android.support.v7.widget), which is not served here: a LinearLayout
// that creates and binds one holder per adapter item, shows the item views in order, re-binds them on every notify and
// reports positions. Each item takes its own size along the orientation, in lines of the layout manager's span count
// across it. A drag, also one that starts on an item once it passes the touch slop, scrolls the items between the
// start and the end of the content (no fling) and reports DRAGGING, then IDLE on release, to the scroll listeners.
// It does not recycle off-screen views.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final List<OnItemTouchListener> touchListeners = new ArrayList<>();
    private OnItemTouchListener touchTarget;
    private int scrollState = SCROLL_STATE_IDLE;
    private float dragStart;
    private float dragFrom;
    private int contentLength;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager manager) {
        layoutManager = manager;
        manager.recyclerView = this;
        setOrientation(manager.orientation);
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) {
            for (ViewHolder holder : holders) {
                drop(holder);
            }
            holders.clear();
            removeAllViews();
            adapter.recyclerViews.remove(this);
            adapter.onDetachedFromRecyclerView(this);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.recyclerViews.add(this);
            adapter.onAttachedToRecyclerView(this);
        }
        bindAll();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Shows one item view per adapter item, re-binding the holder already at a position when its view type matches. */
    @SuppressWarnings("unchecked")
    void bindAll() {
        List<ViewHolder> old = new ArrayList<>(holders);
        holders.clear();
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            ViewHolder holder = i < old.size() && old.get(i).viewType == type ? old.set(i, null) : null;
            boolean created = holder == null;
            if (created) {
                holder = adapter.onCreateViewHolder(this, type);
                holder.viewType = type;
            }
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
            holders.add(holder);
            addView(holder.itemView);
            if (created && isAttachedToWindow()) {
                adapter.onViewAttachedToWindow(holder);
            }
        }
        for (ViewHolder holder : old) {
            if (holder != null) {
                drop(holder);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void drop(ViewHolder holder) {
        if (isAttachedToWindow()) {
            adapter.onViewDetachedFromWindow(holder);
        }
        adapter.onViewRecycled(holder);
        holder.position = -1;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (ViewHolder holder : holders) {
            adapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDetachedFromWindow() {
        for (ViewHolder holder : holders) {
            adapter.onViewDetachedFromWindow(holder);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean across = getOrientation() == HORIZONTAL;
        int spans = layoutManager == null ? 1 : layoutManager.spanCount;
        int crossSpec = across ? heightSpec : widthSpec;
        int padding = across ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int cellSpec = MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(crossSpec) - padding) / spans,
                MeasureSpec.getMode(crossSpec));
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int cross = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            child.measure(getChildMeasureSpec(across ? free : cellSpec, lp.leftMargin + lp.rightMargin, lp.width),
                    getChildMeasureSpec(across ? cellSpec : free, lp.topMargin + lp.bottomMargin, lp.height));
            cross = Math.max(cross, length(child, !across));
        }
        contentLength = layoutLines(across, spans, 0, false) + (across ? getPaddingRight() : getPaddingBottom());
        cross = cross * Math.min(spans, Math.max(1, getChildCount())) + padding;
        setMeasuredDimension(resolveSize(across ? contentLength : cross, widthSpec),
                resolveSize(across ? cross : contentLength, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean across = getOrientation() == HORIZONTAL;
        int spans = layoutManager == null ? 1 : layoutManager.spanCount;
        int cell = (across ? b - t - getPaddingTop() - getPaddingBottom() : r - l - getPaddingLeft() - getPaddingRight())
                / spans;
        layoutLines(across, spans, cell, true);
        int end = Math.max(0, contentLength - (across ? r - l : b - t));
        if ((across ? getScrollX() : getScrollY()) > end) {
            scrollTo(across ? end : 0, across ? 0 : end);
        }
    }

    /** Places the items line by line when asked to, and answers where the last line ends. */
    private int layoutLines(boolean across, int spans, int cell, boolean place) {
        int line = across ? getPaddingLeft() : getPaddingTop();
        for (int i = 0; i < getChildCount(); i += spans) {
            int lineLength = 0;
            for (int j = i; j < Math.min(i + spans, getChildCount()); j++) {
                View child = getChildAt(j);
                if (place) {
                    MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                    int x = (across ? line : getPaddingLeft() + (j - i) * cell) + lp.leftMargin;
                    int y = (across ? getPaddingTop() + (j - i) * cell : line) + lp.topMargin;
                    child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                }
                lineLength = Math.max(lineLength, length(child, across));
            }
            line += lineLength;
        }
        return line;
    }

    /** An item's measured size with its margins, across (width) or down (height); nothing while it is gone. */
    private static int length(View child, boolean across) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getVisibility() == GONE ? 0 : across ? child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin
                : child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    /** The adapter position of an item view, or -1. */
    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder.position;
            }
        }
        return -1;
    }

    public View findChildViewUnder(float x, float y) {
        x += getScrollX();
        y += getScrollY();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float left = child.getLeft() + child.getTranslationX();
            float top = child.getTop() + child.getTranslationY();
            if (x >= left && x <= left + child.getWidth() && y >= top && y <= top + child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    /** Whether an item view is shown, at least in part, inside this view. */
    boolean isOnScreen(View child) {
        int x = getScrollX(), y = getScrollY();
        return child.getVisibility() == VISIBLE && child.getRight() > x && child.getLeft() < x + getWidth()
                && child.getBottom() > y && child.getTop() < y + getHeight();
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.onDrawOver(canvas, this);
        }
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float at = getOrientation() == HORIZONTAL ? e.getX() : e.getY();
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchTarget = null;
            dragStart = at;
            dragFrom = at;
        }
        for (OnItemTouchListener listener : touchListeners) {
            if (listener.onInterceptTouchEvent(this, e)) {
                touchTarget = listener;
                return true;
            }
        }
        // past the touch slop a move is a drag, even one that started on an item view
        return e.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(at - dragStart) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // a DOWN has already been offered to the listeners by onInterceptTouchEvent
        if (touchTarget != null) {
            touchTarget.onTouchEvent(this, e);
        } else if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            onInterceptTouchEvent(e);
        }
        if (touchTarget == null) {
            drag(e);
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchTarget = null;
        }
        return true;
    }

    /** Scrolls by the finger's movement, between the start and the end of the content. */
    private void drag(MotionEvent e) {
        boolean across = getOrientation() == HORIZONTAL;
        float at = across ? e.getX() : e.getY();
        int action = e.getActionMasked();
        // dragFrom is set on the DOWN, which onInterceptTouchEvent always sees first
        if (action == MotionEvent.ACTION_MOVE && Math.round(dragFrom - at) != 0) {
            int end = Math.max(0, contentLength - (across ? getWidth() : getHeight()));
            int from = across ? getScrollX() : getScrollY();
            int to = Math.max(0, Math.min(end, from + Math.round(dragFrom - at)));
            dragFrom = at;
            setScrollState(SCROLL_STATE_DRAGGING);
            scrollTo(across ? to : 0, across ? 0 : to);
            for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.onScrolled(this, across ? to - from : 0, across ? 0 : to - from);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private void setScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.onScrollStateChanged(this, state);
            }
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        for (OnItemTouchListener listener : touchListeners) {
            listener.onRequestDisallowInterceptTouchEvent(disallowIntercept);
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> recyclerViews = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return -1;
        }

        public void onViewRecycled(VH holder) {
        }

        public void onViewAttachedToWindow(VH holder) {
        }

        public void onViewDetachedFromWindow(VH holder) {
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView recyclerView : new ArrayList<>(recyclerViews)) {
                recyclerView.bindAll();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;
        int viewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The position of the item this holder shows, or -1. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;
        int orientation = VERTICAL;
        int spanCount = 1;

        /** The number of items in the adapter of the RecyclerView this manager lays out. */
        public int getItemCount() {
            Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }

        void setSpanCountInternal(int spanCount) {
            this.spanCount = spanCount;
            if (recyclerView != null) {
                recyclerView.requestLayout();
            }
        }

        void setOrientationInternal(int orientation) {
            this.orientation = orientation;
            if (recyclerView != null) {
                recyclerView.setOrientation(orientation);
            }
        }
    }

    /** Draws over the item views; the stand-in leaves no room between them (no getItemOffsets). */
    public abstract static class ItemDecoration {
        public void onDrawOver(Canvas canvas, RecyclerView parent) {
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }
}
