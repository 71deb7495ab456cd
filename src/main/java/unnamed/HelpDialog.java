package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

/**
 * Shown when a chat opens while the user's own camera is off: tells them to turn it on.
 */
public class HelpDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(LocalizedStrings.webcam_off_informer)
                .setPositiveButton(LocalizedStrings.ok_thanks, null)
                .create();
    }
}
