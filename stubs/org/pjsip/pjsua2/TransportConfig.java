// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

public class TransportConfig {
    private long port = 5060;

    public TransportConfig() {
    }

    public void setPort(long port) {
        this.port = port;
    }
}
