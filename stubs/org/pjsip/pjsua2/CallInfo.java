// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

public class CallInfo {
    private final pjsip_inv_state state;
    private final pjsip_role_e role;
    private final CallMediaInfoVector media;

    CallInfo(pjsip_inv_state state, pjsip_role_e role, CallMediaInfoVector media) {
        this.state = state;
        this.role = role;
        this.media = media;
    }

    public pjsip_inv_state getState() {
        return state;
    }

    public String getStateText() {
        return state.name().substring("PJSIP_INV_STATE_".length());
    }

    public pjsip_role_e getRole() {
        return role;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }
}
