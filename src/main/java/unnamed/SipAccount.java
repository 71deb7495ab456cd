package unnamed;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;

public class SipAccount extends Account {
    public SipAccount(AccountConfig config) {
        super();
    }
}
