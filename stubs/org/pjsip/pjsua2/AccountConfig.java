// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

public class AccountConfig {
    private String idUri = "";
    private final AccountRegConfig regConfig = new AccountRegConfig();
    private final AccountSipConfig sipConfig = new AccountSipConfig();
    private final AccountPresConfig presConfig = new AccountPresConfig();
    private final AccountVideoConfig videoConfig = new AccountVideoConfig();

    public AccountConfig() {
    }

    public void setIdUri(String idUri) {
        this.idUri = idUri;
    }

    public String getIdUri() {
        return idUri;
    }

    public AccountRegConfig getRegConfig() {
        return regConfig;
    }

    public AccountSipConfig getSipConfig() {
        return sipConfig;
    }

    public AccountPresConfig getPresConfig() {
        return presConfig;
    }

    public AccountVideoConfig getVideoConfig() {
        return videoConfig;
    }
}
