/*
 * Drives one pjsua2 endpoint and account for the app: initLibrary creates and starts the endpoint
 * and a placeholder account, register points that account at a server and publishes presence, and
 * the call methods place outgoing video calls. Two VoipCall slots are kept: a self-dial preview
 * call for the local camera and a main call to an extension, and their listener callbacks update
 * shared state. A busy flag allows only one dial or hangup in flight at a time. Stop requests that
 * arrive meanwhile become pending flags, which applyPendingChanges replays when a callback clears
 * busy.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallVidSetStreamParam;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.PresenceStatus;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.VidCodecParam;
import org.pjsip.pjsua2.VideoDevInfo;
import org.pjsip.pjsua2.VideoDevInfoVector;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pjmedia_orient;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;
import org.pjsip.pjsua2.pjsua_buddy_status;
import org.pjsip.pjsua2.pjsua_call_vid_strm_op;

/**
 * Object interface for the Pjsip library, it allows to easily work with the library in the
 * app.
 */
public class SipClient {

    static {
        // Runs once when the class is initialized, before any instance exists, so the native code
        // is present when the Endpoint field is constructed; a failed load throws
        // UnsatisfiedLinkError.
        Log.d("Pjsip", "start Library load");
        System.loadLibrary("opus");
        System.loadLibrary("openh264");
        System.loadLibrary("webrtc");
        System.loadLibrary("pjsua2");
        Log.d("Pjsip", "Library loaded");
    }

    private int                   userId;
    private String                serverAddress;
    private String                transportParam;
    private boolean               ready;
    /**
     * True only when the last register call modified the account and published presence without an
     * exception; it gates onOrientationChanged.
     */
    private boolean               registered;
    private PjLogWriter           logWriter;
    private Endpoint              endpoint              = new Endpoint();
    private SipAccount            account;
    /**
     * Self-dial call that carries the local camera preview. It is set after the one-second delay
     * in startPreviewDevice and cleared by its failure callback or by a failed makeCall.
     */
    private VoipCall              previewCall           = null;
    /**
     * Main outgoing call to an extension. It is non-null from dialCall until its failure callback
     * or a failed makeCall clears it.
     */
    private VoipCall              call                  = null;
    /**
     * Created in initLibrary and reused by register and startPreviewDevice, so both need a
     * successful initLibrary first.
     */
    private AccountConfig         accountConfig;
    private EpConfig              epConfig              = new EpConfig();
    private TransportConfig       transportConfig       = new TransportConfig();
    private final int maxCalls       = 1;
    private       long                    lastTick              = 0;
    private       long                    lastPoll              = 0;
    /**
     * True while a dial or hangup started here waits for its VoipCall callback. While it is set,
     * dialCall and startPreviewDevice refuse to start and the stop methods defer.
     */
    private       boolean                 busy                  = false;
    private       VideoDevice             currentDevice         = new VideoDevice();
    private       int                     codecProfile          = 0;
    private       PresenceState           status;
    private       boolean                 pendingPreviewStop    = false;
    private       boolean                 pendingCallStop       = false;

    public SipClient() {

    }

    private static SipClient instance;

    /**
     * Make and return the shared instance of this class.
     * @return instance of SipClient.
     */
    public static SipClient getInstance() {
        if (instance == null) {
            instance = new SipClient();
        }
        return instance;
    }

    /**
     * Shuts down the library, frees the endpoint and then kills the app's own process, so nothing
     * runs after it; a libDestroy exception is printed and teardown continues.
     */
    public void destroy() {
        Runtime.getRuntime().gc();
        try {
            endpoint.libDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        endpoint.delete();
        endpoint = null;
        Runtime.getRuntime().gc();
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * Callbacks from the call methods back to the UI. getOrientation returns device rotation in
     * degrees, which sets both the capture orientation and the preview codec size.
     */
    public interface ClientListener {
        void onCallConnected(VoipCall call);

        void onCallFailed();

        void onCallEnded();

        void onPreviewStopped();
        int getOrientation();
    }


    /**
     * Publishes the state as online presence, with its space-joined fields as note and status
     * text; for example, PresenceState(3, 0, 0, 0) publishes "3 0 0 0". Returns false without
     * publishing before initLibrary completes or when setOnlineStatus throws.
     */
    private boolean applyStatus(PresenceState state) {
        if (!isReady()) {
            return false;
        }
        boolean result = false;
        Log.d("Pjsip", "Setting new status: " + state.toString());
        try {
            PresenceStatus ps = new PresenceStatus();
            ps.setStatus(pjsua_buddy_status.PJSUA_BUDDY_STATUS_ONLINE);
            ps.setNote(state.toString());
            ps.setStatusText(state.toString());
            account.setOnlineStatus(ps);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps rotation degrees to a pjmedia orientation. Only exactly 0, 90, 180 or 270 match, so 45
     * or -90 give PJMEDIA_ORIENT_UNKNOWN.
     */
    private pjmedia_orient toOrientation(int orientation) {
        pjmedia_orient result = pjmedia_orient.PJMEDIA_ORIENT_UNKNOWN;
        switch (orientation) {
            case 0:
                result = pjmedia_orient.PJMEDIA_ORIENT_NATURAL;
                break;
            case 90:
                result = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_90DEG;
                break;
            case 180:
                result = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_180DEG;
                break;
            case 270:
                result = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_270DEG;
                break;
        }
        return result;
    }

    /**
     * Replays deferred stops once busy is clear, main call first. Each flag is cleared before its
     * hangup, and if that hangup sets busy, a pending preview stop waits for the next callback.
     */
    private void applyPendingChanges() {
        if (pendingCallStop && !busy) {
            pendingCallStop = false;
            hangupCall(true);
        }
        if (pendingPreviewStop && !busy) {
            pendingPreviewStop = false;
            stopPreview(true);
        }
    }

    /**
     * Ignored unless registered. Otherwise it rotates capture on the current device (for example,
     * 90 maps to PJMEDIA_ORIENT_ROTATE_90DEG), and exceptions are only printed.
     */
    public void onOrientationChanged(int orientation) {
        if (registered) {
            Log.d("Pjsip", "********************** Device orientation changed: " + orientation);
            try {
                endpoint.vidDevManager().setCaptureOrient(currentDevice.getId(), toOrientation
                                (orientation),
                        true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isInCall() {
        return call != null;
    }

    /**
     * Requires a successful initLibrary, since it modifies the account created there. With userId
     * 15 and a server at host:5060 over tcp, the id URI becomes sip:u15@host:5060;transport=tcp
     * and the registrar becomes sip:host:5060;transport=tcp.
     */
    public void register(int userId, int userLevel, ServerInfo server) {
        this.userId = userId;
        serverAddress = String.format(Locale.US, "%s:%d", server.getHost(), server.getPort());
        transportParam = "transport=".concat(server.getTransport());
        accountConfig.setIdUri("sip:u" + this.userId + "@" + serverAddress + ";" +
                transportParam
        );
        Log.d("Pjsip", "Register as " + accountConfig.getIdUri());
        accountConfig.getRegConfig().setRegistrarUri("sip:" + serverAddress + ";" +
                transportParam);
        AuthCredInfoVector creds = accountConfig.getSipConfig().getAuthCreds();
        creds.clear();
        // Replaces any earlier credentials with one digest entry for any realm, with user name u
        // plus the id and the server password as data type 0.
        creds.add(new AuthCredInfo("Digest", "*", "u" + this.userId, 0, server.getPassword()));
        accountConfig.getSipConfig().getProxies().clear();
        accountConfig.getPresConfig().setPublishEnabled(true);
        // Presence restarts with userLevel as the basic state and the other three fields at 0,
        // discarding any earlier activity or note.
        status = new PresenceState(userLevel, 0, 0, 0);
        try {
            account.modify(accountConfig);
            // registered follows the publish result, so an account that was modified but could not
            // publish still counts as unregistered.
            registered = applyStatus(status);
        } catch (Exception e) {
            e.printStackTrace();
            registered = false;
        }
    }


    public void removeObserver(int userId, Observers.Observer observer) {

    }

    public boolean init() {
        return initLibrary(false);
    }

    /**
     * Hangs up the preview call with 603 Decline. Returns false when deferred because busy or when
     * hangup throws, and true otherwise. previewCall is cleared later by its failure callback, not
     * here.
     */
    public boolean stopPreview(boolean waitCall) {
        boolean res = true;
        if (previewCall != null) {
            if (busy) {
                pendingPreviewStop = waitCall;
                res = false;
            } else {
                busy = true;
                CallOpParam prm = new CallOpParam();
                prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
                try {
                    previewCall.hangup(prm);
                } catch (Exception e) {
                    e.printStackTrace();
                    busy = false;
                    applyPendingChanges();
                    res = false;
                }
            }
        }
        return res;
    }


    public void selectBusyStatus(int busyStatus) {
        if (status != null) {
            status.setRpid(busyStatus);
            applyStatus(status);
        }
    }


    public void setOnlineObserver(int userId, Observers.Observer observer) {
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Same flow as stopPreview for the main call: 603 Decline, deferral while busy, and call
     * cleared only by its failure callback; waitCall false while busy also drops an earlier
     * deferred stop.
     */
    public boolean hangupCall(boolean waitCall) {
        boolean res = true;
        if (call != null) {
            if (busy) {
                pendingCallStop = waitCall;
                res = false;
            } else {
                busy = true;
                CallOpParam prm = new CallOpParam();
                prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
                try {
                    call.hangup(prm);
                } catch (Exception e) {
                    busy = false;
                    applyPendingChanges();
                    e.printStackTrace();
                    res = false;
                }
            }
        }
        return res;
    }


    /**
     * Reports the published activity only while a preview call exists, and 0 otherwise.
     */
    public int getStatus() {
        return previewCall == null ? 0 : status.getActivity();
    }

    public void selectOfflineStatus(int userLevel) {
        if (status != null) {
            status.setBasicState(userLevel);
            applyStatus(status);
        }
    }

    public void setOfflineObserver(int userId, Observers.Observer observer) {
    }

    /*
    * Make video call to server.
    * */
    public void dialCall(int extension, String siServer, String siServerPort, final
    ClientListener listener) {
        // Starts only when no main call exists and nothing is busy; otherwise the listener gets
        // onCallFailed at once. busy stays set until media becomes active or the call fails.
        if (call == null && !busy) {
            busy = true;
            // A null siServer means the registered server; otherwise siServer "host" with port
            // "5070" gives host:5070.
            String server = siServer == null ? serverAddress : siServer.concat(":").concat(siServerPort);
            call = new VoipCall(endpoint, account, -1, false, true);
            call.setListener(new VoipCall.CallListener() {
                @Override
                public void onMediaActive(VoipCall call) {
                    if (listener != null) {
                        listener.onCallConnected(call);
                    }
                    busy = false;
                    applyStatus(status.setNote(1));
                    applyPendingChanges();
                }

                @Override
                public void onPreviewStarted(VoipCall call) {
                }

                @Override
                public void onCallFailed() {
                    // The field is cleared before the listener runs, so the listener sees isInCall
                    // false. VoipCall deletes the native call after this callback returns.
                    call = null;
                    if (listener != null) {
                        listener.onCallEnded();
                    }
                    busy = false;
                    applyStatus(status.setNote(0));
                    applyPendingChanges();
                }
            });
            CallOpParam prm = new CallOpParam(true);
            try {
                // The extension is zero-padded to seven digits, so 42 at host:5060 dials
                // sip:0000042@host:5060.
                String sipUri = String.format(Locale.US, "sip:%07d@%s", extension, server);
                call.makeCall(sipUri, prm);
            } catch (Exception e) {
                e.printStackTrace();
                call.delete();
                call = null;
                busy = false;
                applyPendingChanges();
                if (listener != null) {
                    listener.onCallFailed();
                }
            }
        } else {
            if (listener != null) {
                listener.onCallFailed();
            }
        }
    }


    /*
    * Start video preview for selected video device
    * */
    public void startPreviewDevice(VideoDevice device, final ClientListener listener) {
        // Like dialCall, this starts only with no preview call and busy clear, and otherwise
        // reports onCallFailed. busy stays set through the one-second delay below and until the
        // preview call's media is active or it fails.
        if (previewCall == null && !busy) {

            busy = true;
            if (device != null) {
                currentDevice = device;
                // Any exception in this block is printed and skips its remaining steps, but the
                // preview still proceeds.
                try {
                    if (call != null) {
                        CallVidSetStreamParam vsp = new CallVidSetStreamParam();
                        vsp.setCapDev(currentDevice.getId());
                        call.vidSetStream(pjsua_call_vid_strm_op
                                .PJSUA_CALL_VID_STRM_CHANGE_CAP_DEV, vsp);
                    }
                    int orient = 0;
                    if (listener != null) {
                        orient = listener.getOrientation();
                    }
                    // A null listener counts as orientation 0; a negative orientation from the
                    // listener leaves the capture orientation unchanged.
                    if (orient >= 0) {
                        endpoint.vidDevManager().setCaptureOrient(currentDevice.getId(),
                                toOrientation(orient), true);
                    }
                    accountConfig.getVideoConfig().setDefaultCaptureDevice
                            (currentDevice.getId());
                    account.modify(accountConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Portrait orientation (0 or 180) sets H264 to 240x320 for encode and decode with
            // profile 11. Any other value, or no listener, keeps 320x240 with profile 10.
            codecProfile = 10;
            try {
                VidCodecParam vparam = endpoint.getVideoCodecParam("H264");
                if (listener != null && (listener.getOrientation() == 0 || listener.getOrientation
                        () == 180)) {
                    codecProfile = 11;
                    vparam.getEncFmt().setWidth(240);
                    vparam.getEncFmt().setHeight(320);
                    vparam.getDecFmt().setWidth(240);
                    vparam.getDecFmt().setHeight(320);
                } else {
                    vparam.getEncFmt().setWidth(320);
                    vparam.getEncFmt().setHeight(240);
                    vparam.getDecFmt().setWidth(320);
                    vparam.getDecFmt().setHeight(240);
                }
                endpoint.setVideoCodecParam("H264", vparam);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one; the preview call is placed one second later on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Self-dial call with local preview and no incoming video, so received audio
                    // is not played back.
                    previewCall = new VoipCall(endpoint, account, -1, true, false);
                    previewCall.setListener(new VoipCall.CallListener() {
                        @Override
                        public void onMediaActive(VoipCall call) {
                            if (listener != null) {
                                listener.onCallConnected(call);
                            }
                            busy = false;
                            applyPendingChanges();
                        }

                        @Override
                        public void onPreviewStarted(VoipCall call) {
                            applyStatus(status.setActivity(codecProfile));
                        }

                        @Override
                        public void onCallFailed() {
                            previewCall = null;
                            if (listener != null) {
                                listener.onCallEnded();
                            }
                            busy = false;
                            applyStatus(status.setActivity(0));
                            applyPendingChanges();
                            // When the preview fails while a main call exists and the published
                            // note equals this user's id, the main call is hung up too.
                            if (call != null && status.getNote() == userId) {
                                hangupCall(true);
                            }

                        }
                    });
                    CallOpParam prm = new CallOpParam(true);
                    try {
                        // Dials the user's own id, padded to seven digits, on the registered
                        // server; userId 7 gives sip:0000007@host:5060.
                        String sipUri = String.format(Locale.US, "sip:%07d@%s", userId,
                                serverAddress);
                        previewCall.makeCall(sipUri, prm);
                    } catch (Exception e) {
                        e.printStackTrace();
                        previewCall.delete();
                        previewCall = null;
                        busy = false;
                        applyPendingChanges();
                        if (listener != null) {
                            listener.onCallFailed();
                        }
                    }
                }
            }, 1000);
        } else {
            if (listener != null) {
                listener.onCallFailed();
            }
        }
    }

    /**
     * Returns true only when every step succeeds, setting ready last. Any failure returns false
     * with ready unchanged, possibly after the library was already created or started.
     */
    public boolean initLibrary(boolean singleThread) {
        try {
            endpoint.libCreate();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


        transportConfig.setPort(0);

        epConfig.getLogConfig().setLevel(1);
        epConfig.getLogConfig().setConsoleLevel(1);
        LogConfig log_cfg = epConfig.getLogConfig();
        logWriter = new PjLogWriter();
        log_cfg.setWriter(logWriter);
        // Clears the carriage-return and newline decoration bits, so messages passed to
        // PjLogWriter carry no trailing line break.
        log_cfg.setDecor(log_cfg.getDecor() & ~(pj_log_decoration.PJ_LOG_HAS_CR.swigValue() |
                pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()));

        UaConfig ua_cfg = epConfig.getUaConfig();
        ua_cfg.setUserAgent("Pjsua2 Android " + endpoint.libVersion().getFull());
        ua_cfg.setNatTypeInSdp(0);
        // Single-threaded mode sets zero worker threads and restricts processing to the main
        // thread.
        if (singleThread) {
            ua_cfg.setThreadCnt(0);
            ua_cfg.setMainThreadOnly(true);
        }
        try {
            endpoint.libInit(epConfig);
            endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP,
                    transportConfig);
            endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP,
                    transportConfig);
            endpoint.libStart();
            // Default H264 settings: 320x240 at 30 fps both ways, with the encoder capped at
            // 512000 bps peak and 256000 bps average. startPreviewDevice later changes only the
            // sizes.
            VidCodecParam param = endpoint.getVideoCodecParam("H264");
            param.getEncFmt().setWidth(320);
            param.getEncFmt().setHeight(240);
            param.getEncFmt().setFpsNum(30);
            param.getEncFmt().setFpsDenum(1);
            param.getEncFmt().setMaxBps(512000);
            param.getEncFmt().setAvgBps(256000);
            param.getDecFmt().setWidth(320);
            param.getDecFmt().setHeight(240);
            param.getDecFmt().setFpsNum(30);
            param.getDecFmt().setFpsDenum(1);
            // Writes into the first decoder fmtp entry, which must exist for get(0) to succeed.
            param.getDecFmtp().get(0).setName("profile-level-id");
            param.getDecFmtp().get(0).setVal("42E01F");
            endpoint.setVideoCodecParam("H264", param);
            endpoint.codecSetPriority("opus/48000/2", (short) 131);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // A placeholder local account is created here so that register can later modify it with
        // the real identity and server.
        accountConfig = new AccountConfig();
        accountConfig.setIdUri("sip:localhost");
        account = new SipAccount(accountConfig);
        try {
            account.create(accountConfig);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        ready = true;
        return true;
    }

    public void onAccountEvent(int userId) {

    }

    public void addObserver(int userId, Observers.Observer observer) {

    }


    /**
     * Copies each library device record into a VideoDevice, storing its direction as the enum's
     * text. An exception returns whatever was collected so far, possibly an empty list.
     */
    public ArrayList<VideoDevice> listVideoDevices() {
        ArrayList<VideoDevice> res = new ArrayList<VideoDevice>();
        try {
            VideoDevInfoVector vdi = endpoint.vidDevManager().enumDev();
            long vdiSize = endpoint.vidDevManager().enumDev().size();
            for (int i = 0; i < vdiSize; i++) {
                VideoDevInfo device = vdi.get(i);
                VideoDevice d = new VideoDevice();
                d.setId(device.getId());
                d.setDriver(device.getDriver());
                d.setName(device.getName());
                d.setCaps(device.getCaps());
                d.setDirection(device.getDir().toString());
                res.add(d);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Rescans video devices and then audio devices; if the video rescan throws, the audio rescan
     * is skipped.
     */
    public void refreshDevices() {
        try {
            endpoint.vidDevManager().refreshDevs();
            endpoint.audDevManager().refreshDevs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
