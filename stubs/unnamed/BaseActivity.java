// Stand-in for the support library's AppCompatActivity (android.support.v7.app), which is not served here: a framework
// Activity whose setSupportActionBar(Toolbar) installs the toolbar as the action bar, so options menus appear.
package unnamed;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class BaseActivity extends Activity {
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
