// Stand-in for Play services' GoogleApiAvailability (com.google.android.gms.common), which is not served here: it
// always answers that Play services are available (0, SUCCESS).
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class PlayServices {
    private static final PlayServices INSTANCE = new PlayServices();

    public static PlayServices getInstance() {
        return INSTANCE;
    }

    public int checkAvailability(Context context) {
        return 0;
    }

    /** Missing (1), out of date (2) and disabled (3) are errors the user can mend. */
    public boolean isUserRecoverable(int errorCode) {
        return errorCode >= 1 && errorCode <= 3;
    }

    public Dialog showErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ")")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
