// Stand-in for the Twilio Voice SDK's Voice (com.twilio:voice-android places its calls through a native
// library built for Android devices only, which does not load here). No voice service is reachable: a
// call goes from connecting to a connection failure.
package com.twilio.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Places outgoing calls. */
public abstract class Voice {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static String region = "gll";

    private Voice() {
    }

    /** The Twilio region the next calls connect to. */
    public static void setRegion(String region) {
        if (region == null) throw new NullPointerException("region must not be null");
        Voice.region = region;
    }

    /** Starts a call to what the options name; the listener hears how it goes, on the main thread. */
    public static Call connect(Context context, ConnectOptions options, Call.Listener listener) {
        if (context == null || options == null || listener == null) {
            throw new NullPointerException("context, options and listener must not be null");
        }
        Call call = new Call(options, region, listener);
        main.post(() -> call.fail(new CallException(CallException.EXCEPTION_CONNECTION_ERROR,
                "Connection error: no voice service is reachable in region " + region)));
        return call;
    }
}
