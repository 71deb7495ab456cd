// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

import java.util.HashMap;
import java.util.Map;

/** The library instance. Starting and stopping it does nothing here: there is no native stack. */
public class Endpoint {
    private final VidDevManager vidDevManager = new VidDevManager();
    private final AudDevManager audDevManager = new AudDevManager();
    private final Map<String, VidCodecParam> videoCodecParams = new HashMap<>();
    private int transportCount;

    public Endpoint() {
    }

    public void libCreate() throws Exception {
    }

    public void libInit(EpConfig config) throws Exception {
    }

    public void libStart() throws Exception {
    }

    public void libDestroy() throws Exception {
    }

    public void delete() {
    }

    public Version libVersion() {
        return new Version("pjsua2 stand-in");
    }

    /** Returns the new transport's id. */
    public int transportCreate(pjsip_transport_type_e type, TransportConfig config) throws Exception {
        return transportCount++;
    }

    public VidDevManager vidDevManager() {
        return vidDevManager;
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public VidCodecParam getVideoCodecParam(String codecId) throws Exception {
        return videoCodecParams.computeIfAbsent(codecId, id -> new VidCodecParam());
    }

    public void setVideoCodecParam(String codecId, VidCodecParam param) throws Exception {
        videoCodecParams.put(codecId, param);
    }

    public void codecSetPriority(String codecId, short priority) throws Exception {
    }
}
