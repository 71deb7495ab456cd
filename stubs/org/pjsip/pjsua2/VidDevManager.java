// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

/** The video devices: a phone's two cameras, as the Android capture driver lists them. */
public class VidDevManager {
    VidDevManager() {
    }

    public VideoDevInfoVector enumDev() throws Exception {
        VideoDevInfoVector devices = new VideoDevInfoVector();
        devices.add(new VideoDevInfo(1, "Front camera", "Android", pjmedia_dir.PJMEDIA_DIR_CAPTURE, 0));
        devices.add(new VideoDevInfo(0, "Back camera", "Android", pjmedia_dir.PJMEDIA_DIR_CAPTURE, 0));
        return devices;
    }

    public void refreshDevs() throws Exception {
    }

    public void setCaptureOrient(int devId, pjmedia_orient orient, boolean keep) throws Exception {
    }
}
