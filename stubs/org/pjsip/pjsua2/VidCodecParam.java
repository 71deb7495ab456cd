// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

public class VidCodecParam {
    private final MediaFormatVideo encFmt = new MediaFormatVideo();
    private final MediaFormatVideo decFmt = new MediaFormatVideo();
    private final CodecFmtpVector decFmtp = new CodecFmtpVector();

    VidCodecParam() {
        decFmtp.add(new CodecFmtp());
    }

    public MediaFormatVideo getEncFmt() {
        return encFmt;
    }

    public MediaFormatVideo getDecFmt() {
        return decFmt;
    }

    public CodecFmtpVector getDecFmtp() {
        return decFmtp;
    }
}
