// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

/** One codec format parameter (an SDP fmtp name=value pair). */
public class CodecFmtp {
    private String name = "";
    private String val = "";

    public void setName(String name) {
        this.name = name;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
