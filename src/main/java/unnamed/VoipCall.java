/*
 * Extends the pjsua2 Call so the app learns when a call's media comes up, can attach Android
 * surfaces to incoming video and the local preview, and hears of disconnection. The two
 * constructor flags decide what onCallMediaState wires up: incomingVideo plays received audio and
 * creates a render window, while previewEnabled creates a camera preview. A single CallListener
 * receives media activity, preview start and every disconnect. The object deletes its native call
 * right after reporting a disconnect.
 */
package unnamed;

import android.util.Log;
import android.view.Surface;

import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallVidSetStreamParam;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoPreviewOpParam;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.VideoWindowHandle;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_role_e;
import org.pjsip.pjsua2.pjsua2;
import org.pjsip.pjsua2.pjsua_call_media_status;
import org.pjsip.pjsua2.pjsua_call_vid_strm_op;

public class VoipCall extends Call {

    /**
     * onCallFailed fires on every disconnect, including a normal hangup, not only on failure.
     */
    public interface CallListener {

        void onMediaActive(VoipCall call);

        void onPreviewStarted(VoipCall call);

        void onCallFailed();
    }

    /**
     * Set only once incoming video becomes active on a call built with incomingVideo. It is null
     * until then, so the window methods do nothing.
     */
    public VideoWindow window;
    /**
     * Set only once video becomes active on a call built with previewEnabled; null until then.
     */
    public VideoPreview preview;
    private      Endpoint              endpoint;
    private      boolean               previewEnabled;
    private      boolean               incomingVideo;
    /**
     * Destination kept by makeCall for log lines.
     */
    private      String                remoteUri;
    private CallListener listener = null;

    VoipCall(Endpoint endpoint, SipAccount acc, int call_id, boolean useVideoPreview, boolean incomingVideo) {
        super(acc, call_id);
        this.endpoint = endpoint;
        window = null;
        this.incomingVideo = incomingVideo;
        previewEnabled = useVideoPreview;
    }

    /**
     * Detaches rendering by passing a handle whose window is null; does nothing before the window
     * exists.
     */
    public void clearWindow() {
        if (window != null) {
            VideoWindowHandle videoWindowHandle = new VideoWindowHandle();
            videoWindowHandle.getHandle().setWindow(null);
            try {
                window.setWindow(videoWindowHandle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders incoming video onto the given surface; exceptions are printed, not thrown.
     */
    public void setWindow(Surface surface) {
        if (window != null) {
            VideoWindowHandle videoWindowHandle = new VideoWindowHandle();
            videoWindowHandle.getHandle().setWindow(surface);
            try {
                window.setWindow(videoWindowHandle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(CallListener listener) {
        this.listener = listener;
    }

    public void stopPreview() {
        if (preview != null) {
            try {
                preview.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the camera preview on the surface and reports onPreviewStarted only if start did not
     * throw. Before the preview exists, this does nothing.
     */
    public void startPreview(Surface surface) {
        if (preview != null) {
            VideoWindowHandle videoWindowHandle = new VideoWindowHandle();
            videoWindowHandle.getHandle().setWindow(surface);
            VideoPreviewOpParam previewOpParam = new VideoPreviewOpParam();
            previewOpParam.setWindow(videoWindowHandle);
            try {
                preview.start(previewOpParam);
                if (listener != null) {
                    listener.onPreviewStarted(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void makeCall(String dst_uri, CallOpParam prm) throws Exception {
        // Records the destination before dialing so state logs can show it even if the call fails.
        remoteUri = dst_uri;
        super.makeCall(dst_uri, prm);
    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        CallInfo ci;
        try {
            ci = getInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CallMediaInfoVector cmiv = ci.getMedia();
        // Walks every media line by index, since getMedia(i) expects the same index.
        int size = (int) cmiv.size();
        for (int i = 0; i < size; i++) {
            CallMediaInfo cmi = cmiv.get(i);
            // Audio counts when it is active or held by the remote side.
            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && (cmi.getStatus() ==
                    pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE || cmi.getStatus() ==
                    pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {

                AudioMedia aud_med = AudioMedia.typecastFromMedia(getMedia(i));

                try {
                    // connect the call to sound device
                    if (incomingVideo) {
                        // Received audio reaches the speaker only for calls with incoming video,
                        // while the microphone is sent on every call.
                        aud_med.startTransmit(endpoint.audDevManager().getPlaybackDevMedia());
                    }
                    endpoint.audDevManager().getCaptureDevMedia().startTransmit(aud_med);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO && cmi.getStatus() ==
                    pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE && cmi.getVideoIncomingWindowId
                    () != pjsua2.INVALID_ID) {

                try {
                    CallVidSetStreamParam vsp = new CallVidSetStreamParam();
                    // Local video transmission is started explicitly once the incoming window id
                    // is valid.
                    vidSetStream(pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_START_TRANSMIT, vsp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (incomingVideo) {
                    window = new VideoWindow(cmi.getVideoIncomingWindowId());
                }
                if (previewEnabled) {
                    // The preview uses the capture device reported for this media line.
                    preview = new VideoPreview(cmi.getVideoCapDev());
                }
            }
        }

        // Reported after every media-state event, even when no audio or video line matched;
        // SipClient clears its busy flag here.
        if (listener != null) {
            listener.onMediaActive(this);
        }
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        try {
            CallInfo ci = getInfo();
            // Any state before CONFIRMED is only logged, distinguishing an incoming call (UAS
            // role) from the progress of our own call.
            if (ci.getState().swigValue() < pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()) {
                if (ci.getRole() == pjsip_role_e.PJSIP_ROLE_UAS) {
                    Log.d("Pjsip", "********************** Incoming call..");
                } else {
                    Log.d("Pjsip",
                            "********************** Call other: " + ci.getStateText() + "\t(" +
                                    remoteUri +
                                    ")");
                }


            } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                Log.d("Pjsip",
                        "********************** Call Confirmed: " + ci.getStateText() + "\t(" +
                                remoteUri + ")");

            } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                Log.d("Pjsip",
                        "********************** Call disconnected: " + ci.getStateText() + "\t(" +
                                remoteUri + ")");
                // The listener runs before delete so it can drop its reference. The native call is
                // freed afterwards, and this object must not be used again.
                if (listener != null) {
                    listener.onCallFailed();
                }
                delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
