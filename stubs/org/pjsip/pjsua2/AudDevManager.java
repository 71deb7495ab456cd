// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

public class AudDevManager {
    private final AudioMedia captureDevMedia = new AudioMedia();
    private final AudioMedia playbackDevMedia = new AudioMedia();

    AudDevManager() {
    }

    public void refreshDevs() throws Exception {
    }

    public AudioMedia getCaptureDevMedia() throws Exception {
        return captureDevMedia;
    }

    public AudioMedia getPlaybackDevMedia() throws Exception {
        return playbackDevMedia;
    }
}
