// Stand-in for WebRTC's data channel (org.sylevan): it opens when its connection does, carries
// whole messages to and from the peer, and calls its observer on the caller's thread.
package org.sylevan;

import java.nio.ByteBuffer;

public class DataChannel {
    public static class Init {
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    private final String label;
    private final PeerConnection connection;
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;

    DataChannel(String label, PeerConnection connection) {
        this.label = label;
        this.connection = connection;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public boolean send(Buffer buffer) {
        if (state != State.OPEN) {
            return false;
        }
        // bufferedAmount never changes in this stub, so onBufferedAmountChange is never called,
        // unlike WebRTC.
        ByteBuffer copy = ByteBuffer.allocate(buffer.data.remaining());
        copy.put(buffer.data.duplicate()).flip();
        connection.send(label, new Buffer(copy, buffer.binary));
        return true;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    /**
     * Goes straight to CLOSED with one onStateChange and tells the peer nothing, unlike WebRTC,
     * which passes through CLOSING first.
     */
    public void close() {
        setState(State.CLOSED);
    }

    public void dispose() {
        state = State.CLOSED;
    }

    void setState(State newState) {
        if (state == State.CLOSED || state == newState) {
            return;
        }
        state = newState;
        Observer o = observer;
        if (o != null) {
            o.onStateChange();
        }
    }

    boolean receive(Buffer buffer) {
        Observer o = observer;
        if (state != State.OPEN || o == null) {
            return false;
        }
        o.onMessage(buffer);
        return true;
    }
}
