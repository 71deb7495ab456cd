// Stands in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, SWIG over the native SIP/media library,
// which is not served here). Only the members the app calls.
package org.pjsip.pjsua2;

/** Receives pjsip's log lines; subclassed by the app. This stand-in logs nothing. */
public class LogWriter {
    public LogWriter() {
    }

    public void write(LogEntry entry) {
    }
}
