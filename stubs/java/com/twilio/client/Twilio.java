// Stand-in for the legacy Twilio Client SDK's Twilio class (com.twilio:client-android is not on Maven Central).
// No voice service is reachable here: devices cannot listen and calls cannot connect (see Device).
package com.twilio.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Entry point of the client SDK: initialises it and makes devices. */
public final class Twilio {
    private static final String VERSION = "1.2.21";
    private static volatile Context context;

    private Twilio() {
    }

    /** Told on the main thread whether initialisation worked. */
    public interface InitListener {
        void onInitialized();

        void onError(Exception e);
    }

    public static void initialize(Context context, InitListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (context == null) {
            main.post(() -> listener.onError(new IllegalArgumentException("Context must not be null")));
            return;
        }
        Twilio.context = context.getApplicationContext();
        main.post(listener::onInitialized);
    }

    /** A device for the capability token; the SDK must be initialised first. */
    public static Device createDevice(String capabilityToken, DeviceListener listener) {
        if (context == null) {
            throw new IllegalStateException("Twilio.initialize() must be called before createDevice()");
        }
        return new Device(capabilityToken, listener);
    }

    public static String getVersion() {
        return VERSION;
    }
}
