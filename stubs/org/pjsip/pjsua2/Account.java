// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

/** A SIP account. There is no registrar here: create/modify keep the configuration, publishing goes nowhere. */
public class Account {
    /** The configuration given to the last create/modify; calls read the capture device from it. */
    AccountConfig config;
    private PresenceStatus onlineStatus;

    public Account() {
    }

    public void create(AccountConfig config) throws Exception {
        this.config = config;
    }

    public void modify(AccountConfig config) throws Exception {
        this.config = config;
    }

    public void setOnlineStatus(PresenceStatus status) throws Exception {
        this.onlineStatus = status;
    }
}
