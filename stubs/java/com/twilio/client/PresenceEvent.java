// Stand-in for the legacy Twilio Client SDK's PresenceEvent (com.twilio:client-android is not on Maven Central).
package com.twilio.client;

/** A change of another client's presence; none arrive without a voice service. */
public final class PresenceEvent {
    private PresenceEvent() {
    }
}
