package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * The menu's "profile" option: the user's own name and year of birth, saved with ChangeName
 * and kept in the session.
 */
public class ProfileDialogFragment extends BaseDialogFragment {
    private EditText nameInput;
    private EditText yearInput;

    private static boolean isKnownYear(String birthday) {
        return birthday != null && !birthday.isEmpty() && !birthday.equals("0");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        UserInfo user = UserSession.getInstance().getUser();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, 0);

        nameInput = new EditText(getActivity());
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        nameInput.setSingleLine(true);
        nameInput.setHint(LocalizedStrings.name);
        nameInput.setText(user.userName == null ? "" : user.userName);
        content.addView(nameInput, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        yearInput = new EditText(getActivity());
        yearInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        yearInput.setSingleLine(true);
        yearInput.setHint(LocalizedStrings.year_of_birth);
        yearInput.setText(isKnownYear(user.userBirthday) ? user.userBirthday : "");
        content.addView(yearInput, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return new AlertDialog.Builder(getActivity())
                .setTitle(LocalizedStrings.edit_your_profile)
                .setView(content)
                // replaced in onStart so that wrong input keeps the dialog open
                .setPositiveButton(LocalizedStrings.save, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveProfile();
                }
            });
        }
    }

    private void saveProfile() {
        final String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            nameInput.setError(LocalizedStrings.name_is_required);
            return;
        }

        String year = yearInput.getText().toString().trim();
        final String birthday;
        if (year.isEmpty()) {
            // no year given: the stored one (or none) stays
            String current = UserSession.getInstance().getUser().userBirthday;
            birthday = current == null ? "" : current;
        } else {
            int value;
            try {
                value = Integer.parseInt(year);
            } catch (NumberFormatException e) {
                value = -1;
            }
            if (value < 1900 || value > Calendar.getInstance().get(Calendar.YEAR)) {
                yearInput.setError(LocalizedStrings.wrong_year);
                return;
            }
            birthday = year;
        }

        ApiClient.newRequest("ChangeName")
                .addParam("new_name", name)
                .addParam("birthday", birthday)
                .sendString(new ApiClient.StringResultListener() {
                    @Override
                    public void onSuccess(String data) {
                        if (data != null && !data.contains("error")) {
                            UserInfo user = UserSession.getInstance().getUser();
                            user.userName = name;
                            user.userBirthday = birthday;
                            UserSession.getInstance().setUser(user);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {

                    }
                });
        dismiss();
    }
}
