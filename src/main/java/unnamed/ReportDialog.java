/*
 * Dialog that collects a comment about a user and sends it as an abuse report. newInstance stores
 * the reported user's id in the arguments under "UserID". The OK button shows a done snackbar,
 * sends the report with the current user's id and type "1", and closes the dialog without waiting
 * for the reply. Only a failed send is reported, as a toast on the application context, which
 * stays usable after the dialog has closed.
 */
package unnamed;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.android.registration.CurrentApplication;

public class ReportDialog extends BaseDialogFragment {

    private EditText reportText;

    /**
     * Use this factory rather than the constructor, since the id is kept in the arguments bundle
     * that is restored when the fragment is recreated.
     */
    public static ReportDialog newInstance(String id) {
        ReportDialog f = new ReportDialog();

        Bundle args = new Bundle(1);
        args.putString("UserID", id);
        f.setArguments(args);
        return f;
    }

    private void sendReport(String reportedId, String text) {
        ApiClient.newRequest("SendReport")
                .addParam("reported_id", reportedId)
                .addParam("app_user_id", String.valueOf(UserSession.getInstance().getUser().userId))
                .addParam("text", text)
                .addParam("type", "1")
                .sendTyped(new ApiClient.TypedResultListener<EmptyModel>() {
                    // Success needs no visible feedback, because the done snackbar was already
                    // shown on click.
                    @Override
                    public void onSuccess(EmptyModel result) {

                    }

                    @Override
                    public void onFailure(String reason) {
                        Toast.makeText(CurrentApplication.getInstance(), "Failed", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppTheme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_report, null);
        reportText = (EditText) v.findViewById(R.id.report_text);
        TextInputLayout wrapper = (TextInputLayout) v.findViewById(R.id.report_text_wrapper);

        wrapper.setHint("Enter a comment");

        ((TextView) v.findViewById(R.id.report_title)).setText(LocalizedStrings.report_abuse);

        Button btnOK = (Button) v.findViewById(R.id.ok_button);
        btnOK.setText(getResources().getString(android.R.string.ok));
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Snackbar.make(v, LocalizedStrings.done, Snackbar.LENGTH_SHORT).show();

                // An empty comment is still sent, as an empty text parameter. dismiss runs right
                // after the request starts, so the reply arrives after the dialog has closed.
                sendReport(getArguments().getString("UserID"), reportText.getText().toString());
                dismiss();
            }
        });

        Button btnCancel = (Button) v.findViewById(R.id.cancel_button);
        btnCancel.setText(getResources().getString(android.R.string.cancel));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
