/*
 * Shows a no-title dialog that asks for a birth year, pre-filled from the session user's stored
 * birthday, and reports the outcome through the Callback. Tapping enter checks the year and sends
 * it to the server along with the current user name. It then calls onAccepted or onRejected based
 * on the age worked out from the year, and closes the dialog. Tapping exit or cancelling the
 * dialog in any other way goes through onCancel, which calls onRejected.
 */
package unnamed;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

public class AdultVerificationDialog extends DialogFragment {
    /**
     * Optional listener, set through the chained setter before the dialog is shown. While it is
     * null, both the accept path and the cancel path skip the notification.
     */
    private Callback callback = null;
    EditText dateInput;

    public AdultVerificationDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(callback!=null) {
            callback.onRejected();
        }
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style has to be set in onCreate, before the dialog and its view are built, so that
        // it takes effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppTheme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View rootView = inflater.inflate(R.layout.adult_verification_dialog, container, false);

        ((TextView) rootView.findViewById(R.id.tv_title)).setText(LocalizedStrings.under18_leave);

        ((TextView) rootView.findViewById(R.id.tv_message)).setText(LocalizedStrings.warning_message);

        ((TextView) rootView.findViewById(R.id.tv_date)).setText(LocalizedStrings.enter_birthday);

        ((Button) rootView.findViewById(R.id.btn_ok)).setText(LocalizedStrings.enter);

        ((Button) rootView.findViewById(R.id.btn_cancel)).setText(LocalizedStrings.exit);


        rootView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String birthday = dateInput.getText().toString();
                if(birthday.isEmpty()){
                    dateInput.setError(LocalizedStrings.wrong_year);
                    return;
                }
                // Only a year is expected, not a full date. Values outside the range from 1900 to
                // the current year are marked on the field, and the dialog stays open.
                int year = Integer.valueOf(birthday);
                if(year<1900 || year>Calendar.getInstance().get(Calendar.YEAR)){
                    dateInput.setError(LocalizedStrings.wrong_year);
                    return;
                }

                // The minimum age comes from an integer resource, so it can differ per build or
                // configuration.
                int min_age = getResources().getInteger(R.integer.min_age);
                // The birthday goes to the server along with the user's current name. The locally
                // cached user only gets the new birthday when a successful response body does not
                // contain the text "error".
                ApiClient.newRequest("ChangeName")
                        .addParam("new_name", UserSession.getInstance().getUser().userName)
                        .addParam("birthday", birthday)
                        .sendString(new ApiClient.StringResultListener() {
                            @Override
                            public void onSuccess(String data) {
                                if(!data.contains("error")) {
                                    UserInfo user = UserSession.getInstance().getUser();
                                    user.userBirthday = birthday;
                                    UserSession.getInstance().setUser(user);
                                }
                            }

                            @Override
                            public void onFailure(String errorMsg) {

                            }
                        });

                // The decision is made right away, without waiting for the request above. Age is
                // the current year minus the entered year, with month and day ignored: with a
                // minimum age of 18, a year 18 before the current one is accepted and a year 17
                // before it is rejected.
                if(callback != null) {
                    if (Calendar.getInstance().get(Calendar.YEAR) - year < min_age) {
                        callback.onRejected();
                    } else {
                        callback.onAccepted();
                    }
                }
                // dismiss does not cancel the dialog, so onCancel does not run here and no extra
                // onRejected follows the decision above.
                dismiss();
            }
        });

        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling, rather than dismissing, sends the exit button through onCancel, so
                // it notifies onRejected the same way a back press does.
                getDialog().cancel();
            }
        });

        UserInfo info = UserSession.getInstance().getUser();
        dateInput = (EditText) rootView.findViewById(R.id.et_date);
        // A null, empty or "0" birthday counts as unset and leaves the field blank.
        dateInput.setText(info.userBirthday == null ||
                info.userBirthday.isEmpty() || info.userBirthday.equals("0") ? "" : info.userBirthday);

        return rootView;
    }


    /**
     * Exactly one of the two methods is called per completed interaction: onAccepted or onRejected
     * after enter, and onRejected after any cancel.
     */
    public interface Callback {
        void onAccepted();
        void onRejected();
    }
}
