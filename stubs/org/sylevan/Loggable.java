// Stand-in for WebRTC's injectable logger interface (org.sylevan).
package org.sylevan;

public interface Loggable {
    void onLogMessage(String message, Logging.Severity severity, String tag);
}
