// Stand-in for the legacy Twilio Client SDK's Connection (com.twilio:client-android is not on Maven Central).
package com.twilio.client;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One call. It goes through the extras of an intent as a handle: the parcel carries its id, and
 * reading it back gives the same live connection.
 */
public final class Connection implements Parcelable {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, Connection> LIVE = new ConcurrentHashMap<>();

    private enum State { PENDING, CONNECTING, CONNECTED, DISCONNECTED }

    private final int id = NEXT_ID.getAndIncrement();
    private final Map<String, String> parameters;
    private ConnectionListener listener;
    private State state;

    /** An outgoing call, connecting. */
    Connection(Map<String, String> parameters, ConnectionListener listener) {
        this.parameters = parameters;
        this.listener = listener;
        this.state = State.CONNECTING;
        LIVE.put(id, this);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /** Answers an incoming call that is still ringing. */
    public void accept() {
        if (state == State.PENDING) {
            state = State.CONNECTED;
            ConnectionListener current = listener;
            if (current != null) {
                current.onConnected(this);
            }
        }
    }

    /** Turns down an incoming call that is still ringing. */
    public void reject() {
        if (state == State.PENDING) {
            end();
        }
    }

    /** Hangs up. */
    public void disconnect() {
        if (state != State.DISCONNECTED) {
            end();
        }
    }

    /** Sends DTMF digits (0-9, *, #, and w for a pause) on a connected call. */
    public void sendDigits(String digits) {
        if (state != State.CONNECTED) {
            throw new IllegalStateException("Digits can only be sent on a connected call");
        }
        if (digits == null || !digits.matches("[0-9*#w]+")) {
            throw new IllegalArgumentException("Digits must be 0-9, *, # or w: " + digits);
        }
    }

    void connecting() {
        ConnectionListener current = listener;
        if (state == State.CONNECTING && current != null) {
            current.onConnecting(this);
        }
    }

    void failed(int errorCode, String errorMessage) {
        if (state != State.DISCONNECTED) {
            state = State.DISCONNECTED;
            LIVE.remove(id);
            ConnectionListener current = listener;
            if (current != null) {
                current.onDisconnected(this, errorCode, errorMessage);
            }
        }
    }

    private void end() {
        state = State.DISCONNECTED;
        LIVE.remove(id);
        ConnectionListener current = listener;
        if (current != null) {
            current.onDisconnected(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
    }

    public static final Creator<Connection> CREATOR = new Creator<Connection>() {
        @Override
        public Connection createFromParcel(Parcel source) {
            return LIVE.get(source.readInt());
        }

        @Override
        public Connection[] newArray(int size) {
            return new Connection[size];
        }
    };
}
