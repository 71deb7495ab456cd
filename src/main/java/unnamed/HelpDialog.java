package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

public class HelpDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(LocalizedStrings.webcam_off_informer)
                .setPositiveButton(LocalizedStrings.ok_thanks, null)
                .create();
    }
}
