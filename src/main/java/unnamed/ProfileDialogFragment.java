package unnamed;

import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;

public class ProfileDialogFragment extends ChangeNameDialog {
    private EditText yearInput;

    @Override
    protected AlertDialog.Builder build(LinearLayout content) {
        UserInfo user = UserSession.getInstance().getUser();
        nameInput = addInput(content, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, LocalizedStrings.name);
        nameInput.setText(user.userName == null ? "" : user.userName);
        yearInput = addInput(content, InputType.TYPE_CLASS_NUMBER, LocalizedStrings.year_of_birth);
        boolean knownYear = user.userBirthday != null && !user.userBirthday.isEmpty() && !user.userBirthday.equals("0");
        yearInput.setText(knownYear ? user.userBirthday : "");
        return new AlertDialog.Builder(getActivity())
                .setTitle(LocalizedStrings.edit_your_profile)
                .setNegativeButton(android.R.string.cancel, null);
    }

    /** The year entered (1900 up to this year), the stored one when none is entered. */
    @Override
    protected String birthday() {
        String year = yearInput.getText().toString().trim();
        if (year.isEmpty()) {
            return super.birthday();
        }
        int value;
        try {
            value = Integer.parseInt(year);
        } catch (NumberFormatException e) {
            value = -1;
        }
        if (value < 1900 || value > Calendar.getInstance().get(Calendar.YEAR)) {
            yearInput.setError(LocalizedStrings.wrong_year);
            return null;
        }
        return year;
    }
}
