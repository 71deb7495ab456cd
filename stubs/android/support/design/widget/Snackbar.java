// Stand-in for the design library's Snackbar (android.support.design.widget), which is not served here: it shows its
// text in a TextView at the bottom of the anchor's content view (replacing the one shown before) and removes it when
// its time is up.
package android.support.design.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

public final class Snackbar {
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;
    private static final String TAG = "snackbar";

    private final View anchor;
    private final CharSequence text;
    private final int duration;

    private Snackbar(View anchor, CharSequence text, int duration) {
        this.anchor = anchor;
        this.text = text;
        this.duration = duration;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    public void show() {
        ViewGroup parent = contentView();
        if (parent == null) {
            Toast.makeText(anchor.getContext(), text, duration == LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            return;
        }
        View old = parent.findViewWithTag(TAG);
        if (old != null) {
            ((ViewGroup) old.getParent()).removeView(old);
        }
        final TextView view = new TextView(anchor.getContext());
        view.setTag(TAG);
        view.setText(text);
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        }, duration == LENGTH_SHORT ? 1500 : 2750);
    }

    /** The window's content frame above the anchor, else the anchor's root view if that is a FrameLayout. */
    private ViewGroup contentView() {
        View view = anchor;
        while (view != null) {
            if (view.getId() == android.R.id.content && view instanceof FrameLayout) {
                return (ViewGroup) view;
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        View root = anchor.getRootView();
        return root instanceof FrameLayout ? (ViewGroup) root : null;
    }
}
