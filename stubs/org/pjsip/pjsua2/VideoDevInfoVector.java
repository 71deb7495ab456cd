// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

public class VideoDevInfoVector {
    private final List<VideoDevInfo> items = new ArrayList<>();

    void add(VideoDevInfo item) {
        items.add(item);
    }

    public long size() {
        return items.size();
    }

    public VideoDevInfo get(int i) {
        return items.get(i);
    }
}
