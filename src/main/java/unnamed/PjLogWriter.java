/*
 * Forwards the message of each pjsip log entry to Android logcat at debug level under the tag
 * Pjsip.
 */
package unnamed;

import android.util.Log;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

class PjLogWriter extends LogWriter {
    @Override
    public void write(LogEntry logEntry) {
        Log.d("Pjsip", logEntry.getMsg());
    }
}
