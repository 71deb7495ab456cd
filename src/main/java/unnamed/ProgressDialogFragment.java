/*
 * Non-cancelable progress dialog with no title and a transparent dialog theme, retained across
 * configuration changes; the caller must dismiss it.
 */
package unnamed;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ProgressDialogFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppTheme_Dialog_Transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ad_progress_dialog, container);
        setRetainInstance(true);
        // Back presses and outside taps do not close it, so only an explicit dismiss call removes
        // it.
        setCancelable(false);
        return view;
    }
}
