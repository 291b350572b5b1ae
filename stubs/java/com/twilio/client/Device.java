// Stand-in for the legacy Twilio Client SDK's Device (com.twilio:client-android is not on Maven Central).
// No voice service is reachable: a new device soon stops listening with an error, and an outgoing call
// goes from connecting to disconnected with an error.
package com.twilio.client;

import android.app.PendingIntent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/** A client endpoint, made from a capability token, that places and receives calls. */
public final class Device {
    /** Error code given when no voice service can be reached. */
    static final int ERROR_NO_SERVICE = 31000;
    static final String ERROR_NO_SERVICE_MESSAGE = "No voice service is reachable";

    /** What the capability token grants. */
    public enum Capability {
        ACCOUNT_SID
    }

    private final String capabilityToken;
    private final Handler main = new Handler(Looper.getMainLooper());
    private DeviceListener listener;
    private PendingIntent incomingIntent;
    private boolean listening;
    private boolean released;

    Device(String capabilityToken, DeviceListener listener) {
        this.capabilityToken = capabilityToken;
        this.listener = listener;
        // It starts to listen for incoming calls, and stops with an error when no service answers.
        this.listening = true;
        main.post(() -> {
            DeviceListener current = this.listener;
            if (listening) {
                listening = false;
                if (current != null) {
                    current.onStopListening(this, ERROR_NO_SERVICE, ERROR_NO_SERVICE_MESSAGE);
                }
            }
        });
    }

    public String getCapabilityToken() {
        return capabilityToken;
    }

    /** The grants read from the token's claims (a JWT): the account is its issuer. */
    public Map<Capability, Object> getCapabilities() {
        Map<Capability, Object> capabilities = new EnumMap<>(Capability.class);
        String[] parts = capabilityToken == null ? new String[0] : capabilityToken.split("\\.");
        if (parts.length >= 2) {
            try {
                byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
                if (claims.has("iss")) {
                    capabilities.put(Capability.ACCOUNT_SID, claims.getString("iss"));
                }
            } catch (IllegalArgumentException | JSONException e) {
                // not a JWT: it grants nothing readable
            }
        }
        return capabilities;
    }

    public void setDeviceListener(DeviceListener listener) {
        this.listener = listener;
    }

    /** The intent sent when a call comes in. */
    public void setIncomingIntent(PendingIntent incomingIntent) {
        this.incomingIntent = incomingIntent;
    }

    /** Places a call with the given parameters; the listener follows it. */
    public Connection connect(Map<String, String> parameters, ConnectionListener connectionListener) {
        if (released) {
            throw new IllegalStateException("Device has been released");
        }
        Connection connection = new Connection(new HashMap<>(parameters), connectionListener);
        main.post(() -> {
            connection.connecting();
            connection.failed(ERROR_NO_SERVICE, ERROR_NO_SERVICE_MESSAGE);
        });
        return connection;
    }

    /** Stops listening for incoming calls. */
    public void unlisten() {
        if (listening) {
            listening = false;
            DeviceListener current = listener;
            if (current != null) {
                main.post(() -> current.onStopListening(this));
            }
        }
    }

    /** Frees the device; it places no more calls and reports nothing more. */
    public void release() {
        released = true;
        listening = false;
        listener = null;
        incomingIntent = null;
    }
}
