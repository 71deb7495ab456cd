// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

public class CodecFmtpVector {
    private final List<CodecFmtp> items = new ArrayList<>();

    void add(CodecFmtp item) {
        items.add(item);
    }

    public CodecFmtp get(int i) {
        return items.get(i);
    }
}
