// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

/** The local preview of a capture device; nothing is captured or drawn here. */
public class VideoPreview {
    private final int devId;

    public VideoPreview(int devId) {
        this.devId = devId;
    }

    public void start(VideoPreviewOpParam param) throws Exception {
    }

    public void stop() throws Exception {
    }
}
