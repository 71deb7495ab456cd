// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

public enum pjsua_call_vid_strm_op {
    PJSUA_CALL_VID_STRM_CHANGE_CAP_DEV(4),
    PJSUA_CALL_VID_STRM_START_TRANSMIT(5);

    private final int swigValue;

    pjsua_call_vid_strm_op(int swigValue) {
        this.swigValue = swigValue;
    }

    public int swigValue() {
        return swigValue;
    }
}
