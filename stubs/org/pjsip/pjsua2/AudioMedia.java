// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

public class AudioMedia extends Media {
    public static AudioMedia typecastFromMedia(Media media) {
        return media instanceof AudioMedia ? (AudioMedia) media : null;
    }

    /** Connects this port to the sink in the conference bridge; no audio flows here. */
    public void startTransmit(AudioMedia sink) throws Exception {
    }
}
