package com.twilio.client;

/**
 * Version class holds the Twilio Client SDK release version number.
 *
 */
public abstract class Version {
    /**
     * Compile-time constant, so code that reads it gets the value inlined when built.
     */
    public static final String SDK_VERSION = "1.2.9.rc2-b9e2458";
}
