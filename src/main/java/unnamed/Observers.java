package unnamed;

/**
 * Holder of the presence/call observer type SipClient takes; observers carry no members.
 */
public class Observers {

    public interface Observer {
    }
}
