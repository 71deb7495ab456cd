// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

public class VideoPreviewOpParam {
    private VideoWindowHandle window;

    public VideoPreviewOpParam() {
    }

    public void setWindow(VideoWindowHandle window) {
        this.window = window;
    }
}
