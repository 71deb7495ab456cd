/*
 * Runs the startup screen. Once the storage permission round ends, it logs in with a user id kept
 * in a file on external storage, then fetches texts, call settings, country counts, language
 * counts and incoming-message senders one request at a time, each success starting the next. A
 * ProgressTimer animates a 0–99 counter meanwhile and can only complete after the last request
 * calls setFinishing; it then opens the main screen or, with splash layout 7, offers an Enter
 * button on a four-page intro pager. A failed request shows a retry dialog; the retry reruns that
 * step, except call settings, whose retry restarts from the texts. The views bound in setupViews
 * are shared by the pager listeners and the timer tick.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.android.FragmentActivity;
import org.apache.android.registration.CurrentApplication;

public class AuthFragment extends BaseFragment {


    private View rootView;
    private TextView progressText;
    private View mistView;
    private View smokeView;
    private ProgressBar progressBar;
    /**
     * Created in setupViews; the pager listener, the click handler and onDestroyView all
     * dereference it, so setupViews must have run before any of them.
     */
    protected AuthFragment.ProgressTimer progressTimer;
    private PermissionRequester permissionHelper;
    /**
     * Assigned only when splash layout 7 is inflated; only the pager code and the layout-7 branch
     * of the timer tick use it.
     */
    private Button nextButton;


    /**
     * Sends the given id with the SDK level, app version and ANDROID_ID. An exist of 1 stores the
     * user, starts the refresh chain and rewrites the id file; an exist of 0 switches to
     * registration; any other value does nothing further, so the counter stays at 99. The id may
     * be an empty string when no file was found, and it is sent as is.
     */
    private void loginUser(String userId) {
        // Keeps the counter climbing while the request runs; nothing shown here ever sets the
        // timer to paused.
        progressTimer.setPaused(false);
        ApiClient.newRequest("LoginUser")
                .addParam("app_user_id", userId)
                .addIntParam("sdk_version", Build.VERSION.SDK_INT)
                .addParam("app_version", getString(R.string.app_version))
                .addParam("android_id", Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID))
                .sendTyped(new ApiClient.TypedResultListener<UserInfo>() {
                    @Override
                    public void onSuccess(final UserInfo user) {
                        if (user.exist == 1) {
                            UserSession.getInstance().setUser(user);
                            refresh();
                            // The id returned by the server is written back, so whatever id the
                            // server answers with replaces the file contents.
                            saveUserIdToFile(String.valueOf(user.userId));
                        } else if (user.exist == 0) {
                            registerUser();
                        }
                    }
                    @Override
                    public void onFailure(String message) {
                        showConnectionError(new Runnable() {
                            @Override
                            public void run() {

                                // The retry closure reuses the same id, so a retried login sends
                                // exactly what the first attempt sent.
                                loginUser(userId);

                            }
                        });
                    }
                });

        // Starts PostLoginTask right after the request is queued, without waiting for its answer,
        // so it runs whether or not the login succeeds, and every retry of loginUser starts
        // another such thread.
        new Thread(new Runnable() {
            public void run() {
                PostLoginTask.run();
            }
        }).start();
    }


    /**
     * Writes the id as the whole content of a file named by ANDROID_ID inside the app's storage
     * folder on external storage. readUserIdFile builds the same path, so the two must keep
     * matching. getBytes uses the platform default charset.
     */
    private void saveUserIdToFile(String userId) {
        String androidId = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        File file = new File(String.format("%s/%s", Environment.getExternalStorageDirectory(), CurrentApplication.storageFolder), androidId);
        // mkdirs also returns false when the folder already exists, so this log line on its own
        // does not mean the write below will fail.
        if (!file.getParentFile().mkdirs()) {
            Log.e("GGG", "Directory not created");
        }


        try {
            FileOutputStream outputStream;
            outputStream = new FileOutputStream(file);
            outputStream.write(userId.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after rootView is inflated. findViewById returns null for views a layout lacks,
     * which is why the timer tick null-checks them. The permission listeners are the only path
     * into login: when the request round ends the stored user is logged in and the counter starts,
     * and a denial closes the activity.
     */
    private void setupViews() {

        progressText = (TextView) rootView.findViewById(R.id.progress_view);
        mistView = rootView.findViewById(R.id.rl_mist);
        smokeView = rootView.findViewById(R.id.rl_smoke);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        progressTimer = new ProgressTimer();
        permissionHelper = new PermissionRequester(getActivity());
        permissionHelper.setDoneListener(new PermissionDoneListener() {
            @Override
            public void onDone(boolean allPermissionsGranted) {
                // Runs whatever the value of allPermissionsGranted; the flag is not consulted
                // here.
                reloginStoredUser();
                progressTimer.start();
            }
        });
        permissionHelper.setDeniedListener(new PermissionDeniedListener() {
            @Override
            public void onDenied() {
                getActivity().finish();
            }
        });
        permissionHelper.setResultListener(new StreamResultCallback() {
            @Override
            public void onResult(String[] permissions, int requestCode) {
                // The helper asks the fragment to issue the system request, so the answer comes
                // back through this fragment's onRequestPermissionsResult, which hands it to the
                // helper.
                requestPermissions(permissions, requestCode);
            }
        });
        // Only queues the permission; nothing is requested until runRequest below, after the
        // orientation is set.
        permissionHelper.enqueue(Manifest.permission.WRITE_EXTERNAL_STORAGE, "");
        if (getResources().getBoolean(R.bool.portrait_only)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        permissionHelper.runRequest();
    }


    private void reloginStoredUser(){
        progressTimer.setPaused(false);
        // Reads the id file synchronously on the calling thread; a missing or unreadable file
        // yields an empty string.
        loginUser(readUserIdFile());
    }

    /**
     * Builds three index-aligned lists for FriendsStore: country names, user-count texts and ids.
     * Index 0 is a fixed "any country" row. For example, a response with two countries gives three
     * lists of length 3, with the second country at index 2 in each. It then moves on to
     * languages, and a failure retries only this step.
     */
    private void loadCountries() {
        ApiClient.newRequest("GetAmountUsersByAllCountry")
                .sendString(new ApiClient.StringResultListener() {
                    @Override
                    public void onSuccess(String data) {

                        List<Country> list = new Gson().fromJson(data, CountryResponse.class).countries;

                        ArrayList<String> countries = new ArrayList<>();
                        ArrayList<String> usercounts = new ArrayList<>();
                        ArrayList<String> countryids = new ArrayList<>();
                        // The catch-all row is added first, so server entries always start at
                        // index 1.
                        countries.add(LocalizedStrings.any_country);
                        usercounts.add("> 40 000 000");
                        countryids.add("null1");
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            Country current = list.get(i);
                            // String.valueOf turns a null field into the text "null" instead of
                            // throwing.
                            countries.add(String.valueOf(current.countryName));
                            usercounts.add(String.valueOf(current.count));
                            countryids.add(String.valueOf(current.countryId));
                        }

                        FriendsStore.getInstance().setCountries(countries, usercounts, countryids);
                        loadLanguages();
                    }

                    @Override
                    public void onFailure(String message) {
                        showConnectionError(new Runnable() {
                            @Override
                            public void run() {
                                loadCountries();
                            }
                        });
                    }
                });



    }

    /**
     * Same shape as loadCountries, but with the ISO 639-1 code as the id and "any language" at
     * index 0; success moves on to the message senders.
     */
    private void loadLanguages() {
        ApiClient.newRequest("GetAmountUsersByAllLanguages")
                .sendString(new ApiClient.StringResultListener() {

                    @Override
                    public void onSuccess(String data) {

                        List<Language> list = new Gson().fromJson(data, LanguageResponse.class).languages;

                        ArrayList<String> languages = new ArrayList<>();
                        ArrayList<String> usercounts = new ArrayList<>();
                        ArrayList<String> languageids = new ArrayList<>();
                        languages.add(LocalizedStrings.any_language);
                        usercounts.add("> 40 000 000");
                        languageids.add("null1");
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            Language current = list.get(i);
                            languages.add(String.valueOf(current.languageName));
                            usercounts.add(String.valueOf(current.count));
                            languageids.add(String.valueOf(current.iso639_1Code));
                        }

                        FriendsStore.getInstance().setLanguages(languages, usercounts, languageids);
                        loadImSenders();
                    }

                    @Override
                    public void onFailure(String message) {
                        showConnectionError(new Runnable() {
                            @Override
                            public void run() {
                                loadLanguages();
                            }
                        });
                    }
                });


    }

    private void loadImSenders() {

        // The stored last messages are wiped before the request is sent, so they stay cleared even
        // if the request fails and the user exits.
        FriendsStore.getInstance().deleteAllLastMessages();
        ApiClient.newRequest("GetImSendersList").sendTyped(new ApiClient.TypedResultListener<List<IncomingMessage>>() {
            @Override
            public void onFailure(String message) {
                showConnectionError(new Runnable() {
                    @Override
                    public void run() {
                        loadImSenders();
                    }
                });
            }

            @Override
            public void onSuccess(List<IncomingMessage> newMessages) {
                FriendsStore.getInstance().saveIncomingMessages(newMessages);
                // This is the only place the timer is marked finishing. It shortens the tick delay
                // to 30 ms and lets the counter finish once it reaches 99.
                progressTimer.setFinishing(true);
            }
        });

    }


    /**
     * Returns the first line of the id file, or "" when the file is absent, its first line is
     * missing or empty, or reading throws.
     */
    private String readUserIdFile() {
        String uid = "";
        String androidId = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        File file = new File(String.format("%s/%s", Environment.getExternalStorageDirectory(), CurrentApplication.storageFolder), androidId);
        if (file.exists()) try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            String line = bufferedReader.readLine();
            bufferedReader.close();
            uid = line == null || line.isEmpty() ? "" : line;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * Reads the gender of the user that loginUser or registerUser stored before calling refresh,
     * so a user must already be set in UserSession. A null body shows an error toast and closes
     * the activity.
     */
    private void loadSipSettings() {
        ApiClient.newRequest("GetSipSettings")
                .addParam("user_gender", UserSession.getInstance().getUser().userGender)
                .sendTyped(new ApiClient.TypedResultListener<ServerInfo>() {
                    @Override
                    public void onSuccess(ServerInfo data) {
                        if(data == null){
                            Toast.makeText(getActivity(), getString(R.string.res_error), Toast.LENGTH_LONG).show();
                            getActivity().finish();
                        } else {
                            UserSession.getInstance().setSession(data);
                            loadCountries();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        showConnectionError(new Runnable() {
                            @Override
                            public void run() {
                                // The retry goes back to refresh, so the texts are fetched again
                                // before the call settings.
                                refresh();
                            }
                        });
                    }
                });
    }

    /**
     * Sends the device info map. Only an exist of 1 is handled, exactly as a successful login; any
     * other value does nothing, so the counter stays at 99.
     */
    private void registerUser(){
        ApiClient.newRequest("RegisterUser")
                .addParams(new DeviceInfo(getActivity()).toMap())
                .sendTyped(new ApiClient.TypedResultListener<UserInfo>() {
                    @Override
                    public void onSuccess(final UserInfo user) {
                        if (user.exist == 1) {
                            UserSession.getInstance().setUser(user);
                            refresh();
                            saveUserIdToFile(String.valueOf(user.userId));
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        showConnectionError(new Runnable() {
                            @Override
                            public void run() {
                                registerUser();
                            }
                        });
                    }
                });
    }

    private void openMainScreen() {
        // getActivity returns null once the fragment is detached, and the instanceof test is then
        // false, so nothing happens.
        Activity host = getActivity();
        if (host instanceof FragmentActivity) {
            ((FragmentActivity) host).proceedFromAuth();
        }
    }

    /**
     * Replaces BaseFragment.update with nothing, so badge and friend reloads are not triggered
     * while this screen is showing.
     */
    @Override
    public void update() {

    }

    /**
     * Each call shows a new dialog tagged "noNetwork". The positive button runs the given retry.
     * The negative button asks the host to show its loading state instead, and the chain stops
     * there. Both casts assume the host is FragmentActivity.
     */
    void showConnectionError(final Runnable whenToRetry) {
        if (getActivity() != null) ((FragmentActivity) getActivity()).showAd();
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null, getResources().getString(R.string.connection_server_error), getResources().getString(R.string.refresh), getResources().getString(R.string.exit));

        dialog.setListener(new AlertDialogFragment.Listener() {

            @Override
            public void onPositive() {
                whenToRetry.run();
            }

            @Override
            public void onNegative() {
                if (getActivity() != null)
                ((FragmentActivity) getActivity()).showLoading();
            }
        });

        dialog.show(getFragmentManager(), "noNetwork");


    }

    /**
     * First link of the data chain after login: the server's text list is applied to
     * LocalizedStrings, then the call settings are requested. A null list is treated as fatal,
     * with a toast and the activity closed.
     */
    protected void refresh() {
        ApiClient.newRequest("GetText").sendTyped(new ApiClient.TypedResultListener<List<KeyValueHolder.KeyValueTag>>() {
            @Override
            public void onSuccess(List<KeyValueHolder.KeyValueTag> data) {
                if(data != null) {
                    LocalizedStrings.getInstance().applyOverrides(data);
                    loadSipSettings();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.res_error), Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(String message) {
                showConnectionError(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The splash resource picks the layout. Values 0 and 2 both inflate act_auth_0, and only 7
        // builds the swipeable intro with dots and Back/Next buttons.
        switch (getResources().getInteger(R.integer.splash)) {
            case 0:
                rootView = inflater.inflate(R.layout.act_auth_0, null);
                break;
            case 1:
                rootView = inflater.inflate(R.layout.act_auth_1, null);
                break;
            case 2:
                rootView = inflater.inflate(R.layout.act_auth_0, null);
                break;
            case 3:
                rootView = inflater.inflate(R.layout.act_auth_3, null);
                break;
            case 4:
                rootView = inflater.inflate(R.layout.act_auth_4, null);
                break;
            case 5:
                rootView = inflater.inflate(R.layout.act_auth_5, null);
                break;
            case 6:
                rootView = inflater.inflate(R.layout.act_auth_6, null);
                break;
            case 7:
                rootView = inflater.inflate(R.layout.act_auth_7, null);
                final ViewPager pager = (ViewPager) rootView.findViewById(R.id.vp_steps);
                final ImageView dot1 = (ImageView) rootView.findViewById(R.id.dot1);
                final ImageView dot2 = (ImageView) rootView.findViewById(R.id.dot2);
                final ImageView dot3 = (ImageView) rootView.findViewById(R.id.dot3);
                final ImageView dot4 = (ImageView) rootView.findViewById(R.id.dot4);
                Button back = (Button) rootView.findViewById(R.id.btn_back);
                nextButton = (Button) rootView.findViewById(R.id.btn_next);
                // The page count is fixed at 4 and must match the splashes array, or
                // instantiateItem would index past its end. Each page is an ImageView that also
                // serves as its own key, so isViewFromObject compares identity and destroyItem
                // removes that same view.
                pager.setAdapter(new PagerAdapter() {

                    private int[] splashes = new int[] {
                            R.drawable.splash1,
                            R.drawable.splash2,
                            R.drawable.splash3,
                            R.drawable.splash4
                    };

                    @Override
                    public int getCount() {
                        return 4;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        ImageView iv = new ImageView(getActivity());
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        iv.setImageResource(splashes[position]);
                        container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        return iv;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView((ImageView) object);
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object o) {
                        return view == o;
                    }
                });

                pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // Pages 0–2 show Next and hide the progress views. On page 3, Enter is
                        // shown if the timer is finishing; otherwise the button is hidden and the
                        // counter shown until the tick swaps them. Clicks are re-enabled at the
                        // end because the Next handler disables the button before changing page.
                        animateDots(i);
                        switch (i) {
                            case 0:
                                nextButton.setVisibility(View.VISIBLE);
                                nextButton.setText("Next");
                                progressText.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.INVISIBLE);
                                break;
                            case 1:
                                nextButton.setVisibility(View.VISIBLE);
                                nextButton.setText("Next");
                                progressText.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.INVISIBLE);
                                break;
                            case 2:
                                nextButton.setVisibility(View.VISIBLE);
                                nextButton.setText("Next");
                                progressText.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.INVISIBLE);
                                break;
                            case 3:
                                if (progressTimer.isFinishing()) {
                                    nextButton.setVisibility(View.VISIBLE);
                                    nextButton.setText("Enter");
                                    progressText.setVisibility(View.INVISIBLE);
                                    progressBar.setVisibility(View.INVISIBLE);
                                } else {
                                    nextButton.setVisibility(View.GONE);
                                    progressText.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                                break;
                        }
                        nextButton.setClickable(true);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    // Enlarges the dot of the selected page
                    private void animateDots(int i) {
                        // The other three dots return to normal size. For example, selecting page
                        // 2 scales dot3 to 1.5 and dot1, dot2 and dot4 to 1.0, each over 250 ms.
                        dot1.animate().scaleX(1f + (i == 0 ? 0.5f : 0f)).scaleY(1f + (i == 0 ? 0.5f : 0f)).setDuration(250L);
                        dot2.animate().scaleX(1f + (i == 1 ? 0.5f : 0f)).scaleY(1f + (i == 1 ? 0.5f : 0f)).setDuration(250L);
                        dot3.animate().scaleX(1f + (i == 2 ? 0.5f : 0f)).scaleY(1f + (i == 2 ? 0.5f : 0f)).setDuration(250L);
                        dot4.animate().scaleX(1f + (i == 3 ? 0.5f : 0f)).scaleY(1f + (i == 3 ? 0.5f : 0f)).setDuration(250L);
                    }
                });

                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Goes to the previous page, or on the first page passes the back press to
                        // the activity.
                        if (pager.getCurrentItem() > 0) {
                            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
                        } else
                            getActivity().onBackPressed();
                    }
                });

                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stays disabled until onPageSelected re-enables it, which blocks repeated
                        // taps while a page change is in progress.
                        nextButton.setClickable(false);
                        // Opens the main screen only on the last page (index 3 = count 4 − 1) with
                        // the timer finishing; any other tap moves one page forward.
                        if ((pager.getCurrentItem()) == (pager.getAdapter().getCount() - 1) && progressTimer.isFinishing()) {
                            openMainScreen();
                        } else {
                            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                        }
                    }
                });

                // The starting page gets its dot enlarged here because ViewPager sends no
                // selection event for the initial page 0.
                dot1.animate().scaleX(1f + 0.5f).scaleY(1f + 0.5f).setDuration(250L);
                break;
        }
        // Runs for every splash value once the layout is inflated.
        setupViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending tick so none runs after the fragment's views are gone.
        progressTimer.handler.removeCallbacks(progressTimer.tick);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super is called only when the helper returns true for this result.
        if (permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Drives the counter with a Runnable that reposts itself on a Handler. Each tick adds 1 until
     * 99 unless paused, fading the mist view out and the smoke view in. At 99 it keeps polling at
     * the current delay until finishing is set, then shows 100, opens the main screen (or reveals
     * Enter on layout 7) and stops. At 100 ms per tick the climb from 0 to 99 takes about 9.9 s.
     */
    public class ProgressTimer {
        private int progress = 0;
        /**
         * 100 ms per tick until setFinishing lowers it to 30 ms.
         */
        private int delay = 100;
        /**
         * Created with the ProgressTimer in setupViews, so it posts to the looper of the thread
         * that ran setupViews.
         */
        private Handler handler = new Handler();
        private boolean finishing, paused;
        private Intent intent = new Intent(Intent.ACTION_VIEW);
        public ProgressTimer() {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        public void start() {
            handler.postDelayed(tick, delay);
        }

        private Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (progress < 99)
                {
                    if (!paused) progress++;
                    if (progressText!=null) progressText.setText(String.valueOf(progress));
                    // Mist alpha falls as smoke alpha rises: at progress 25 mist is 0.75 and smoke
                    // 0.25; at 99 they are 0.01 and 0.99.
                    if (mistView!=null) mistView.setAlpha((100-(float)progress)/100f);
                    if (smokeView!=null) smokeView.setAlpha((float)progress/100f);
                    if (progressBar!=null) progressBar.setProgress(progress);
                }
                else if (finishing)
                {
                    if (progressText!=null) progressText.setText(String.valueOf(100));
                    Bundle extras = getActivity().getIntent().getExtras();
                    if (extras != null && extras.getBoolean("isPush", false)) {
                        intent.putExtra("push", extras);
                    }
                    if (getResources().getInteger(R.integer.splash) != 7){
                        openMainScreen();
                    } else {
                        // Swaps only when the last page is currently showing the counter. On an
                        // earlier page nothing changes here; onPageSelected shows Enter on arrival
                        // because finishing is already true.
                        if (progressBar.getVisibility() == View.VISIBLE && progressText.getVisibility() == View.VISIBLE) {
                            nextButton.setVisibility(View.VISIBLE);
                            nextButton.setText("Enter");
                            nextButton.setClickable(true);
                            progressText.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                    // The completion branch never reposts, so it runs at most once per start.
                    handler.removeCallbacks(this);
                    return;
                }
                handler.postDelayed(this, delay);
            }
        };
        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        /**
         * Lowers the delay to 30 ms whatever value is passed, even false.
         */
        public void setFinishing(boolean isFinishing){
            finishing = isFinishing;
            delay = 30;
        }

        public boolean isFinishing() {
            return finishing;
        }
    }
}
