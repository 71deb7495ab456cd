// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

public class VideoDevInfo {
    private final int id;
    private final String name;
    private final String driver;
    private final pjmedia_dir dir;
    private final long caps;

    VideoDevInfo(int id, String name, String driver, pjmedia_dir dir, long caps) {
        this.id = id;
        this.name = name;
        this.driver = driver;
        this.dir = dir;
        this.caps = caps;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDriver() {
        return driver;
    }

    public pjmedia_dir getDir() {
        return dir;
    }

    public long getCaps() {
        return caps;
    }
}
