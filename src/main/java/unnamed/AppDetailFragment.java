/*
 * Shows one market app's details and lets the user open it, go to its store page, or download and
 * install its APK. onCreateView binds the views and reads the package name from the arguments.
 * onResume checks whether that package is installed and calls refresh, which requests the app info
 * with a size class picked from the screen width, then fills the views and sets up the buttons.
 * startDownload turns the download button into a cancel button and runs an AsyncTask that writes
 * the APK into the app's files folder, reports percent progress and then hands the file to the
 * installer.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.UUID;

public class AppDetailFragment extends BaseFragment {
    /**
     * Holds the running download so the cancel button and onDetach can stop it. It is null until
     * the first download starts.
     */
    AsyncTask<String, Integer, Boolean> downloadTask;
    /**
     * Set in onResume before each refresh. refresh reads it to choose between the open button and
     * the install and download buttons.
     */
    private boolean installed = false;
    private View rootView;
    private String packageName;
    private View loadProgress;
    private ImageView logoView;
    private ProgressBar installProgress;
    private TextView descriptionView;
    private TextView teaserView;
    private Button startButton;
    private Button downloadButton;
    private TextView downloadCountView;
    private CollapsingToolbarLayout toolbarLayout;
    /**
     * Holds the last seen orientation, so onConfigurationChanged reloads only when the orientation
     * really changes.
     */
    private int orientation;

    /**
     * Puts the screen into the downloading state before the task starts: the progress bar is
     * shown, the start button is hidden and the download button becomes a cancel button.
     */
    private void startDownload(final MarketAppInfo appInfo) {
        installProgress.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.GONE);
        downloadButton.setText(android.R.string.cancel);
        downloadButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The cancel listener restores the idle look and sets a listener that counts the download
        // again and restarts it. Each cancel and retry cycle replaces the listener instead of
        // adding another.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadTask != null) {
                    // cancel(true) interrupts the background thread, and onPostExecute is not
                    // called for a cancelled task, so the screen is reset here instead.
                    downloadTask.cancel(true);
                }
                installProgress.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                downloadButton.setText(LocalizedStrings.download);
                downloadButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download, 0, 0, 0);
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApiClient.newRequest("UpdateMarketAppDownloads")
                                .addParam("id", appInfo.getId())
                                .send();
                        startDownload(appInfo);
                    }
                });
            }
        });
        // A random UUID name gives every download its own file, such as "<filesDir>/<uuid>.apk",
        // so it never overwrites an earlier partial file.
        final String path = String.format("%s/%s%s", getActivity().getFilesDir(), UUID.randomUUID().toString(), ".apk");

        downloadTask = new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    // params[0] is the path passed to execute below. Progress callbacks arrive on
                    // the worker thread and go through publishProgress to reach the UI thread.
                    FileDownloader.download(appInfo.getDownloadUrl(), params[0], new FileDownloader.ProgressListener() {
                        @Override
                        public void onProgress(int percent) {
                            publishProgress(percent);
                        }
                    });
                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                installProgress.setVisibility(View.GONE);
                if (aBoolean) {
                    // kept in the app's own folder, where only this app writes; the installer may read it
                    new File(path).setReadable(true, false);
                    Intent intent;
                    intent = new Intent();
                    // The installer is opened with a file URI and the APK MIME type.
                    // setDataAndTypeAndNormalize lowercases the type and the scheme.
                    intent.setDataAndTypeAndNormalize(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                    // NEW_TASK lets the installer run in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                } else {
                    // On failure the screen is reloaded, which also takes the buttons out of the
                    // cancel state.
                    refresh();
                    Snackbar.make(rootView, "Network error, try again", Snackbar.LENGTH_LONG).show();
                }

            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // values[0] is the 0 to 100 percent sent by FileDownloader.
                installProgress.setProgress(values[0]);
            }
        };

        downloadTask.execute(path);
    }

    /**
     * Reloads the app info from the server and rebuilds the screen. It is called from onResume,
     * after an orientation change and after a failed download.
     */
    private void refresh() {
        loadProgress.setVisibility(View.VISIBLE);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Caps the header image so that four touch-area heights stay free below it. For example, a
        // 1920 px tall display with a 48 px touch size gives 1920 - 192 = 1728.
        int maxHeight = Math.round(height - 4 * getResources().getDimension(R.dimen.touch_area_size));

        logoView.setMaxHeight(maxHeight);

        // Width classes: up to 480 px gives 1, 481 to 640 gives 2, 641 to 960 gives 3 and above
        // 960 gives 4. For example, a 720 px wide screen asks for class 3. The final else is not
        // reached for any int width.
        int photosize;
        if (width <= 480) {
            photosize = 1;
        } else if (width > 480 && width <= 640) {
            photosize = 2;
        } else if (width > 640 && width <= 960) {
            photosize = 3;
        } else if (width > 960) {
            photosize = 4;
        } else {
            photosize = 0;
        }

        // The app id comes from the arguments set by AppListAdapter.
        ApiClient.newRequest("GetMarketAppInfo")
                .addParam("app_id", getArguments().getString("app_id"))
                .addParam("photosize", "" + photosize)
                .sendTyped(new ApiClient.TypedResultListener<MarketApp>() {
                    @Override
                    public void onSuccess(MarketApp result) {
                        final MarketAppInfo info = result.getMarketAppInfo();
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageOnFail(R.drawable.no_picture)
                                .considerExifParams(true)
                                .build();


                        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageLoader.getInstance().displayImage(info.getImageUrl(), logoView, options);
                        toolbarLayout.setTitle(info.getTitle());
                        teaserView.setText(info.getTeaser());
                        descriptionView.setText(info.getDescription());
                        downloadCountView.setText(info.getDownloadCount());
                        downloadCountView.setVisibility(View.VISIBLE);

                        // All buttons are hidden first and shown again only where a case applies,
                        // so a button from an earlier refresh cannot stay visible.
                        loadProgress.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.GONE);
                        startButton.setVisibility(View.GONE);
                        // An installed app gets only the open button. The store and download
                        // buttons stay hidden.
                        if (installed) {
                            startButton.setVisibility(View.VISIBLE);
                            startButton.setText(LocalizedStrings.installed);
                            startButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            startButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // getLaunchIntentForPackage returns null for a package with no
                                    // launcher activity, and in that case the tap does nothing.
                                    Intent launch = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                                    if (launch != null) {
                                        startActivity(launch);
                                    }
                                }
                            });
                        } else {
                            // The store button appears only when the server sent a non-empty
                            // market URL.
                            if (!result.getMarketAppInfo().getMarketUrl().isEmpty()) {
                                startButton.setVisibility(View.VISIBLE);
                                startButton.setText(LocalizedStrings.install_direct);
                                startButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_playmarket, 0, 0, 0);
                                startButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // The download is counted with market_id 2 for the
                                            // store route and market_id 1 for the direct route.
                                            ApiClient.newRequest("UpdateMarketAppDownloads")
                                                    .addParam("market_id", "2")
                                                    .addParam("id", info.getId())
                                                    .send();
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(info.getMarketUrl())));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            ApiClient.newRequest("UpdateMarketAppDownloads")
                                                    .addParam("market_id", "1")
                                                    .addParam("id", info.getId())
                                                    .send();
                                            startDownload(info);
                                        }
                                    }
                                });
                            }

                            // The direct download button needs a non-empty download URL.
                            if (!result.getMarketAppInfo().getDownloadUrl().isEmpty()) {
                                downloadButton.setVisibility(View.VISIBLE);
                                downloadButton.setText(LocalizedStrings.download);
                                downloadButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download, 0, 0, 0);
                                downloadButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ApiClient.newRequest("UpdateMarketAppDownloads")
                                                .addParam("market_id", "1")
                                                .addParam("id", info.getId())
                                                .send();
                                        startDownload(info);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // Hides the spinner so the screen does not look stuck. The buttons keep
                        // whatever state they had.
                        loadProgress.setVisibility(View.GONE);
                        Snackbar.make(rootView, "Network error, try again", Snackbar.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public boolean shouldHandleBack() {
        return true;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads only on a real orientation change, since the size class and the image height
        // depend on the screen size.
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            refresh();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_app_detail, null);
        // Sets the starting orientation that onConfigurationChanged compares against.
        orientation = getActivity().getResources().getConfiguration().orientation;

        logoView = (ImageView) rootView.findViewById(R.id.logo_img);
        descriptionView = (TextView) rootView.findViewById(R.id.detail_text);
        teaserView = (TextView) rootView.findViewById(R.id.detail_teaser_text);
        toolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        startButton = (Button) rootView.findViewById(R.id.start_app);
        downloadButton = (Button) rootView.findViewById(R.id.download_app);
        downloadCountView = (TextView) rootView.findViewById(R.id.download_count);
        loadProgress = rootView.findViewById(R.id.load_progress);
        installProgress = (ProgressBar) rootView.findViewById(R.id.install_direct_progress);

        // Read here because onResume and the open button both need it before any network reply
        // arrives.
        packageName = getArguments().getString("app_package");
        return rootView;
    }

    @Override
    public void onDetach() {
        // Stops a running download when the fragment leaves its activity, because the task's
        // callbacks touch views and getActivity.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the buttons show an install that finished while the
        // installer was in front.
        installed = (new PackageChecker(getActivity())).isPackageInstalled(packageName);
        refresh();
    }

}
