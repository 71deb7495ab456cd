/*
 * Shows a non-cancelable update prompt with two ways to get a new build: open appDownloadLink in
 * another app, or download the package file directly. A direct download runs in an AsyncTask that
 * writes to a random file name on external storage and drives the progress bar. It installs only
 * if the file has this app's package name and signatures, handing it to the system installer and
 * finishing the activity. Pausing the fragment cancels any running download and dismisses the
 * dialog.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.UUID;

import org.apache.android.registration.CurrentApplication;

public class UpdateDialogFragment extends BaseDialogFragment {
    private Button downloadButton;
    private Button updateButton;
    private Button exitButton;
    private ProgressBar progressBar;
    private View rootView;
    /**
     * Held so onPause can cancel it; it stays null until the first direct download starts.
     */
    AsyncTask<String, Integer, Boolean> downloadTask;

    /**
     * Returns true only when the archive parses, carries signatures, has the running app's package
     * name, and its signature array equals the installed app's element by element. Every other
     * case returns false, including when the own package is not found.
     */
    private boolean isSignedLikeThisApp(String archivePath) {
        PackageManager pm = getActivity().getPackageManager();
        String ownPackage = getActivity().getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !ownPackage.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(ownPackage, PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * While the download runs, both download buttons are hidden and the background click consumer
     * is removed; onPostExecute shows the buttons again on failure.
     */
    private void startDownload(String url) {
        progressBar.setVisibility(View.VISIBLE);
        exitButton.setText(LocalizedStrings.exit);
        downloadButton.setVisibility(View.GONE);
        updateButton.setVisibility(View.GONE);
        rootView.setOnClickListener(null);
        // The path is the external storage root, then the app's storage folder, then a random UUID
        // with ".apk" appended, so every download gets a new file. The same path is passed to the
        // task and reused to check and install the file.
        final String path = String.format("%s/%s/%s%s", Environment.getExternalStorageDirectory(), CurrentApplication.storageFolder, UUID.randomUUID().toString(), ".apk");
        downloadTask = new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                // Any exception from the download leaves result false, which onPostExecute reports
                // as a network error.
                Boolean result = false;
                try {
                    FileDownloader.download(url, params[0], new FileDownloader.ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            // publishProgress hands each value to onProgressUpdate on the main
                            // thread, which sets it on the progress bar.
                            publishProgress(progress);
                        }
                    });
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                progressBar.setVisibility(View.GONE);
                // After a failure both buttons return so the user can retry either way; the
                // progress bar is already hidden.
                if (!aBoolean || isCancelled()) {
                    downloadButton.setVisibility(View.VISIBLE);
                    updateButton.setVisibility(View.VISIBLE);
                    Snackbar.make(rootView, "Network error, try again", Snackbar.LENGTH_LONG).show();
                    return;
                }
                // A file with a different package name or signatures is deleted and nothing more
                // happens; the download buttons stay hidden in that case.
                if (!isSignedLikeThisApp(path)) {
                    new File(path).delete();
                    return;
                }
                // hand the downloaded package over to the system installer
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                // FLAG_ACTIVITY_NEW_TASK starts the installer in its own task, and the current
                // activity is finished right after.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                progressBar.setProgress(values[0]);
            }
        };
        downloadTask.execute(path);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppTheme_Dialog_Transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With cancel disabled, back presses and outside touches do not close the dialog; it
        // closes through exit, onPause or an install.
        setCancelable(false);
        rootView = inflater.inflate(R.layout.fragment_update, container, false);

        TextView updateText = (TextView) rootView.findViewById(R.id.update_text);
        updateText.setText(LocalizedStrings.new_version_available);

        // consumes clicks on the dialog background
        View.OnClickListener ignoreTouch = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        rootView.setOnClickListener(ignoreTouch);
        progressBar = (ProgressBar) rootView.findViewById(R.id.install_direct_progress);
        exitButton = (Button) rootView.findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        exitButton.setText(LocalizedStrings.exit);

        downloadButton = (Button) rootView.findViewById(R.id.btn_download);
        downloadButton.setText(LocalizedStrings.download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The direct address comes from the user held in the current session.
                startDownload(UserSession.getInstance().getUser().appDownloadDirect);
            }
        });

        updateButton = (Button) rootView.findViewById(R.id.btn_update);
        // Same label as the download button, with two leading spaces.
        updateButton.setText("  " + LocalizedStrings.download);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no app can open appDownloadLink, or the call fails in any other way, the
                // direct download runs instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UserSession.getInstance().getUser().appDownloadLink)));
                } catch (Exception e) {
                    e.printStackTrace();
                    startDownload(UserSession.getInstance().getUser().appDownloadDirect);

                }
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        // Leaving the screen requests cancellation of a running download and closes the dialog.
        super.onPause();
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        dismiss();
    }

}
