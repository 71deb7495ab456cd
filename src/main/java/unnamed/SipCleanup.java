package unnamed;

/**
 * Called from FragmentActivity.onDestroy just before SipClient.destroy(): ends whatever
 * SIP media is still running (the chat call and the own camera preview).
 */
public class SipCleanup {

    public static void releaseAll() {
        SipClient client = SipClient.getInstance();
        if (!client.isReady()) {
            return;
        }
        // both return at once when there is no call or preview
        client.hangupCall(false);
        client.stopPreview(false);
    }
}
