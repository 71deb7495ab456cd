// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

/** The window showing an incoming video stream; nothing is drawn here. */
public class VideoWindow {
    private final int winId;
    private VideoWindowHandle handle;

    public VideoWindow(int winId) {
        this.winId = winId;
    }

    public void setWindow(VideoWindowHandle handle) throws Exception {
        this.handle = handle;
    }
}
