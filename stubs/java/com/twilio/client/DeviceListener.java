// Stand-in for the legacy Twilio Client SDK's DeviceListener (com.twilio:client-android is not on Maven Central).
package com.twilio.client;

/** Told when a device starts or stops listening for incoming calls, and of presence changes. */
public interface DeviceListener {
    void onStartListening(Device device);

    void onStopListening(Device device);

    void onStopListening(Device device, int errorCode, String errorMessage);

    boolean receivePresenceEvents(Device device);

    void onPresenceChanged(Device device, PresenceEvent presenceEvent);
}
