// Stand-in for the legacy Twilio Client SDK's ConnectionListener (com.twilio:client-android is not on Maven Central).
package com.twilio.client;

/** Told as a call connects and ends. */
public interface ConnectionListener {
    void onConnecting(Connection connection);

    void onConnected(Connection connection);

    void onDisconnected(Connection connection);

    void onDisconnected(Connection connection, int errorCode, String errorMessage);
}
