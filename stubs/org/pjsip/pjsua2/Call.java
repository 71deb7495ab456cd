// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

/**
 * An outgoing call. No network is involved: the far end answers at once, so makeCall confirms the call and
 * reports one active video stream (the account's capture device sending, incoming window 0), and hangup
 * disconnects it. The callbacks run synchronously inside makeCall and hangup.
 */
public class Call {
    /** Not in pjsua2: the call made last, so that a test can reach the live call. */
    public static Call lastCall;
    private final Account account;
    private pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    private String remoteUri;

    public Call(Account account, int callId) {
        this.account = account;
    }

    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        remoteUri = dstUri;
        lastCall = this;
        state = pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED;
        onCallState(new OnCallStateParam());
        onCallMediaState(new OnCallMediaStateParam());
    }

    public void hangup(CallOpParam prm) throws Exception {
        state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
        onCallState(new OnCallStateParam());
    }

    /** Not in pjsua2: plays the remote side ending the call (its BYE), as the far end's hangup arrives. */
    public void remoteHangup() {
        state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
        onCallState(new OnCallStateParam());
    }

    public CallInfo getInfo() throws Exception {
        CallMediaInfoVector media = new CallMediaInfoVector();
        if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            int capDev = account == null || account.config == null
                    ? -1 : account.config.getVideoConfig().defaultCaptureDevice;
            media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_VIDEO,
                    pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE, 0, capDev));
        }
        return new CallInfo(state, pjsip_role_e.PJSIP_ROLE_UAC, media);
    }

    /** The audio media of stream {@code medIdx}; there is no audio stream here. */
    public Media getMedia(long medIdx) {
        return null;
    }

    public void vidSetStream(pjsua_call_vid_strm_op op, CallVidSetStreamParam param) throws Exception {
    }

    public void delete() {
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }
}
