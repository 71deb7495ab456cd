package unnamed;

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
