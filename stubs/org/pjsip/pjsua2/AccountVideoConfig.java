// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

public class AccountVideoConfig {
    /** PJMEDIA_VID_DEFAULT_CAPTURE_DEV until set. */
    int defaultCaptureDevice = -1;

    public void setDefaultCaptureDevice(int devId) {
        this.defaultCaptureDevice = devId;
    }
}
