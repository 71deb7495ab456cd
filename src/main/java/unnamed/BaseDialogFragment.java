/*
 * Dialog fragment base whose getContext returns the hosting activity.
 */
package unnamed;

import android.app.DialogFragment;
import android.content.Context;

public class BaseDialogFragment extends DialogFragment {

    public Context getContext() {
        return getActivity();
    }

}
