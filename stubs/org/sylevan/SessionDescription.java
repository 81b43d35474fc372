// Stand-in for WebRTC's session description (org.sylevan).
package org.sylevan;

public class SessionDescription {
    public enum Type { OFFER, PRANSWER, ANSWER, ROLLBACK }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }

    @Override
    public String toString() {
        return "SessionDescription{" + type + ", " + description + "}";
    }
}
