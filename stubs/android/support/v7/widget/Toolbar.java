// Stand-in for the support library's Toolbar (android.support.v7.widget), which is not served here: the framework
// Toolbar under the support name, so layouts and BaseActivity.setSupportActionBar(Toolbar) can use it as the action bar.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
