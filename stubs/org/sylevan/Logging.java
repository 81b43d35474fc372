// Stand-in for WebRTC's logging (org.sylevan): lines of the stand-in go to the injected Loggable.
package org.sylevan;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    static volatile Loggable loggable;
    static volatile Severity minSeverity = Severity.LS_NONE;

    static void log(Severity severity, String tag, String message) {
        Loggable l = loggable;
        if (l != null && severity.ordinal() >= minSeverity.ordinal()) {
            l.onLogMessage(message, severity, tag);
        }
    }
}
