// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

public class PresenceStatus {
    private pjsua_buddy_status status;
    private String note = "";
    private String statusText = "";

    public PresenceStatus() {
    }

    public void setStatus(pjsua_buddy_status status) {
        this.status = status;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
}
