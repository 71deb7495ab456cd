/*
 * Runs the app's single screen: a splash and an auth fragment come first, then proceedFromAuth,
 * checkAgeAndProceed and startMainFlow in that order set up the SIP client, toolbar, ads,
 * receivers, location updates and push token. Tapping the toolbar frame requests camera and audio
 * permissions, fetches SIP settings, and opens a camera chooser that starts a local video preview
 * drawn into a SurfaceView inside the toolbar. Preview changes are reported to the server through
 * logCameraState, and cameraState holds the reason for the next report. Interstitial ads are shown
 * from showFragment only when the gap since lastActivityTime and the fragment's own flags allow
 * it. Views found by setupActionBar are used by most later methods, so onCreate must call it
 * before anything else touches the toolbar.
 */
package org.apache.android;

import android.Manifest;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Calendar;
import java.util.List;

import org.apache.PingReceiver;
import org.apache.firebase.FcmService;
import org.apache.firebase.NginxService;

import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.AdultVerificationDialog;
import unnamed.AlertDialogFragment;
import android.app.AlertDialog;
import unnamed.AppDetailFragment;
import unnamed.R;
import unnamed.AuthFragment;
import unnamed.BaseFragment;
import unnamed.CameraChooser;
import unnamed.CategoryFragment;
import unnamed.ChangeNameDialog;
import unnamed.ChatFragment;
import unnamed.ApiClient;
import unnamed.ExitConfirmActivity;
import unnamed.FriendsStore;
import unnamed.InterstitialManager;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LocalizedStrings;
import unnamed.LocationTracker;
import unnamed.MenuFragment;
import unnamed.MessagesFragment;
import unnamed.MyFriendsFragment;
import unnamed.NewMessagesDialog;
import unnamed.PermissionDeniedListener;
import unnamed.PermissionDoneListener;
import unnamed.PermissionRequester;
import unnamed.PlayServices;
import unnamed.ProgressDialogFragment;
import unnamed.RatingPrefs;
import unnamed.Refreshable;
import unnamed.ServerInfo;
import unnamed.SipCleanup;
import unnamed.SipClient;
import unnamed.StreamResultCallback;
import unnamed.UserCategory;
import unnamed.UserInfo;
import unnamed.UserInfoDialogFragment;
import unnamed.UserProfile;
import unnamed.UserSession;
import unnamed.Updatable;
import unnamed.VideoDevice;
import unnamed.VoipCall;
import unnamed.WearConnectionManager;

/**
 * The fields below are shared by the ad, camera, permission and lifecycle callbacks.
 * currentFragment is cast to BaseFragment in the ad paths, so any fragment passed to showFragment
 * must be one.
 */
public class FragmentActivity extends ExitConfirmActivity {

    /**
     * Built with this activity. onCreate sets its listener and ad unit id before the first
     * loadInterstitialAd call.
     */
    private final InterstitialManager interstitialManager = new InterstitialManager(this);
    /**
     * A null value means no reason has been recorded since the last report, because logCameraState
     * clears the field after every send. onCallEnded and onStop fill it only when it is null. For
     * example, onStop records TURNED_OFF_BY_APP_STOP, so the onCallEnded that may follow reports
     * that reason instead of TURNED_OFF_BY_SUDDEN_CALL_END.
     */
    private FragmentActivity.CameraState cameraState = FragmentActivity.CameraState.APP_START;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates it, here the thread
     * that constructs the activity. Both delayed ad runnables run there.
     */
    private Handler handler = new Handler();
    /**
     * One instance is reused for every ad. showLoading shows it, and onResume dismisses it if it
     * is still visible.
     */
    private ProgressDialogFragment loadingDialog = new ProgressDialogFragment();
    /**
     * Baseline for the ad gap in shouldShowAd. onStart, startMainFlow and onAdLoaded reset it, so
     * an ad cannot be shown within 61 s of any of these.
     */
    private long lastActivityTime = System.currentTimeMillis();
    /**
     * onAdFailedToLoad retries after 20 s. onAdLoaded restarts the 61 s gap. onAdClosed preloads
     * the next ad and runs the fragment's update and onPageReady, which showFragment skips
     * whenever it shows an ad instead.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            scheduleInterstitialLoad();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            lastActivityTime = System.currentTimeMillis();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Calling loadInterstitialAd first means a new ad is usually ready by the time
            // shouldShowAd next checks isLoaded.
            loadInterstitialAd();
            ((BaseFragment) currentFragment).update();
            ((BaseFragment) currentFragment).onPageReady();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }
    };
    /**
     * Assigned only in startMainFlow, which is why onDestroy checks it for null before
     * unregistering it.
     */
    private BroadcastReceiver uiUpdateReceiver;
    /**
     * Registered in onResume and unregistered in onPause, so it only hears plug events while the
     * activity is in the foreground.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // The sticky headset intent carries "state" as 0 for unplugged and 1 for plugged.
                // The default -1 covers a missing extra and reaches the default branch.
                switch (intent.getIntExtra("state", -1)) {
                    case 0:
                        Log.d("HeadsetReceiver", "Headset is unplugged");
                        // The speaker is switched only while the SIP client reports a nonzero
                        // status or a call. Without an active session, unplugging a headset leaves
                        // audio routing alone.
                        if (SipClient.getInstance().getStatus() != 0
                                || SipClient.getInstance().isInCall()) {
                            ((AudioManager) getSystemService(AUDIO_SERVICE)).setSpeakerphoneOn(true);
                        }
                        break;
                    case 1:
                        Log.d("HeadsetReceiver", "Headset is plugged");
                        if (SipClient.getInstance().getStatus() != 0
                                || SipClient.getInstance().isInCall()) {
                            ((AudioManager) getSystemService(AUDIO_SERVICE)).setSpeakerphoneOn(false);
                        }
                        break;
                    default:
                        Log.d("HeadsetReceiver", "I have no idea what the headset state is");
                }
            }
        }
    };
    /**
     * Holds the request in progress, because onRequestPermissionsResult forwards system results to
     * it. Each done or denied listener sets it back to null.
     */
    private PermissionRequester permissionHelper;
    private Fragment currentFragment;
    private Toolbar toolbar;
    private View actionBarFrame;
    private TextView titleView;
    private TextView newMessagesView;
    private TextView followersView;
    private TextView friendsView;
    private SurfaceView previewSurface;
    private ProgressBar previewProgress;
    /**
     * Set in onStart and cleared in onStop.
     */
    private boolean started = false;
    /**
     * Display rotation in degrees, one of 0, 90, 180 or 270, written by onConfigurationChanged. It
     * selects the preview layout and is what the preview listener's getOrientation reports to
     * SipClient.
     */
    private int rotation = 0;
    private ImageView splashImage;
    private WearConnectionManager wearConnection;
    /**
     * Filled in by the post in setupActionBar once the toolbar has been measured. It stays 0 until
     * that layout pass.
     */
    private int actionBarHeight = 0;
    private boolean pendingFlag = false;
    /**
     * The raw value of the integer resource that setupActionBar uses to pick a toolbar layout.
     */
    private int menuType;
    /**
     * Set when startCamera's preview connects and cleared when it ends. surfaceCallback and onStop
     * only act on it while it is non-null.
     */
    private VoipCall previewSession = null;

    View enterLayout;
    AdView adView;
    PingReceiver pingReceiver;
    /**
     * Attached to the preview surface's holder when a camera is picked and removed when the
     * preview fails or ends. Whenever the surface is recreated, surfaceChanged restarts drawing on
     * the new Surface, and surfaceDestroyed stops it, so the preview follows the surface's
     * lifecycle.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            Log.d("Pjsip", "Surface created");
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder,
                                   int i,
                                   int i1,
                                   int i2) {
            Log.d("Pjsip", "Surface changed");
            if (previewSession != null) {
                previewSession.startPreview(surfaceHolder.getSurface());
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            Log.d("Pjsip", "Surface destroyed");
            if (previewSession != null) {
                previewSession.stopPreview();
            }
        }
    };

    /**
     * Retries after 20000 ms rather than at once, so repeated load failures do not loop without a
     * pause.
     */
    private void scheduleInterstitialLoad() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInterstitialAd();
            }
        }, 20000);
    }

    /**
     * The checks run in this order, and each one short-circuits the rest. With the last activity
     * 30 s ago, the method returns false without touching the fragment. At 90 s with no ad loaded,
     * it starts a load and returns false. At 90 s with an ad loaded, consumeFirstTime is called,
     * and shouldHandleBack and hasPushExtra are consulted only if consumeFirstTime returns true.
     */
    private boolean shouldShowAd() {
        if (System.currentTimeMillis() - lastActivityTime < 61000) {
            return false;
        }
        if (!getInterstitialManager().isLoaded()) {
            loadInterstitialAd();
            return false;
        }

        return ((BaseFragment) currentFragment).consumeFirstTime()
                && ((BaseFragment) currentFragment).shouldHandleBack()
                && !hasPushExtra();
    }

    /**
     * markRatingShown runs before the launch-count test, so the prompt is recorded as handled even
     * on launches where no dialog is built.
     */
    private void showLikeVoteDialog() {
        if (RatingPrefs.isRatingShown(this)) {
            return;
        }

        RatingPrefs.markRatingShown(this);
        // The dialog is built only after more than 10 launches, and only when the user's market
        // field is not "0".
        if (RatingPrefs.getLaunchCount(this) > 10
                && !UserSession.getInstance().getUser().market.equals("0")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(LocalizedStrings.like_vote);
            builder.setPositiveButton(LocalizedStrings.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UserInfo userInfo = UserSession.getInstance().getUser();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(userInfo.appDownloadLink));
                    // The chooser is given an empty title, and the user is marked as having rated
                    // as soon as the store link is opened.
                    startActivity(Intent.createChooser(intent, ""));
                    RatingPrefs.setRated(FragmentActivity.this, true);
                }
            });
            builder.setNegativeButton(LocalizedStrings.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RatingPrefs.setRated(FragmentActivity.this, true);
                }
            });
            // "Later" has no listener, so it only closes the dialog and leaves the rated flag
            // unset.
            builder.setNeutralButton(LocalizedStrings.later, null);
            builder.create().show();
        }
    }

    private void setupActionBar() {
        // The resource value picks the toolbar layout. A value other than 0 or 1 inflates nothing
        // into the toolbar.
        menuType = getResources().getInteger(R.integer.tmenu);
        toolbar = (Toolbar) findViewById(R.id.action_bar);

        switch (menuType) {
            case 0:
                getLayoutInflater().inflate(R.layout.action_bar_0, toolbar);
                break;
            case 1:
                getLayoutInflater().inflate(R.layout.action_bar_1, toolbar);
        }

        toolbar.setKeepScreenOn(true);
        // The post runs after the first layout pass, when the measured height is real. The toolbar
        // is then hidden until startMainFlow makes it visible.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                actionBarHeight = toolbar.getMeasuredHeight();
                toolbar.setVisibility(View.GONE);
            }
        });

        actionBarFrame = toolbar.findViewById(R.id.actionBarFrame);
        previewProgress = (ProgressBar) toolbar.findViewById(R.id.previewProgress);
        previewSurface = (SurfaceView) toolbar.findViewById(R.id.previewSurface);
        setSupportActionBar(toolbar);

        // Each tap runs permission request, then SIP settings fetch, then camera chooser. The
        // frame stays unclickable and the spinner stays up until one of the end paths below
        // restores them.
        actionBarFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View clicked) {
                previewProgress.setVisibility(View.VISIBLE);
                clicked.setClickable(false);

                // A fresh requester is made for each tap and stored in the field, so
                // onRequestPermissionsResult reaches this request.
                permissionHelper = new PermissionRequester(FragmentActivity.this);
                permissionHelper.setDoneListener(new PermissionDoneListener() {
                    @Override
                    public void onDone(boolean result) {
                        // Devices are refreshed only when permission was granted. The flow below
                        // continues either way.
                        if (result) {
                            SipClient.getInstance().refreshDevices();
                        }

                        // With a nonzero SIP status, the tap acts as a stop toggle. If
                        // stopCamera(false) returns false, the spinner and click are restored
                        // here. If it returns true, they are left as they are at this point.
                        if (SipClient.getInstance().getStatus() != 0) {
                            if (!stopCamera(false)) {
                                previewProgress.setVisibility(View.GONE);
                                clicked.setClickable(true);
                            }
                        } else {
                            // Fetches SIP settings for the user's gender. On a non-null reply, the
                            // session is stored and the client registered before the chooser
                            // opens, so startCamera sees the new registration.
                            ApiClient
                                    .newRequest("GetSipSettings")
                                    .addParam("user_gender", UserSession.getInstance().getUser().userGender)
                                    .sendTyped(new ApiClient.TypedResultListener<ServerInfo>() {
                                        @Override
                                        public void onSuccess(ServerInfo response) {
                                            if (response != null) {
                                                UserSession.getInstance().setSession(response);
                                                SipClient.getInstance().register(UserSession.getInstance().getUser().userId,
                                                        UserSession.getInstance().getUser().userLevel,
                                                        response);
                                                // ANY lets the chooser offer every camera. This
                                                // listener only receives the callbacks that
                                                // startCamera forwards after its 1 s delays, or
                                                // onPreviewStopped when the chooser is cancelled.
                                                startCamera(previewSurface, CameraChooser.CameraType.ANY, new SipClient.ClientListener() {
                                                    @Override
                                                    public void onCallFailed() {
                                                        previewProgress.setVisibility(View.GONE);
                                                        clicked.setClickable(true);
                                                    }

                                                    @Override
                                                    public void onCallConnected(final VoipCall session) {
                                                        previewProgress.setVisibility(View.GONE);
                                                        clicked.setClickable(true);
                                                        previewSurface.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                FrameLayout.LayoutParams params;
                                                                // Rotations of 90 or 270 let the preview fill the
                                                                // frame. Portrait keeps a 3:4 box, for example a 120
                                                                // px tall surface gets a width of round(120 × 3 / 4)
                                                                // = 90 px, centred.
                                                                if (rotation != 0
                                                                        && rotation != 180) {
                                                                    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                            ViewGroup.LayoutParams.MATCH_PARENT);
                                                                } else {
                                                                    params = new FrameLayout.LayoutParams(Math.round(previewSurface.getHeight() * 3f / 4f),
                                                                            ViewGroup.LayoutParams.MATCH_PARENT);
                                                                }
                                                                params.gravity = Gravity.CENTER;
                                                                previewSurface.setLayoutParams(params);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onPreviewStopped() {
                                                        previewProgress.setVisibility(View.GONE);
                                                        clicked.setClickable(true);
                                                    }

                                                    @Override
                                                    public void onCallEnded() {
                                                        previewProgress.setVisibility(View.GONE);
                                                        clicked.setClickable(true);
                                                    }

                                                    // startCamera hands SipClient its own listener,
                                                    // whose getOrientation reports rotation. This value
                                                    // is returned only by this forwarding listener.
                                                    @Override
                                                    public int getOrientation() {
                                                        return 0;
                                                    }
                                                });
                                            } else {
                                                // A null response takes the same path as a failed
                                                // request: click is restored and a retry snackbar is
                                                // shown.
                                                clicked.setClickable(true);
                                                Snackbar.make(toolbar,
                                                        "Service busy, try again",
                                                        Snackbar.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(String errorMessage) {
                                            clicked.setClickable(true);
                                            Snackbar.make(toolbar,
                                                    "Service busy, try again",
                                                    Snackbar.LENGTH_LONG).show();
                                        }
                                    });
                        }
                        // Cleared once the done callback has run, whichever branch it took.
                        permissionHelper = null;
                    }
                });
                permissionHelper.setDeniedListener(new PermissionDeniedListener() {
                    @Override
                    public void onDenied() {
                        // Posted through the view so the UI changes run on the view's thread.
                        clicked.post(new Runnable() {
                            @Override
                            public void run() {
                                previewProgress.setVisibility(View.GONE);
                                Snackbar.make(findViewById(R.id.action_bar),
                                        "No access, try again",
                                        Snackbar.LENGTH_LONG).show();
                                clicked.setClickable(true);
                            }
                        });
                        permissionHelper = null;
                    }
                });
                permissionHelper.setResultListener(new StreamResultCallback() {
                    @Override
                    public void onResult(String[] permissions, int code) {
                        // The system shows the prompt and delivers the answers to
                        // onRequestPermissionsResult, which passes them back to permissionHelper.
                        requestPermissions(permissions, code);
                    }
                });
                // Camera is queued before audio. Both use an empty string as the second argument.
                permissionHelper.enqueue(Manifest.permission.CAMERA, "");
                permissionHelper.enqueue(Manifest.permission.RECORD_AUDIO, "");
                permissionHelper.runRequest();
            }
        });
        titleView = (TextView) toolbar.findViewById(R.id.title);
        newMessagesView = (TextView) toolbar.findViewById(R.id.new_messages);
        followersView = (TextView) toolbar.findViewById(R.id.my_followers);
        friendsView = (TextView) toolbar.findViewById(R.id.my_friends);

        // Tapping the badge opens a NewMessagesDialog tagged "newMessages".
        newMessagesView.setClickable(true);
        newMessagesView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NewMessagesDialog newMessagesDialog = new NewMessagesDialog();
                newMessagesDialog.show(getFragmentManager(), "newMessages");
            }
        });

        // Tapping the followers badge shows a MessagesFragment as a dialog tagged "followers".
        followersView.setClickable(true);
        followersView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MessagesFragment messagesFragment = new MessagesFragment();
                messagesFragment.show(getFragmentManager(), "followers");
            }
        });
    }

    private void doNothing() {
    }

    /**
     * Tagged "auth" so that proceedFromAuth can find and remove it later. Subclasses can change
     * what is shown by overriding createMainFragment.
     */
    private void showAuthFragment() {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.main_frame,
                        createMainFragment(), "auth")
                .commit();
    }

    /**
     * The state's enum name is sent as the "type" parameter without waiting for a reply. The field
     * is then cleared whatever was passed, so logging a constant also discards any reason still
     * pending in cameraState.
     */
    private void logCameraState(FragmentActivity.CameraState state) {
        ApiClient.newRequest("TurnCamOnOffInfo")
                .addParam("type", state.name())
                .send();

        cameraState = null;
    }

    protected BaseFragment createMainFragment() {
        return new AuthFragment();
    }

    /**
     * When an ad is due, the loading dialog and interstitial are shown, and update and onPageReady
     * are left to adListener.onAdClosed. Otherwise both run at once.
     */
    public void showFragment(android.app.Fragment fragment) {
        currentFragment = fragment;
        if (shouldShowAd()) {
            showLoading();
        } else {
            ((BaseFragment) currentFragment).update();
            ((BaseFragment) currentFragment).onPageReady();
        }
    }

    /**
     * Opens a non-cancellable camera chooser. Picking a device starts a SIP preview whose connect,
     * fail and end events update the surface, audio, snackbars and camera log, and then reach
     * listener after 1 s. listener may be null.
     */
    public void startCamera(final SurfaceView surfaceView,
                            CameraChooser.CameraType type,
                            final SipClient.ClientListener listener) {
        final CameraChooser chooser = CameraChooser.newInstance(type,
                SipClient.getInstance().getStatus() != 0,
                new CameraChooser.Listener() {
                    @Override
                    public void onCameraSelected(final VideoDevice device, final String name) {
                        // The preview starts only when a device was picked and the SIP status is
                        // 0. Any other pick does nothing further here.
                        if (device != null
                                && SipClient.getInstance().getStatus() == 0) {
                            surfaceView.getHolder().addCallback(surfaceCallback);
                            SipClient.getInstance().startPreviewDevice(device, new SipClient.ClientListener() {
                                @Override
                                public void onCallFailed() {
                                    // The surface callback is detached before the caller is told,
                                    // so a later surface change does not restart a failed preview.
                                    surfaceView.getHolder().removeCallback(surfaceCallback);
                                    surfaceView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null) {
                                                listener.onCallFailed();
                                            }
                                        }
                                    }, 1000);
                                    Snackbar.make(toolbar, "Service busy, try again",
                                            Snackbar.LENGTH_LONG).show();

                                    // Set and logged in one step, and logCameraState clears it
                                    // straight away, so this reason is never left pending.
                                    cameraState = FragmentActivity.CameraState.FAILED_TO_TURN_ON_BY_SERVICE_BUSY;

                                    logCameraState(cameraState);
                                }

                                @Override
                                public void onCallConnected(final VoipCall call) {
                                    // The views and previewSession are changed inside
                                    // runOnUiThread, since the UI must only be touched from that
                                    // thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            previewSession = call;
                                            surfaceView.setVisibility(View.VISIBLE);
                                            previewSession.startPreview(surfaceView.getHolder().getSurface());
                                            // Audio is switched to communication mode, speaker and
                                            // maximum music volume only when no call is active. An
                                            // ongoing call keeps its own routing.
                                            if (!SipClient.getInstance().isInCall()) {
                                                ((AudioManager) getSystemService(AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_COMMUNICATION);
                                                ((AudioManager) getSystemService(AUDIO_SERVICE)).setSpeakerphoneOn(true);
                                                int streamVolume = ((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                                ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
                                            }
                                            Snackbar.make(newMessagesView, name, Snackbar.LENGTH_LONG).show();

                                            // The lens is judged by the device name, ignoring
                                            // case. "Front Camera" logs FRONT, and any name
                                            // without "front" logs BACK.
                                            if (device.getName().toLowerCase().contains("front")) {
                                                logCameraState(FragmentActivity.CameraState.TURNED_ON_BY_USER_WITH_FRONT);
                                            } else {
                                                logCameraState(FragmentActivity.CameraState.TURNED_ON_BY_USER_WITH_BACK);
                                            }

                                            surfaceView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (listener != null) {
                                                        listener.onCallConnected(call);
                                                    }
                                                }
                                            }, 1000);
                                        }
                                    });
                                }

                                @Override
                                public void onPreviewStopped() {

                                }

                                @Override
                                public void onCallEnded() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            surfaceView.setVisibility(View.GONE);
                                            // The callback is removed in a later pass, after the
                                            // GONE change has been handled, so surfaceDestroyed
                                            // can still reach surfaceCallback during that change.
                                            surfaceView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    surfaceView.getHolder().removeCallback(surfaceCallback);
                                                }
                                            });
                                            previewSession = null;
                                            Snackbar.make(toolbar,
                                                    LocalizedStrings.cam_not_use,
                                                    Snackbar.LENGTH_LONG).show();

                                            // A reason recorded earlier, for example by onStop,
                                            // takes precedence. Only an end with no recorded cause
                                            // is logged as sudden.
                                            if (cameraState == null) {
                                                cameraState = CameraState.TURNED_OFF_BY_SUDDEN_CALL_END;
                                            }

                                            logCameraState(cameraState);
                                            surfaceView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (listener != null) {
                                                        listener.onCallEnded();
                                                    }
                                                }
                                            }, 1000);

                                        }
                                    });
                                }

                                @Override
                                public int getOrientation() {
                                    // Reports the latest rotation, so SipClient sees each
                                    // orientation change that onConfigurationChanged stores.
                                    return rotation;
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the chooser is reported as onPreviewStopped, which the
                        // toolbar flow uses to restore the spinner and click.
                        if (listener != null) {
                            listener.onPreviewStopped();
                        }
                    }
                });
        // The dialog cannot be dismissed by back or an outside tap, so it ends only through
        // onCameraSelected or onCancel.
        chooser.setCancelable(false);
        chooser.show(getFragmentManager(), "ChooseCameraFragment");
    }

    /**
     * Fetches the full profile by id, opens a chat with the first entry of the reply, then removes
     * the "isPush" extra so hasPushExtra stops blocking ads. Failures are ignored, and a null user
     * does nothing.
     */
    public void openUserFromPush(UserProfile user) {
        if (user == null) {
            return;
        }

        ApiClient.RequestBuilder builder = ApiClient.newRequest("GetInfoById");
        builder.addParam("user_id", String.valueOf(user.userId));
        builder.sendTyped(new ApiClient.TypedResultListener<List<UserProfile>>() {
            @Override
            public void onSuccess(List<UserProfile> response) {
                UserProfile result = response.get(0);
                openChat(result);
                getIntent().removeExtra("isPush");
            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });
    }

    /**
     * "0" hides the badge. Any other string is shown as it is, for example "3". Nothing happens
     * before setupActionBar has found the view.
     */
    public void setFollowersCount(String n) {
        if (followersView != null) {
            if (!n.equals("0")) {
                followersView.setText(n);
                followersView.setVisibility(View.VISIBLE);
            } else {
                followersView.setText("");
                followersView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests the location permissions, then listens for network and GPS location updates.
     */
    void startLocationUpdates(final int userId) {
        // The requester is kept in the field so that onRequestPermissionsResult can forward
        // results to it.
        permissionHelper = new PermissionRequester(this);
        permissionHelper.setDoneListener(new PermissionDoneListener() {
            @Override
            public void onDone(boolean result) {
                // Runs whether or not the permission was granted. Each provider is requested in
                // its own try, so a failure on one, such as a missing GPS provider or a missing
                // permission, does not block the other. minTime 0 and minDistance 0 ask for every
                // update.
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                LocationTracker tracker = new LocationTracker(FragmentActivity.this,
                        userId, lm);

                try {
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, tracker);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, tracker);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                permissionHelper = null;
            }
        });
        permissionHelper.setDeniedListener(new PermissionDeniedListener() {
            @Override
            public void onDenied() {
                // Denial only drops the requester, so no location updates are requested.
                permissionHelper = null;
            }
        });
        permissionHelper.setResultListener(new StreamResultCallback() {
            @Override
            public void onResult(String[] permissions, int code) {
                requestPermissions(permissions, code);
            }
        });
        // Coarse location is queued before fine. Both share the single done listener above.
        permissionHelper.enqueue(Manifest.permission.ACCESS_COARSE_LOCATION, "");
        permissionHelper.enqueue(Manifest.permission.ACCESS_FINE_LOCATION, "");
        permissionHelper.runRequest();
    }

    /**
     * An open chat tagged "chat42" is reused through loadUser. Otherwise a new ChatFragment
     * replaces the main frame and is put on the back stack as "chat", so back returns to the
     * previous screen.
     */
    public void openChat(UserProfile user) {
        ChatFragment chat = (ChatFragment) getFragmentManager().findFragmentByTag("chat42");
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        if (chat != null) {
            chat.loadUser(args);
        } else {
            ChatFragment fragment = new ChatFragment();
            fragment.setArguments(args);
            getFragmentManager().beginTransaction()
                    .addToBackStack("chat")
                    .replace(R.id.main_frame, fragment, "chat42")
                    .commit();
        }
    }

    /**
     * A non-empty text also removes any click handler left by setUserTitle. A null or empty text
     * hides the title.
     */
    public void setTitleText(String text) {
        if (text != null && !text.isEmpty()) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setClickable(false);
            titleView.setOnClickListener(null);
            titleView.setText(text);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when SipClient accepted the stop. Normal audio mode and earpiece are restored
     * only when no call is using them. A refusal shows a retry snackbar and returns false.
     */
    public boolean stopCamera(boolean force) {
        if (SipClient.getInstance().stopPreview(force)) {
            if (!SipClient.getInstance().isInCall()) {
                ((AudioManager) getSystemService(AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
                ((AudioManager) getSystemService(AUDIO_SERVICE)).setSpeakerphoneOn(false);
            }
            return true;
        }

        Snackbar.make(actionBarFrame, "Service busy, try again", Snackbar.LENGTH_LONG).show();
        return false;
    }

    /**
     * Makes the title tappable so it opens the user's info dialog, tagged "userinfoprofile".
     * setTitleText removes this handler again.
     */
    public void setUserTitle(UserProfile user) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setClickable(true);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoDialogFragment.newInstance(user)
                        .show(getFragmentManager(), "userinfoprofile");
            }
        });
        titleView.setText(user.username);
    }

    public InterstitialManager getInterstitialManager() {
        return interstitialManager;
    }

    /**
     * Does nothing while an ad is already loaded, so repeated calls from shouldShowAd and
     * onAdClosed do not replace a ready ad.
     */
    protected void loadInterstitialAd() {
        if (!interstitialManager.isLoaded()) {
            interstitialManager.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * The loading dialog comes up first, and the interstitial is shown 2000 ms later on the
     * handler. onResume dismisses the dialog if it is still visible.
     */
    public void showLoading() {
        loadingDialog.show(getFragmentManager(), "loading");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialManager.show();
            }
        }, 2000);
    }

    /**
     * Checks only that the "isPush" key is present, not its value. openUserFromPush removes it
     * once the chat has opened.
     */
    protected boolean hasPushExtra() {
        return getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("isPush");
    }

    /**
     * commitAllowingStateLoss lets the removal go through even if state was already saved. In
     * splash mode 2 with an OK button present, the age check waits for the enter tap. Otherwise it
     * runs at once.
     */
    public void proceedFromAuth() {
        getFragmentManager()
                .beginTransaction()
                .remove(getFragmentManager().findFragmentByTag("auth"))
                .commitAllowingStateLoss();

        logCameraState(CameraState.APP_START);

        Button button = (Button) findViewById(R.id.btn_ok);
        if (getResources().getInteger(R.integer.splash) == 2 && button != null) {
            button.setText(LocalizedStrings.enter);
            findViewById(R.id.app_name).setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterLayout.setVisibility(View.GONE);
                    checkAgeAndProceed();
                }
            });
        } else {
            checkAgeAndProceed();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("Tomas", "onBackPressed");
        // Back is ignored while currentFragment is a ProgressDialogFragment. currentFragment is
        // assigned only in showFragment and showMainFragment.
        if (!(currentFragment instanceof ProgressDialogFragment)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final int rotationObtained;

        // Turns the display's rotation constant into degrees. An unknown value keeps the previous
        // rotation.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                rotationObtained = 0;
                break;
            case Surface.ROTATION_90:
                rotationObtained = 90;
                break;
            case Surface.ROTATION_180:
                rotationObtained = 180;
                break;
            case Surface.ROTATION_270:
                rotationObtained = 270;
                break;
            default:
                rotationObtained = rotation;
                break;
        }
        rotation = rotationObtained;
        // Portrait keeps a 3:4 preview centred in the toolbar, landscape fills it
        previewSurface.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params;
                if (rotation != 0
                        && rotation != 180) {
                    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    params = new FrameLayout.LayoutParams(Math.round(previewSurface.getHeight() * 3f / 4f),
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                params.gravity = Gravity.CENTER;
                previewSurface.setLayoutParams(params);
            }
        });
        // SipClient gets the new angle right away, while the layout change waits for the posted
        // runnable. A Refreshable fragment is then asked to redraw.
        SipClient.getInstance().onOrientationChanged(rotationObtained);
        if (currentFragment instanceof Refreshable) {
            ((Refreshable) currentFragment).refresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen stays on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The fullscreen flag is only applied on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        setContentView(R.layout.main_fragment_layout);
        splashImage = (ImageView) findViewById(R.id.splash_image);
        enterLayout = findViewById(R.id.enter_layout);

        // In splash mode 2 the image becomes a background and the enter layout is shown. Any other
        // mode uses it as the image source without the enter layout.
        if (getResources().getInteger(R.integer.splash) == 2) {
            splashImage.setBackgroundResource(R.drawable.splash_screen);
            enterLayout.setVisibility(View.VISIBLE);
        } else {
            splashImage.setImageResource(R.drawable.splash_screen);
        }

        // The toolbar views must exist before showAuthFragment, and before any later callback that
        // reads them.
        setupActionBar();
        showAuthFragment();

        // The listener and ad unit id are set before the first load, so its result reaches
        // adListener.
        interstitialManager.setAdListener(adListener);
        interstitialManager.setAdUnitId(getString(R.string.interstitial_banner));
        loadInterstitialAd();
        loadBannerAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Receivers created in startMainFlow are null if that flow never ran, hence the checks.
        // The SIP client is destroyed only when it reports ready.
        SipCleanup.releaseAll();
        stopService(new Intent(this, NginxService.class));
        Log.d("Tomas", "activity onDestroy");
        if (pingReceiver != null) {
            unregisterReceiver(pingReceiver);
        }
        if (SipClient.getInstance().isReady()) {
            SipClient.getInstance().destroy();
        }
        if (wearConnection != null) {
            wearConnection.unregister();
        }
        if (uiUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uiUpdateReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        // A "user" extra opens that user's chat. Otherwise, a VIEW intent whose host matches the
        // host string resource is routed by its path.
        if (bundle != null && bundle.containsKey("user")) {
            UserProfile user = (UserProfile) bundle.getSerializable("user");
            openUserFromPush(user);
        } else {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_VIEW)) {
                Uri uri = intent.getData();
                if (uri.getHost().equals(getString(R.string.host))) {
                    // Every slash is removed, so "/123" gives "123" and "/a/b" gives "ab". A bare
                    // "/" leaves an empty id and opens the category list.
                    String appId = uri.getPath().replace("/", "");
                    if (appId != null && !appId.isEmpty()) {
                        // The app id goes in the fragment's arguments, with an empty package name.
                        AppDetailFragment appDetailFragment = new AppDetailFragment();
                        Bundle args = new Bundle();
                        args.putString("app_id", appId);
                        args.putString("app_package", "");
                        appDetailFragment.setArguments(args);
                        getFragmentManager()
                                .beginTransaction()
                                .addToBackStack(null)
                                .replace(R.id.main_frame, appDetailFragment)
                                .commit();
                    } else {
                        CategoryFragment categoryFragment = new CategoryFragment();
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.main_frame, categoryFragment)
                                .addToBackStack(null)
                                .commit();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is never registered twice.
        unregisterReceiver(headsetReceiver);
        Log.d("Tomas", "onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The framework's handling runs only when the helper returns true. The helper must be
        // non-null while a request is pending, which the two flows above ensure by keeping it in
        // the field.
        if (permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses the loading dialog left by showLoading once the activity is back in front.
        if (loadingDialog.isVisible()) {
            loadingDialog.dismiss();
        }
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current fragment's class name under "name" and its arguments under "args".
        outState.putString("name", currentFragment.getClass().getName());
        outState.putBundle("args", currentFragment.getArguments());
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        // Returning to the foreground restarts the 61 s ad gap.
        lastActivityTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("Tomas", "onStop");
        started = false;
        // Hiding the surface and force-stopping the preview release the camera while the activity
        // is in the background. The click, audio mode and speaker are restored directly here.
        previewSurface.setVisibility(View.GONE);
        if (previewSession != null) {
            SipClient.getInstance().stopPreview(true);
            actionBarFrame.setClickable(true);
            ((AudioManager) getSystemService(AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
            ((AudioManager) getSystemService(AUDIO_SERVICE)).setSpeakerphoneOn(false);

            // Records why the preview stopped. The report itself is sent when the preview's
            // onCallEnded runs.
            if (cameraState == null) {
                cameraState = CameraState.TURNED_OFF_BY_APP_STOP;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void checkAgeAndProceed() {
        // adult_check 0 skips every check. With a stored birth year, age is the current year minus
        // that year. For example, if the difference is 17 and min_age is 18, a warning dialog
        // appears and either button closes the app.
        if (getResources().getInteger(R.integer.adult_check) == 0) {
            startMainFlow();
        } else if (UserSession.getInstance().getUser().userBirthday != null
                && !UserSession.getInstance().getUser().userBirthday.isEmpty()
                && !UserSession.getInstance().getUser().userBirthday.equals("0")) {
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            if (currentYear - Integer.valueOf(UserSession.getInstance().getUser().userBirthday)
                    < getResources().getInteger(R.integer.min_age)) {
                AlertDialogFragment
                        .newInstance(null, LocalizedStrings.warning_message, null)
                        .setListener(new AlertDialogFragment.Listener() {
                            @Override
                            public void onPositive() {
                                finish();
                            }

                            @Override
                            public void onNegative() {
                                finish();
                            }
                        })
                        .show(getFragmentManager(), "warning");
            } else if (getResources().getInteger(R.integer.adult_check) == 2) {
                startMainFlow();
            } else {
                new AdultVerificationDialog()
                        .setCallback(new AdultVerificationDialog.Callback() {
                            @Override
                            public void onAccepted() {
                                startMainFlow();
                            }

                            @Override
                            public void onRejected() {
                                finish();
                            }
                        })
                        .show(getFragmentManager(), "age check");
            }
        } else {
            // With no usable birth year (null, empty or "0"), the verification dialog decides.
            new AdultVerificationDialog()
                    .setCallback(new AdultVerificationDialog.Callback() {
                        @Override
                        public void onAccepted() {
                            startMainFlow();
                        }

                        @Override
                        public void onRejected() {
                            finish();
                        }
                    })
                    .show(getFragmentManager(), "age check");
        }
    }

    public void startMainFlow() {
        // Restarts the ad gap so that no interstitial follows the splash too closely.
        lastActivityTime = System.currentTimeMillis();

        wearConnection = new WearConnectionManager(this, new WearConnectionManager.Listener() {
            @Override
            public void onConnected() {
                Log.d("Wear_", "onConnect");
            }

            @Override
            public void onDisconnected() {
                Log.d("Wear_", "onDisconnect");
            }
        });
        // If SIP initialisation fails, a snackbar is shown and the method returns before the
        // splash is hidden. Receivers, location, push token and everything below are then skipped.
        if (!SipClient.getInstance().isReady()) {
            if (!SipClient.getInstance().init()) {
                Snackbar.make(findViewById(R.id.action_bar),
                        "Video service error, restart app to try again",
                        Snackbar.LENGTH_LONG).show();
                return;
            }
            // Registers with the session that UserSession already holds, unlike the toolbar flow,
            // which fetches fresh settings first.
            SipClient.getInstance().register(UserSession.getInstance().getUser().userId,
                    UserSession.getInstance().getUser().userLevel,
                    UserSession.getInstance().getSession());
        }
        splashImage.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        findViewById(R.id.adView).setVisibility(View.VISIBLE);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Local broadcasts on FcmService.uiUpdateAction refresh an Updatable fragment and, when a
        // "followers" extra is present, update the followers badge.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(uiUpdateReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (currentFragment instanceof Updatable) {
                            ((Updatable) currentFragment).update();
                        }
                        if (intent.getExtras() != null && intent.getExtras().containsKey("followers")) {
                            String n = intent.getStringExtra("followers");
                            setFollowersCount(n);
                        }
                    }
                }, new IntentFilter(FcmService.uiUpdateAction));
        showMainFragment();
        // The push token is sent only when Play Services are available. checkPlayServices may show
        // a dialog or finish the activity instead.
        if (checkPlayServices()) {
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.d("Tomas", "Token received = " + (token != null));
            if (token != null) {
                ApiClient.newRequest("UpdateUserGcmToken")
                        .addParam("device_id", UserSession.getInstance().getUser().deviceId)
                        .addParam("gcm_token", token)
                        .send();
            }
        } else {
            Log.i("GCMDemo", "No valid Google Play Services APK found.");
        }

        // A push launch opens the chat for the user in the launch intent's extras.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("isPush")) {
            openUserFromPush((UserProfile) getIntent().getExtras().getSerializable("user"));
        }

        UserInfo userInfo = UserSession.getInstance().getUser();
        // ACTION_TIME_TICK is sent once a minute and reaches only receivers registered in code,
        // which is why pingReceiver is registered here and unregistered in onDestroy.
        pingReceiver = new PingReceiver(userInfo.userId);
        registerReceiver(pingReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        startLocationUpdates(userInfo.userId);

        loadFriends();

        doNothing();

        showLikeVoteDialog();
        // Users other than INSPECTOR_G level are asked for a name when theirs is empty or equal to
        // their id. For example, userId 42 with userName "42" gets the dialog.
        if (userInfo.userLevel != UserCategory.INSPECTOR_G.getValue()) {
            if (userInfo.userName.equals(String.valueOf(userInfo.userId)) || userInfo.userName.isEmpty()) {
                new ChangeNameDialog().show(getFragmentManager(), "changeName");
            }
        }
        updateMessagesBadge();

        startService(new Intent(this, NginxService.class));
    }

    public void clickTitle() {
        titleView.performClick();
    }

    public void loadFriends() {
        // The list is read on the calling thread, and the view changes run through runOnUiThread,
        // so this can be called off the UI thread.
        final List<UserProfile> friends = FriendsStore.getNormalFriends();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (friends.size() > 0) {
                    if (friendsView != null) {
                        friendsView.setVisibility(View.VISIBLE);
                        friendsView.setText(String.valueOf(friends.size()));
                        friendsView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                MyFriendsFragment myFriendsFragment = new MyFriendsFragment();
                                myFriendsFragment.show(getFragmentManager(), "myFriends");
                            }
                        });
                    }
                } else if (friendsView != null) {
                    friendsView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void updateMessagesBadge() {
        // The badge shows how many entries queryAllLastMessages returns. An empty result clears
        // and hides it.
        int mc = FriendsStore.getInstance().queryAllLastMessages().size();
        if (newMessagesView != null) {
            if (mc > 0) {
                newMessagesView.setText(String.valueOf(mc));
                newMessagesView.setVisibility(View.VISIBLE);
            } else {
                newMessagesView.setText("");
                newMessagesView.setVisibility(View.GONE);
            }
        }
    }

    public int getNewMessageCount() {
        // Parses the badge text written by updateMessagesBadge, which is either empty (0) or a
        // decimal count.
        String content = newMessagesView.getText().toString();
        return content.isEmpty() ? 0 : Integer.valueOf(content);
    }

    protected void loadBannerAd() {
        // adView is assigned here, which runs from onCreate. hideAd and showAd depend on it.
        adView = (AdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    public void hideAd() {
        adView.setVisibility(View.GONE);
    }

    public void showAd() {
        adView.setVisibility(View.VISIBLE);
    }

    public boolean checkPlayServices() {
        PlayServices playServices = PlayServices.getInstance();
        // A result code of 0 means available. A recoverable code shows an error dialog with
        // request code 9000. Any other code finishes the activity. Both non-zero cases return
        // false.
        int resultCode = playServices.checkAvailability(this);
        if (resultCode != 0) {
            if (playServices.isUserRecoverable(resultCode)) {
                playServices.showErrorDialog(this, resultCode,
                        9000).show();
            } else {
                Log.i(getClass().getName(), "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    protected void showMainFragment() {
        // MenuFragment becomes current without update or onPageReady being called, unlike
        // showFragment. The state-loss commit allows the swap after state has been saved.
        currentFragment = new MenuFragment();
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.main_frame,
                        currentFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Each constant's name() is sent as the "type" parameter of TurnCamOnOffInfo, so renaming a
     * constant changes the value the server receives.
     */
    enum CameraState {
        APP_START,
        APP_STOP,
        TURNED_OFF_BY_USER,
        TURNED_ON_BY_USER_WITH_FRONT,
        TURNED_ON_BY_USER_WITH_BACK,
        TURNED_OFF_BY_SUDDEN_CALL_END,
        TURNED_OFF_BY_HOME_BUTTON,
        TURNED_OFF_BY_APP_STOP,
        FAILED_TO_TURN_ON_BY_SERVICE_BUSY
    }


}
