// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

public class MediaFormatVideo {
    private long width;
    private long height;
    private int fpsNum;
    private int fpsDenum = 1;
    private long avgBps;
    private long maxBps;

    public void setWidth(long width) {
        this.width = width;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public void setFpsNum(int fpsNum) {
        this.fpsNum = fpsNum;
    }

    public void setFpsDenum(int fpsDenum) {
        this.fpsDenum = fpsDenum;
    }

    public void setAvgBps(long avgBps) {
        this.avgBps = avgBps;
    }

    public void setMaxBps(long maxBps) {
        this.maxBps = maxBps;
    }
}
