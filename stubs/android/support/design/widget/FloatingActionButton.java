// Stand-in for the design library's FloatingActionButton (android.support.design.widget), which is not served here:
// an ImageButton whose a() shows it and b() hides it (the code's names for show() and hide()).
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** show. */
    public void a() {
        setVisibility(VISIBLE);
    }

    /** hide. */
    public void b() {
        setVisibility(GONE);
    }
}
