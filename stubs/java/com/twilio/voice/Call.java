// Stand-in for the Twilio Voice SDK's Call (com.twilio:voice-android places its calls through a native
// library built for Android devices only, which does not load here).
package com.twilio.voice;

import android.os.Handler;
import android.os.Looper;

/** One call: it is connecting until it fails or is hung up. */
public class Call {
    /** What the app hears of a call. */
    public interface Listener {
        void onConnectFailure(Call call, CallException exception);

        void onRinging(Call call);

        void onConnected(Call call);

        void onReconnecting(Call call, CallException exception);

        void onReconnected(Call call);

        void onDisconnected(Call call, CallException exception);
    }

    /** Where a call stands. */
    public enum State { CONNECTING, DISCONNECTED }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ConnectOptions options;
    private final String region;
    private final Listener listener;
    private State state = State.CONNECTING;

    Call(ConnectOptions options, String region, Listener listener) {
        this.options = options;
        this.region = region;
        this.listener = listener;
    }

    public State getState() {
        return state;
    }

    /** The parameters the call was placed with. */
    public java.util.Map<String, String> getParams() {
        return options.getParams();
    }

    void fail(CallException exception) {
        if (state == State.DISCONNECTED) return;
        state = State.DISCONNECTED;
        listener.onConnectFailure(this, exception);
    }

    /** Hangs up; a call that was still connecting is reported disconnected. */
    public void disconnect() {
        if (state == State.DISCONNECTED) return;
        state = State.DISCONNECTED;
        main.post(() -> listener.onDisconnected(this, null));
    }
}
