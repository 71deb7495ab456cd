package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Asks a user who still has no name (or the default one, the user id) for a name, sends it
 * with ChangeName together with the known year of birth, and keeps it in the session.
 */
public class ChangeNameDialog extends BaseDialogFragment {
    private EditText nameInput;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, 0);

        nameInput = new EditText(getActivity());
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        nameInput.setSingleLine(true);
        nameInput.setHint(LocalizedStrings.name);
        content.addView(nameInput, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return new AlertDialog.Builder(getActivity())
                .setTitle(LocalizedStrings.enter_name)
                .setMessage(LocalizedStrings.name_contain)
                .setView(content)
                // replaced in onStart so that an empty name keeps the dialog open
                .setPositiveButton(LocalizedStrings.save, null)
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
                    saveName();
                }
            });
        }
    }

    private void saveName() {
        final String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            nameInput.setError(LocalizedStrings.name_is_required);
            return;
        }

        String birthday = UserSession.getInstance().getUser().userBirthday;
        ApiClient.newRequest("ChangeName")
                .addParam("new_name", name)
                .addParam("birthday", birthday == null ? "" : birthday)
                .sendString(new ApiClient.StringResultListener() {
                    @Override
                    public void onSuccess(String data) {
                        if (data != null && !data.contains("error")) {
                            UserInfo user = UserSession.getInstance().getUser();
                            user.userName = name;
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
