package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.apache.android.registration.CurrentApplication;

public class ChangeNameDialog extends BaseDialogFragment {
    protected EditText nameInput;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, 0);

        return build(content)
                .setView(content)
                // replaced in onStart so that wrong input keeps the dialog open
                .setPositiveButton(LocalizedStrings.save, null)
                .create();
    }

    /** Adds this dialog's fields to content and gives the dialog its texts. */
    protected AlertDialog.Builder build(LinearLayout content) {
        nameInput = addInput(content, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, LocalizedStrings.name);
        return new AlertDialog.Builder(getActivity())
                .setTitle(LocalizedStrings.enter_name)
                .setMessage(LocalizedStrings.name_contain);
    }

    protected EditText addInput(LinearLayout content, int inputType, String hint) {
        EditText input = new EditText(getActivity());
        input.setInputType(inputType);
        input.setSingleLine(true);
        input.setHint(hint);
        content.addView(input, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return input;
    }

    /** The year of birth to send with the name, or null when the input is wrong. */
    protected String birthday() {
        String birthday = UserSession.getInstance().getUser().userBirthday;
        return birthday == null ? "" : birthday;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });
        }
    }

    private void save() {
        final String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            nameInput.setError(LocalizedStrings.name_is_required);
            return;
        }
        final String birthday = birthday();
        if (birthday == null) {
            return;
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
                        } else {
                            onFailure(data);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        Toast.makeText(CurrentApplication.getInstance(), "Failed", Toast.LENGTH_SHORT).show();
                    }
                });
        dismiss();
    }
}
