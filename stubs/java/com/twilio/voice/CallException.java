// Stand-in for the Twilio Voice SDK's CallException (com.twilio:voice-android places its calls through a
// native library built for Android devices only, which does not load here).
package com.twilio.voice;

/** Why a call failed, with Twilio's error code. */
public class CallException extends Exception {
    public static final int EXCEPTION_CONNECTION_ERROR = 31005;

    private final int errorCode;

    public CallException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
