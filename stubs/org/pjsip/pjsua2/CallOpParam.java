// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

public class CallOpParam {
    private final boolean useDefaultCallSetting;
    private pjsip_status_code statusCode;

    public CallOpParam() {
        this(false);
    }

    public CallOpParam(boolean useDefaultCallSetting) {
        this.useDefaultCallSetting = useDefaultCallSetting;
    }

    public void setStatusCode(pjsip_status_code statusCode) {
        this.statusCode = statusCode;
    }
}
