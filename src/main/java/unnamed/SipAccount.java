package unnamed;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;

/**
 * The app's pjsua2 account; it keeps the configuration it was made with.
 */
public class SipAccount extends Account {
    public AccountConfig cfg;

    public SipAccount(AccountConfig config) {
        super();
        cfg = config;
    }
}
