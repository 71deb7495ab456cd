/*
 * Shows a one-to-one chat with the partner passed in the fragment arguments and can also show that
 * partner's stream as a SIP live call, a remote video file, or a photo reloaded every ten seconds.
 * onStart calls loadUser, which reads the partner, lays out the views, asks the server for the
 * stream with fetchStream and sets up the floating videoSwitch button; onResume and onPause then
 * register or drop presence observers and set the busy status, and onStop ends any stream.
 * Messages live in FriendsStore: every change writes to the store, rereads the partner's letters
 * into the shared messages field and rebuilds or notifies the adapter. videoSwitch's click
 * listener is swapped as the stream state changes and set to null while a request is in flight.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.android.FragmentActivity;

public class ChatFragment extends BaseFragment implements Updatable, Refreshable {

    private ListView messageList;
    private ImageButton sendButton;
    private EditText messageText;
    /**
     * The partner's letters as last read from FriendsStore; MessageAdapter reads this field
     * directly, so assigning a new list and then notifying or replacing the adapter is how new
     * rows reach the screen.
     */
    private List<ImMessage> messages;
    private MessageAdapter adapter;
    /**
     * The chat partner, read from the "user" argument in loadUser; most methods below dereference
     * it, so they assume loadUser has run and found a non-null value.
     */
    private UserProfile user;
    /**
     * Non-null only while delivery polling is running; getView starts it for the first outgoing
     * row with status 1, and pollImStatus or onDestroy cancels it.
     */
    private Timer pollTimer;
    private SurfaceView player;
    private View rootView;
    private ImageView imageView;
    private FloatingActionButton fullScreenSwitch;
    private LinearLayout sendMessageField;
    private FloatingActionButton videoSwitch;
    /**
     * Measured height of the input row, used as the translationY distance that slides it off
     * screen in full-screen mode.
     */
    private int inputHeight = 0;
    private boolean fullScreen = false;
    /**
     * Tracks the full-screen button's auto-hide cycle: it is false while the button is shown after
     * a tap and true once the timer has hidden it again.
     */
    private boolean controlsVisible = false;
    private VideoView filePlayer;
    /**
     * Non-null only while a camera and audio permission request is running; the done and denied
     * listeners null it again.
     */
    private PermissionRequester permissionHelper;
    /**
     * Registered in onCreate for two broadcast actions and unregistered in onDestroy; either
     * broadcast only redraws the current rows.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * The same observer instance is passed to both setOnlineObserver and setOfflineObserver in
     * subscribe and unsubscribe.
     */
    private final Observers.Observer callListener = new Observers.Observer(){};
    /**
     * Starts viewing the partner's stream. The button's listener is removed first so repeated taps
     * do nothing until a result arrives, and each failure path puts this listener back.
     */
    private final View.OnClickListener streamClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            rootView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            videoSwitch.setOnClickListener(null);
            // Partners in these four categories stream live over SIP, which needs the camera and
            // microphone, so permissions are requested before the stream is fetched; all others go
            // straight to fetchStream.
            if (user.userLevel == UserCategory.INNOCENT.getValue() || user.userLevel == UserCategory.INSPECTOR_G.getValue()
                    || user.userLevel == UserCategory.ARAB.getValue() || user.userLevel == UserCategory.PORN_MAN.getValue()) {
                permissionHelper = new PermissionRequester(getActivity());
                permissionHelper.setDoneListener(new PermissionDoneListener() {
                    @Override
                    public void onDone(boolean requestCamera) {
                        // When the request involved the camera, the SIP client is told to rescan
                        // its devices before a call is started.
                        if(requestCamera){
                            SipClient.getInstance().refreshDevices();
                        }
                        fetchStream(new StreamCallback() {
                            @Override
                            public void onUnavailable() {
                                // Posted to the view so the progress bar, Snackbar and listener
                                // changes run on the main thread.
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                                        Snackbar.make(getActivity().findViewById(R.id.action_bar), "Network error, try again", Snackbar.LENGTH_LONG).show();
                                        videoSwitch.setOnClickListener(streamClickListener);
                                    }
                                });
                            }

                            @Override
                            public void onStream(final StreamInfo streamInfo) {
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The server's streamType is an ordinal into StreamType; a
                                        // value outside the enum's range throws
                                        // ArrayIndexOutOfBoundsException here.
                                        switch (StreamType.values()[streamInfo.streamType]) {
                                            case LIVE_STREAM_HORIZONTAL:
                                                // Both live orientations dial the same way; the
                                                // orientation only matters to the player sizing in
                                                // refresh.
                                                startCall(streamInfo.server, streamInfo.port);
                                                break;
                                            case LIVE_STREAM_VERTICAL:
                                                startCall(streamInfo.server, streamInfo.port);
                                                break;
                                            default:
                                                Snackbar.make(getActivity().findViewById(R.id.action_bar), "Incoming stream over", Snackbar.LENGTH_LONG).show();
                                                rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                                                videoSwitch.hide();
                                                break;
                                        }
                                    }
                                });
                            }
                        });
                        // Cleared as soon as the outcome is known, so a later permission result
                        // does not reach this finished request.
                        permissionHelper = null;
                    }
                });
                permissionHelper.setDeniedListener(new PermissionDeniedListener() {
                    @Override
                    public void onDenied() {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                                Snackbar.make(getActivity().findViewById(R.id.action_bar), "No access, try again", Snackbar.LENGTH_LONG).show();
                                videoSwitch.setOnClickListener(streamClickListener);
                            }
                        });
                        permissionHelper = null;
                    }
                });
                // The helper decides which permissions to ask for and hands them back here,
                // because only the fragment can call requestPermissions and receive
                // onRequestPermissionsResult.
                permissionHelper.setResultListener(new StreamResultCallback(){
                    @Override
                    public void onResult(String[] permissions, int code) {
                        requestPermissions(permissions, code);
                    }
                });
                // Both permissions are queued before runRequest so they are handled as one
                // request.
                permissionHelper.enqueue("android.permission.CAMERA", "");
                permissionHelper.enqueue("android.permission.RECORD_AUDIO", "");
                permissionHelper.runRequest();
            } else {
                fetchStream(new StreamCallback() {
                    @Override
                    public void onUnavailable() {
                        rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        videoSwitch.setOnClickListener(streamClickListener);
                    }

                    @Override
                    public void onStream(StreamInfo streamInfo) {
                        // These callbacks touch views without posting, so this branch relies on
                        // fetchStream's result listener running on the main thread.
                        switch (StreamType.values()[streamInfo.streamType]) {
                            case NO_STREAM:
                                Snackbar.make(getActivity().findViewById(R.id.action_bar), "Incoming stream over", Snackbar.LENGTH_LONG).show();
                                rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                                videoSwitch.hide();
                                break;
                            // For a photo stream the button becomes the reload/stop control, the
                            // off icon is set, and showPhoto starts the ten-second reload loop.
                            case PHOTO_STREAM:
                                imageView.setVisibility(View.VISIBLE);
                                videoSwitch.setOnClickListener(reloadClickListener);
                                stopPhotoStream();
                                showPhoto(streamInfo);
                                break;
                            case VIDEO_STREAM:
                                // For a video stream userStreamId is used as the file URL;
                                // showVideo swaps the listener once the player is prepared.
                                playVideo(streamInfo.userStreamId);
                                break;
                            default:
                                rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                                videoSwitch.setOnClickListener(streamClickListener);
                                Snackbar.make(getActivity().findViewById(R.id.action_bar), "Network error, try again", Snackbar.LENGTH_LONG).show();
                                break;
                        }
                    }
                });
            }
        }
    };
    /**
     * The connected SIP call, set in onCallConnected and cleared in onCallEnded; the surface
     * callback uses it to attach or detach the video surface.
     */
    private VoipCall streamer = null;
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(final SurfaceHolder holder) {

        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
            // The surface is handed to the call on every size or format change; if no call is
            // connected yet nothing is attached.
            if (streamer != null) {
                streamer.setWindow(holder.getSurface());
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (streamer != null) {
                streamer.clearWindow();
            }
        }
    };
    /**
     * Set when the user taps stop during a call, so onCallEnded can tell a local stop from the
     * partner ending the stream and keep the button visible.
     */
    private boolean stopRequested = false;
    /**
     * Active while a SIP call is shown: it hangs up the call. If hangupCall returns false the call
     * is still running, so after one second the start listener is restored and the flag is cleared
     * again.
     */
    private final View.OnClickListener busyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            stopRequested = true;
            rootView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            if (!SipClient.getInstance().hangupCall(false)) {
                videoSwitch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        videoSwitch.setOnClickListener(streamClickListener);
                    }
                }, 1000);
                stopRequested = false;
                Snackbar.make(rootView, "Service busy, try again", Snackbar.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Active while a remote video plays: stops playback, then stopVideo hides the player and
     * fetches the stream again to restore the icon.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            rootView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            filePlayer.stopPlayback();
            stopVideo();
        }
    };
    /**
     * Icon for the partner's current stream type, set by updateStreamIcon or loadUser and restored
     * whenever a stream stops; 0 means no stream.
     */
    private int currentIcon;
    /**
     * Shown on videoSwitch while a stream is on screen, meaning a tap stops it.
     */
    private int offIcon = R.drawable.ic_slideshow_off;
    /**
     * Checked by loadUser to decide whether a stream must be stopped before switching partners;
     * stopPhoto clears it.
     */
    private boolean photoPending = false;
    /**
     * Posted by showPhoto; while the stream stays a photo stream it calls showPhoto again, which
     * posts this runnable again, giving a reload every ten seconds until stopPhoto removes it.
     */
    private Runnable reloadPhotoRunnable = new Runnable() {
        @Override
        public void run() {
            fetchStream(new StreamCallback() {
                @Override
                public void onUnavailable() {
                    // With no stream info the photo view is closed and the stream is queried again
                    // to reset the button.
                    stopPhoto();
                    resetStream();
                }

                @Override
                public void onStream(StreamInfo streamInfo) {
                    if (streamInfo.streamType == StreamType.PHOTO_STREAM.ordinal()) {
                        showPhoto(streamInfo);
                    } else {
                        // The partner switched to another stream type, so the photo loop ends here
                        // and the button shows the new type's icon.
                        stopPhoto();
                        updateStreamIcon(streamInfo.streamType);
                    }
                }
            });
        }
    };
    /**
     * Active while a photo stream is shown: tapping ends the reload loop and restores the start
     * button.
     */
    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            stopPhoto();
            resetStream();
        }
    };


    /**
     * With text-to-speech on, tapping a row reads that message aloud; the row position indexes
     * messages directly.
     */
    void setupItemClick() {
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (FilterPreferences.getTtsState(getActivity()) == TtsSettingsDialog.TtsState.TTS_ON) {
                    TtsPlayer.speak(adapter.getMessage(i));
                }
            }
        });
    }

    /**
     * Deletes every stored letter for this partner, then reloadAdapter shows the now-empty list.
     */
    void clearMessages() {
        FriendsStore.deleteLetters(user.userId);
        reloadAdapter();
    }

    /**
     * Moves messages fetched by loadSendersList into the partner's letters. Each is stored as
     * incoming (flag 0), the list is reread and the adapter rebuilt, and with text-to-speech on
     * the text is spoken, HTML being turned into plain text first. The loop body repeats for every
     * message, so the view ends scrolled to the last one.
     */
    private void loadMessages() {
        List<LastMessage> list = FriendsStore.getInstance().queryLastMessages(user.userId);
        for (LastMessage lastMessage : list) {

            ContentValues cv = new ContentValues();
            cv.put("im", lastMessage.getText());
            cv.put("im_time", lastMessage.getTime());
            cv.put("user_id", lastMessage.getSenderId());
            cv.put("flag", 0);

            FriendsStore.addLetter(cv);
            messages = FriendsStore.getLetters(user.userId);

            adapter = new MessageAdapter(getActivity());
            messageList.setAdapter(adapter);
            // Scrolling is posted so it runs after the new adapter has laid out its rows; getCount
            // minus one is the newest row.
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    messageList.setSelection(adapter.getCount() - 1);
                }
            });

            if (FilterPreferences.getTtsState(getActivity()) == TtsSettingsDialog.TtsState.TTS_ON) {
                if (HtmlUtils.isHtml(lastMessage.getText())) {
                    TtsPlayer.speak(HtmlUtils.toPlainText(lastMessage.getText()));
                } else {
                    TtsPlayer.speak(lastMessage.getText());
                }
            }
        }
        // After copying, the staged messages are removed locally and DelIM asks the server to drop
        // them; with an empty list only these two calls run.
        FriendsStore.getInstance().deleteLastMessages(user.userId);
        ApiClient.newRequest("DelIM").addIntParam("sender_id", user.userId).send();
    }

    /**
     * Runs on the Timer thread every ten seconds. Status code 0 means the partner has read the
     * messages: status 0 is written into the stored letters, which getView then labels as seen,
     * and polling stops. Failures are ignored and the timer keeps polling.
     */
    private void pollImStatus() {
        ApiClient.newRequest("GetImStatus")
                .addParam("sender_id", String.valueOf(UserSession.getInstance().getUser().userId))
                .addParam("receiver_id", String.valueOf(user.userId))
                .sendTyped(new ApiClient.TypedResultListener<ImStatusResponse>() {
                    @Override
                    public void onSuccess(ImStatusResponse imStatusResponse) {
                        if (imStatusResponse.status.code == 0) {
                            ContentValues cv = new ContentValues();
                            cv.put("status", imStatusResponse.status.code);
                            FriendsStore.updateLetters(cv);
                            messages = FriendsStore.getLetters(user.userId);
                            // notifyDataSetChanged touches the ListView, so it is posted to the
                            // handler instead of running on the Timer thread.
                            postToHandler(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            pollTimer.cancel();
                            pollTimer = null;
                        }
                    }

                    @Override
                    public void onFailure(String s) {

                    }
                });
    }

    /**
     * Sets the button icon from a StreamType ordinal and makes the button start the stream.
     * NO_STREAM hides the button and returns before an icon is set; an unmatched type keeps the
     * previous currentIcon.
     */
    private void updateStreamIcon(int streamType) {
        videoSwitch.setOnClickListener(streamClickListener);
        switch (StreamType.values()[streamType]) {
            case NO_STREAM:
                currentIcon = 0;
                videoSwitch.hide();
                return;
            case PHOTO_STREAM:
                currentIcon = R.drawable.ic_slideshow_on;
                break;
            case VIDEO_STREAM:
                currentIcon = R.drawable.ic_film_on;
                break;
            case AUDIO_STREAM:
                currentIcon = R.drawable.ic_audio_on;
                break;
            case IPTV_STREAM:
                currentIcon = R.drawable.ic_iptv_on;
                break;
            case LIVE_STREAM_HORIZONTAL:
                currentIcon = R.drawable.ic_video_on;
                break;
            case LIVE_STREAM_VERTICAL:
                currentIcon = R.drawable.ic_video_on;
                break;
            default:
                break;
        }
        videoSwitch.setImageResource(currentIcon);
        videoSwitch.show();
    }

    /**
     * When no view has focus getCurrentFocus returns null, and the exception that follows is
     * caught and only logged, so the keyboard simply stays as it is.
     */
    private void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = activity.getCurrentFocus().getWindowToken();
            if (windowToken != null) {
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the partner's current stream. onStream gets the video info only when the
     * response and its video object are non-null and the error flag is not 1; every other outcome,
     * including a network failure, reports onUnavailable. A null callback makes the request fire
     * and forget.
     */
    private void fetchStream(final StreamCallback callback) {
        ApiClient.newRequest("GetVideo")
                .addParam("user_id", String.valueOf(user.userId))
                .sendTyped(new ApiClient.TypedResultListener<VideoResponse>() {
                    @Override
                    public void onSuccess(VideoResponse streamResponse) {
                        if (callback != null) {
                            // a stream with status 1 counts as not available
                            if (streamResponse != null && streamResponse.video != null && streamResponse.video.error != 1) {
                                callback.onStream(streamResponse.video);
                            } else {
                                callback.onUnavailable();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String s) {
                        Log.d("GetVideoStream", "Error = " + s);
                        if (callback != null) {
                            callback.onUnavailable();
                        }
                    }
                });
    }

    /**
     * Loads the image at userStreamId into imageView with memory and disk caching, downsampled by
     * powers of two and rotated by EXIF data; the progress bar stays up until loading completes.
     */
    private void showPhoto(StreamInfo streamInfo) {
        rootView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .considerExifParams(true)
                .build();
        ImageLoader.getInstance().displayImage(streamInfo.userStreamId, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                super.onLoadingComplete(uri, view, bitmap);
                rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
        // reload the photo stream after 10 seconds
        imageView.postDelayed(reloadPhotoRunnable, 10000L);
    }

    /**
     * Always claims the back press for this fragment.
     */
    @Override
    public boolean shouldHandleBack() {
        return true;
    }

    /**
     * Fetches new incoming messages before the base class does its own update.
     */
    @Override
    public void update() {
        loadSendersList();
        super.update();
    }

    /**
     * Switches the screen to the partner in the bundle. A running call, video or pending photo is
     * stopped first by performing a click, which runs whichever stop listener videoSwitch holds.
     * The previous partner's observer is dropped, and a missing partner closes the screen.
     * Live-stream categories get the video icon at once and then a server query, which records the
     * stream type in user.stream before subscribing to presence; other partners use the stream
     * type already stored on the profile.
     */
    public void loadUser(Bundle bundle) {
        if(SipClient.getInstance().isInCall() || filePlayer.isPlaying() || photoPending){
            videoSwitch.performClick();
        }
        videoSwitch.hide();
        refresh();
        // A negative userId is treated as no partner loaded, so nothing is unsubscribed.
        if (user != null && user.userId >= 0) {
            unsubscribe();
        }
        user = (UserProfile) bundle.getSerializable("user");
        if (user == null) {
            getActivity().onBackPressed();
            return;
        }
        openPage(user);
        if (user.userLevel == UserCategory.INNOCENT.getValue() || user.userLevel == UserCategory.INSPECTOR_G.getValue()
                || user.userLevel == UserCategory.ARAB.getValue() || user.userLevel == UserCategory.PORN_MAN.getValue()) {
            videoSwitch.setOnClickListener(streamClickListener);
            currentIcon = R.drawable.ic_video_on;
            videoSwitch.setImageResource(currentIcon);
            fetchStream(new StreamCallback() {
                @Override
                public void onUnavailable() {
                    // Presence is subscribed only after the stream query finishes, in both
                    // outcomes, so the button state is set before presence updates can arrive.
                    updateButtonState(new PresenceState(user.userLevel, user.stream, 0, 0));
                    subscribe();
                }

                @Override
                public void onStream(StreamInfo streamInfo) {
                    user.stream = streamInfo.streamType;
                    updateButtonState(new PresenceState(user.userLevel, user.stream, 0, 0));
                    subscribe();
                }
            });
        } else {
            updateStreamIcon(user.stream);
        }
        reloadAdapter();
    }

    /**
     * Shows or hides videoSwitch from a presence state, using the logged-in user's level, not the
     * partner's; during a call nothing changes. For INSPECTOR_G the basic state must be exactly 1.
     * For other levels it must not exceed (level + 1) rounded up to a multiple of ten: level 3
     * gives ceil(4 / 10) * 10 = 10, level 10 gives ceil(11 / 10) * 10 = 20. An activity of 10 or
     * more shows the button, 0 to 9 hides it, and a negative activity leaves it as it is.
     */
    private void updateButtonState(PresenceState presenceState){
        int level = UserSession.getInstance().getUser().userLevel;
        if(!SipClient.getInstance().isInCall()){
            if(level == UserCategory.INSPECTOR_G.getValue()){
                if(presenceState.getBasicState() == 1){
                    if(presenceState.getActivity() >= 10){
                        videoSwitch.show();
                    }else if(presenceState.getActivity() >= 0){
                        videoSwitch.hide();
                    }
                }else{
                    videoSwitch.hide();
                }
            }else{
                if(presenceState.getBasicState() <= (Math.ceil((level+1) /10d)*10)){
                    if(presenceState.getActivity() >= 10){
                        videoSwitch.show();
                    }else if(presenceState.getActivity() >= 0){
                        videoSwitch.hide();
                    }
                }else{
                    videoSwitch.hide();
                }
            }

        }
    }

    /**
     * Dials the partner on the stream server and port from fetchStream; the listener callbacks
     * drive the stream UI.
     */
    private void startCall(String server, String port) {
        SipClient.getInstance().dialCall(user.userId, server, port, new SipClient.ClientListener() {
            @Override
            public void onCallFailed() {
                // After a failed dial the button is given the stop listener, so the next tap calls
                // hangupCall to clear any half-open call before starting over.
                videoSwitch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        videoSwitch.setOnClickListener(busyClickListener);
                    }
                }, 1000);
                Snackbar.make(rootView, "Service busy, try again", Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onCallConnected(final VoipCall call) {
                // Results that arrive while the fragment is detached or hidden are dropped.
                if (getActivity() != null && !isHidden()) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Stored before the surface callbacks fire again so surfaceChanged can
                            // attach the surface.
                            streamer = call;
                            // Only at client status 0 is the audio set to communication mode over
                            // the speaker at full music volume; onCallEnded undoes the mode and
                            // speaker under the same test.
                            if (SipClient.getInstance().getStatus() == 0) {
                                ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_COMMUNICATION);
                                ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(true);
                                int maxVolume = ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                            }
                            showStreamUi();
                            // Rebuilt because the wrong-gender item depends on whether a call is
                            // running.
                            buildMenu();
                        }
                    });
                }
            }

            @Override
            public void onCallEnded() {
                if (getActivity() != null && !isHidden()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            streamer = null;
                            if (SipClient.getInstance().getStatus() == 0) {
                                ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
                                ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(false);
                            }
                            // A stop the user asked for keeps the button so the stream can be
                            // restarted; a stop by the partner hides it.
                            showMessage(stopRequested ? LocalizedStrings.you_stopped_viewing : LocalizedStrings.partner_stopped_streaming);
                            if (!stopRequested) {
                                videoSwitch.hide();
                            }
                            stopRequested = false;
                            buildMenu();
                        }
                    });
                }
            }

            @Override
            public int getOrientation() {
                // Returns -1 as this listener's orientation.
                return -1;
            }

            @Override
            public void onPreviewStopped() {

            }
        });
    }

    /**
     * Shows a Snackbar and returns the view to its idle state: the SIP surface hidden, the stream
     * icon back and a tap starting the stream again.
     */
    private void showMessage(String message) {
        Snackbar.make(getActivity().findViewById(R.id.action_bar), message, Snackbar.LENGTH_LONG).show();
        player.setVisibility(View.GONE);
        videoSwitch.setImageResource(currentIcon);
        videoSwitch.setOnClickListener(streamClickListener);
        resetControls();
    }

    /**
     * Lays out the player area for the current orientation and then sizes the three players once
     * the views have been measured. Below API 17 only left/right rules exist, so those branches
     * use RIGHT_OF and ALIGN_RIGHT instead of the start/end rules added in that level.
     */
    public void refresh() {
        if (getResources().getBoolean(R.bool.landscape)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                RelativeLayout.LayoutParams videoSwitchParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                videoSwitchParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.players);
                videoSwitch.setLayoutParams(videoSwitchParams);
                RelativeLayout.LayoutParams messageListParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                messageListParams.addRule(RelativeLayout.RIGHT_OF, R.id.players);
                messageListParams.addRule(RelativeLayout.ABOVE, R.id.send_message_field);
                messageList.setLayoutParams(messageListParams);
            } else {
                RelativeLayout.LayoutParams videoSwitchParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                videoSwitchParams.addRule(RelativeLayout.ALIGN_END, R.id.players);
                videoSwitch.setLayoutParams(videoSwitchParams);
                RelativeLayout.LayoutParams messageListParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                messageListParams.addRule(RelativeLayout.END_OF, R.id.players);
                messageListParams.addRule(RelativeLayout.ABOVE, R.id.send_message_field);
                messageList.setLayoutParams(messageListParams);
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                RelativeLayout.LayoutParams videoSwitchParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                videoSwitchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                videoSwitch.setLayoutParams(videoSwitchParams);
                RelativeLayout.LayoutParams messageListParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                messageListParams.addRule(RelativeLayout.BELOW, R.id.players);
                messageListParams.addRule(RelativeLayout.ABOVE, R.id.send_message_field);
                messageList.setLayoutParams(messageListParams);
            } else {
                RelativeLayout.LayoutParams videoSwitchParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                videoSwitchParams.addRule(RelativeLayout.ALIGN_PARENT_END, R.id.players);
                videoSwitch.setLayoutParams(videoSwitchParams);
                RelativeLayout.LayoutParams messageListParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                messageListParams.addRule(RelativeLayout.BELOW, R.id.players);
                messageListParams.addRule(RelativeLayout.ABOVE, R.id.send_message_field);
                messageList.setLayoutParams(messageListParams);
            }
        }

        // Sizing is posted, and nested again per view, so it runs after layout has given rootView,
        // sendMessageField and messageList their real heights.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // The surface is hidden while it is resized and shown again only when a SIP call
                // is running.
                player.setVisibility(View.GONE);
                player.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getResources().getBoolean(R.bool.landscape)) {
                            // In landscape the player fills the height above the input row; for a
                            // height of 600 a horizontal stream gets width 600 * 4 / 3 = 800 and a
                            // vertical one 600 * 3 / 4 = 450. The division is on ints, so the
                            // result is already truncated before Math.round.
                            int height = rootView.getHeight() - sendMessageField.getHeight();
                            player.getLayoutParams().height = height;
                            if (user.stream == StreamType.LIVE_STREAM_HORIZONTAL.ordinal()) {
                                player.getLayoutParams().width = Math.round((height * 4) / 3);
                            } else {
                                player.getLayoutParams().width = Math.round((height * 3) / 4);
                            }
                        } else {
                            Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            // In portrait the player spans the display width; for 720 a horizontal
                            // stream gets height 720 * 3 / 4 = 540 and a vertical one 720 * 4 / 3
                            // = 960.
                            int width = size.x;
                            player.getLayoutParams().width = width;
                            if (user.stream == StreamType.LIVE_STREAM_HORIZONTAL.ordinal()) {
                                player.getLayoutParams().height = Math.round((width * 3) / 4);
                            } else {
                                player.getLayoutParams().height = Math.round((width * 4) / 3);
                            }
                        }
                        if (SipClient.getInstance().isInCall()) {
                            player.post(new Runnable() {
                                @Override
                                public void run() {
                                    player.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                });
                filePlayer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getResources().getBoolean(R.bool.landscape)) {
                            int height = rootView.getHeight() - sendMessageField.getHeight();
                            // The file player's landscape height is taken from the message list,
                            // while its 4:3 width comes from the space above the input row.
                            filePlayer.getLayoutParams().height = messageList.getHeight();
                            filePlayer.getLayoutParams().width = Math.round((height * 4) / 3);
                        } else {
                            Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int width = size.x;
                            filePlayer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            filePlayer.getLayoutParams().width = width;
                        }
                    }
                });
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The photo view uses a fixed 4:3 box in landscape and full width with
                        // wrapped height in portrait.
                        if (getResources().getBoolean(R.bool.landscape)) {
                            int height = rootView.getHeight() - sendMessageField.getHeight();
                            imageView.getLayoutParams().height = height;
                            imageView.getLayoutParams().width = Math.round((height * 4) / 3);
                        } else {
                            Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int width = size.x;
                            imageView.getLayoutParams().width = width;
                            imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                    }
                });
            }
        });
    }

    /**
     * Hands callListener to the SIP client's offline observer for this partner.
     */
    private void unsubscribe() {
        SipClient.getInstance().setOfflineObserver(user.userId, callListener);
    }

    /**
     * Presence observers are registered only for the live-stream categories; the same four checks
     * appear in streamClickListener, loadUser and buildMenu.
     */
    private void subscribe() {
        if (user.userLevel == UserCategory.INNOCENT.getValue() || user.userLevel == UserCategory.INSPECTOR_G.getValue()
                || user.userLevel == UserCategory.ARAB.getValue() || user.userLevel == UserCategory.PORN_MAN.getValue()) {
            SipClient.getInstance().setOnlineObserver(user.userId, callListener);
        }
    }

    /**
     * Streams the file at url in the VideoView; preparation switches the button to retry, and
     * completion hides the player and queries the stream again.
     */
    private void playVideo(String url) {
        filePlayer.setVisibility(View.VISIBLE);
        filePlayer.setVideoURI(Uri.parse(url));
        filePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                showVideo();
            }
        });
        filePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                stopVideo();
            }
        });
        filePlayer.start();
    }

    /**
     * In full screen, a tap on the root shows the full-screen button for five seconds. The delayed
     * task hides it only if full screen is still on and no other change has set controlsVisible
     * back to true in between.
     */
    private void autoHideControls() {
        if (fullScreen && controlsVisible) {
            controlsVisible = false;
            fullScreenSwitch.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fullScreen && !controlsVisible) {
                        controlsVisible = true;
                        fullScreenSwitch.hide();
                    }
                }
            }, 5000);
        }
    }

    /**
     * Queries the stream again and sets the button from the result; with no stream the previous
     * icon is kept and a tap will try again.
     */
    private void resetStream() {
        rootView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        videoSwitch.setOnClickListener(null);
        fetchStream(new StreamCallback() {
            @Override
            public void onUnavailable() {
                rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                videoSwitch.setImageResource(currentIcon);
                videoSwitch.setOnClickListener(streamClickListener);
            }

            @Override
            public void onStream(StreamInfo streamInfo) {
                rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                updateStreamIcon(streamInfo.streamType);
            }
        });
    }

    /**
     * Common setup whenever some stream becomes visible: full-screen button shown, off icon on
     * videoSwitch, progress bar hidden.
     */
    private void stopPhotoStream() {
        fullScreenSwitch.show();
        videoSwitch.setImageResource(offIcon);
        rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    private void showVideo() {
        stopPhotoStream();
        videoSwitch.setOnClickListener(retryClickListener);
    }

    /**
     * Shows the SIP video surface and makes the next tap hang up.
     */
    private void showStreamUi() {
        player.setVisibility(View.VISIBLE);
        videoSwitch.setOnClickListener(busyClickListener);
        stopPhotoStream();
    }

    /**
     * Leaves full-screen mode by resetting the flag and hiding its button.
     */
    private void resetControls() {
        rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        fullScreen = false;
        fullScreenSwitch.hide();
    }

    /**
     * Cancels any image download in progress and the pending ten-second reload, then hides the
     * photo.
     */
    private void stopPhoto() {
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        imageView.getHandler().removeCallbacks(reloadPhotoRunnable);
        imageView.setVisibility(View.GONE);
        photoPending = false;
        resetControls();
    }

    /**
     * Besides hiding the player, fetches the stream again so the button shows the current type.
     */
    private void stopVideo() {
        filePlayer.setVisibility(View.GONE);
        resetControls();
        resetStream();
    }

    /**
     * Called from onStop, so every kind of stream is stopped whenever the fragment leaves the
     * screen: audio mode restored, call hung up, file playback and photo loop stopped, button
     * hidden.
     */
    private void onStopStream() {
        if (SipClient.getInstance().getStatus() == 0) {
            ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
            ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(false);
        }
        player.setVisibility(View.GONE);
        SipClient.getInstance().hangupCall(true);
        filePlayer.setVisibility(View.GONE);
        filePlayer.stopPlayback();
        stopPhoto();
        videoSwitch.hide();
    }

    /**
     * The input is disabled during the request so the text cannot change before appendSentMessage
     * reads it. Blank or whitespace-only input is ignored, but a non-blank message is sent
     * untrimmed.
     */
    private void sendMessage() {
        messageText.setEnabled(false);
        if (messageText.getText().toString().trim().length() > 0) {
            sendButton.setEnabled(false);
            ApiClient.newRequest("SendGCM")
                    .addParam("sender_device_id", UserSession.getInstance().getUser().deviceId)
                    .addParam("receiver_id", String.valueOf(user.userId))
                    .addParam("text", messageText.getText().toString())
                    .sendTyped(new ApiClient.TypedResultListener<MarketInfo>() {
                        @Override
                        public void onSuccess(MarketInfo marketInfo) {
                            // Must run before the input is cleared, because appendSentMessage
                            // copies the text from messageText.
                            appendSentMessage();
                            messageText.setEnabled(true);
                            if(marketInfo != null){
                                // The response also carries the sender's level and market; a
                                // changed level is saved in the session and passed to the SIP
                                // client's offline status.
                                if(marketInfo.userLevel != UserSession.getInstance().getUser().userLevel){
                                    UserSession.getInstance().getUser().userLevel = marketInfo.userLevel;
                                    SipClient.getInstance().selectOfflineStatus(marketInfo.userLevel);
                                }
                                UserSession.getInstance().getUser().market = marketInfo.market;
                            }
                        }

                        @Override
                        public void onFailure(String s) {
                            messageText.setEnabled(true);
                            sendButton.setEnabled(true);
                            Snackbar.make(rootView, "Network error, try again", Snackbar.LENGTH_LONG).show();
                        }
                    });
        } else {
            messageText.setEnabled(true);
        }
    }

    /**
     * Stores the sent text as an outgoing letter (flag 1) with status 1, which getView shows as
     * delivered and which starts delivery polling. The time is in seconds, matching the factor of
     * 1000 used when rows are drawn: 12345678 ms becomes 12345.
     */
    private void appendSentMessage() {
        ContentValues cv = new ContentValues();

        long timeSeconds = System.currentTimeMillis() / 1000;
        cv.put("im", messageText.getText().toString());
        cv.put("im_time", timeSeconds);
        cv.put("user_id", String.valueOf(user.userId));
        cv.put("flag", 1);
        cv.put("status", 1);

        FriendsStore.addLetter(cv);
        messages = FriendsStore.getLetters(user.userId);

        adapter = new MessageAdapter(getActivity());
        messageList.setAdapter(adapter);
        // Clearing the input and re-enabling send are done after the new list is laid out and
        // scrolled to the last row.
        postToHandler(new Runnable() {
            @Override
            public void run() {
                messageList.setSelection(adapter.getCount() - 1);
                messageText.setText("");
                sendButton.setEnabled(true);
            }
        });
    }

    /**
     * Inserts or updates the partner in the friend store; loadFriends runs only when the partner
     * is new. Then the letters are reread and the list starts at the newest message.
     */
    private void reloadAdapter() {

        if (FriendsStore.isFriend(user.userId)) {
            FriendsStore.updateFriend(user);
        } else {
            FriendsStore.addFriend(user);
            loadFriends();
        }
        messages = FriendsStore.getLetters(user.userId);
        adapter = new MessageAdapter(getActivity());
        messageList.setAdapter(adapter);
        messageList.setSelection(adapter.getCount() - 1);
    }

    /**
     * Fetches waiting incoming messages, stages them in FriendsStore and lets loadMessages copy
     * them into this chat; failures are ignored.
     */
    private void loadSendersList() {
        ApiClient.newRequest("GetImSendersList")
                .sendTyped(new ApiClient.TypedResultListener<List<IncomingMessage>>() {
                    @Override
                    public void onSuccess(List<IncomingMessage> incomingMessages) {
                        FriendsStore.getInstance().saveIncomingMessages(incomingMessages);
                        loadMessages();
                    }

                    @Override
                    public void onFailure(String s) {

                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The same receiver is registered for two actions, and the single unregisterReceiver call
        // in onDestroy removes both registrations.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().registerReceiver(messageReceiver, new IntentFilter("com..aosc.registration.deviceinfo.chatUpdate"));
        getActivity().registerReceiver(messageReceiver, new IntentFilter("com.aosc.Registration.deviceinfo.TtsRestart"));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Log.d("Viktor", "onCreateView");
        // Inflated without a parent, so the layout's root layout parameters are not applied.
        rootView = layoutInflater.inflate(R.layout.chat_fragment_layout, null);
        messageList = (ListView) rootView.findViewById(R.id.message_list);
        setupItemClick();
        messageText = (EditText) rootView.findViewById(R.id.message_text);
        sendMessageField = (LinearLayout) rootView.findViewById(R.id.send_message_field);
        // Posted so the height is read after the first measure pass; before that it would be 0.
        sendMessageField.post(new Runnable() {
            @Override
            public void run() {
                inputHeight = sendMessageField.getMeasuredHeight();
            }
        });
        messageText.setHint(LocalizedStrings.im_text);
        // The keyboard's send action does the same as the send button.
        messageText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                    hideKeyboard(getActivity());
                    handled = true;
                }
                return handled;
            }
        });
        sendButton = (ImageButton) rootView.findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
                hideKeyboard(getActivity());
            }
        });
        player = (SurfaceView) rootView.findViewById(R.id.player);
        // Surface changes are passed to the SIP call through surfaceCallback.
        player.getHolder().addCallback(surfaceCallback);
        filePlayer = (VideoView) rootView.findViewById(R.id.file_player);

        imageView = (ImageView) rootView.findViewById(R.id.image_view);

        fullScreenSwitch = (FloatingActionButton) rootView.findViewById(R.id.full_screen_switch);

        // Full screen slides the input row down by its own height, hides the list and videoSwitch
        // and starts the auto-hide cycle; leaving it reverses each step, with a shorter animation.
        fullScreenSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fullScreen = !fullScreen;
                if (fullScreen) {
                    controlsVisible = true;
                    videoSwitch.hide();
                    autoHideControls();
                    fullScreenSwitch.setImageResource(R.drawable.ic_action_minimize);
                    ObjectAnimator sendMessageFieldAnimator = ObjectAnimator.ofFloat(sendMessageField, "translationY", 0, inputHeight);
                    sendMessageFieldAnimator.setDuration(300);
                    sendMessageFieldAnimator.start();
                    messageList.setVisibility(View.GONE);
                } else {
                    controlsVisible = false;
                    videoSwitch.show();
                    fullScreenSwitch.setImageResource(R.drawable.ic_action_maximize);
                    ObjectAnimator sendMessageFieldAnimator = ObjectAnimator.ofFloat(sendMessageField, "translationY", inputHeight, 0);
                    sendMessageFieldAnimator.setDuration(100);
                    sendMessageFieldAnimator.start();
                    messageList.setVisibility(View.VISIBLE);
                }
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoHideControls();
            }
        });

        // Looked up after the listeners above are set; those listeners read videoSwitch only when
        // clicked, by which time it is assigned.
        videoSwitch = (FloatingActionButton) rootView.findViewById(R.id.video_switch);

        // The help dialog is shown only when the SIP client's status is 0 and the logged-in user
        // is not INSPECTOR_G.
        if (SipClient.getInstance().getStatus() == 0 && UserSession.getInstance().getUser().userLevel != UserCategory.INSPECTOR_G.getValue()) {
            new HelpDialog().show(getFragmentManager(), "Help");
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops delivery polling, which otherwise keeps firing on its Timer thread.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        TtsPlayer.shutdown();
        getActivity().unregisterReceiver(messageReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items are added by title only, so each action is chosen by comparing the item's
        // text with the same localized strings.
        if (String.valueOf(item).equals(LocalizedStrings.profile)) {
            ((FragmentActivity) getActivity()).clickTitle();
        }
        if (item.getTitle().equals(LocalizedStrings.delete_all_messages)) {
            clearMessages();
        }
        if (String.valueOf(item).equals(LocalizedStrings.block_person)) {
            // Blocking removes the partner from the friend store and informs the SIP client of the
            // change.
            FriendsStore.deleteFriend(user.userId);
            SipClient.getInstance().onAccountEvent(user.userId);
            Snackbar.make(rootView, LocalizedStrings.done, Snackbar.LENGTH_SHORT).show();
        }
        if (String.valueOf(item).equals(LocalizedStrings.wrong_gender)) {
            AlertDialogFragment
                    .newInstance(LocalizedStrings.wrong_gender, LocalizedStrings.user_is_female, LocalizedStrings.yes, LocalizedStrings.no)
                    .setListener(new AlertDialogFragment.Listener() {
                        @Override
                        public void onPositive() {
                            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage("Reporting....");
                            ApiClient.newRequest("ReportWrongGender")
                                    .addParam("app_user_id", String.valueOf(UserSession.getInstance().getUser().userId))
                                    .addParam("reported_id", String.valueOf(user.userId))
                                    .sendVoid(new ApiClient.VoidResultListener() {
                                        @Override
                                        public void onSuccess() {
                                            progressDialog.dismiss();
                                            Snackbar.make(rootView, "Done", Snackbar.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onFailure(String s) {
                                            progressDialog.dismiss();
                                            Snackbar.make(rootView, "Failed", Snackbar.LENGTH_SHORT).show();
                                        }
                                    });
                        }

                        @Override
                        public void onNegative() {
                        }
                    })
                    .show(getFragmentManager(), "reportGender");
        }
        if (String.valueOf(item).equals(LocalizedStrings.report_abuse)) {
            // Opens the report dialog with the partner's id as a string.
            ReportDialog.newInstance(String.valueOf(user.userId)).show(fragmentManager(), "xdil2");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume: presence observing is dropped and the busy status reset to 0 while
        // the screen is not in front.
        unsubscribe();
        SipClient.getInstance().selectBusyStatus(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base class handles the result only when the helper returns true for it.
        if (permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((FragmentActivity) getActivity()).hideAd();
        // Runs after onStart has called loadUser, so user is already set for the busy status and
        // the subscription.
        subscribe();
        SipClient.getInstance().selectBusyStatus(user.userId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The partner and stream state are reloaded each time the fragment starts, since onStop
        // always ends any stream.
        loadUser(getArguments());
    }

    @Override
    public void onStop() {
        super.onStop();
        ((FragmentActivity) getActivity()).showAd();
        // Playback and the call are stopped here so no stream keeps running while the fragment is
        // off screen.
        onStopStream();
    }

    /**
     * Rebuilt after every call start and end; the wrong-gender item appears only during a call
     * with a partner whose gender is "1" in the INNOCENT, ARAB or PORN_MAN categories.
     */
    @Override
    protected void buildMenu() {
        super.buildMenu();
        menu.add(LocalizedStrings.profile);
        menu.add(LocalizedStrings.delete_all_messages);
        menu.add(LocalizedStrings.block_person);
        if (SipClient.getInstance().isInCall() &&
                user.gender.equals("1") &&
                (user.userLevel == UserCategory.INNOCENT.getValue() || user.userLevel == UserCategory.ARAB.getValue()
                        || user.userLevel == UserCategory.PORN_MAN.getValue())) {
            menu.add(LocalizedStrings.wrong_gender);
        }
        menu.add(LocalizedStrings.report_abuse);
    }

    /**
     * Parsed reply of GetImStatus; only status.code is read, and 0 marks the sent messages as
     * seen.
     */
    public static class ImStatusResponse {
        Status status;

        public static class Status {
            int code;
        }
    }

    /**
     * Result of fetchStream: exactly one of the two methods is called for each request.
     */
    interface StreamCallback {
        void onUnavailable();

        void onStream(StreamInfo streamInfo);
    }


    /**
     * Lists the shared messages field; because it reads the field on each call, reassigning
     * messages and notifying is enough to show new data. Item ids are all 0.
     */
    class MessageAdapter extends BaseAdapter {

        private Context context;

        MessageAdapter(Context ctx) {
            context = ctx;
        }

        public String getMessage(int i) {
            return messages.get(i).getMessage();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int i) {
            return getMessage(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ImMessage msg = messages.get(i);
            int messageFlag = msg.getFlag();
            int status = msg.getStatus();
            // Flag 1 marks a message this user sent and gets the outgoing layout; any other flag
            // is drawn as incoming.
            if (messageFlag == 1) {
                view = View.inflate(context, R.layout.outcome_chat_item, null);
            } else {
                view = View.inflate(context, R.layout.income_chat_item, null);
            }
            if (messageFlag == 1) {
                TextView tvStatus = (TextView) view.findViewById(R.id.status);
                // Status 1 is shown as delivered and starts one ten-second polling timer if none
                // runs; any other status is shown as seen.
                if (status == 1) {
                    if (pollTimer == null) {
                        pollTimer = new Timer();
                        pollTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                pollImStatus();
                            }
                        }, 10000, 10000);
                    }
                    tvStatus.setText(LocalizedStrings.delivered);
                } else {
                    tvStatus.setText(LocalizedStrings.seen);
                }
            }

            TextView messageText = (TextView) view.findViewById(R.id.message);
            TextView dateView = (TextView) view.findViewById(R.id.date);
            // HTML messages are rendered as spans with clickable links; on Android N and later
            // fromHtml takes a flags argument, here 0. Plain messages get only their web URLs
            // linked.
            if (HtmlUtils.isHtml(msg.getMessage())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    messageText.setText(Html.fromHtml(HtmlUtils.toHtml(msg.getMessage()), 0));
                } else {
                    messageText.setText(Html.fromHtml(HtmlUtils.toHtml(msg.getMessage())));
                }
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                messageText.setText(msg.getMessage());
                Linkify.addLinks(messageText, Linkify.WEB_URLS);
            }
            long date = msg.getTime();
            // Stored times are in seconds, so they are multiplied by 1000 for Date and formatted
            // as day, short month and 24-hour time in the default locale and time zone.
            Date d = new Date(date * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM HH:mm");
            String formattedDate = sdf.format(d);
            dateView.setText(formattedDate);
            return view;
        }

    }
}
