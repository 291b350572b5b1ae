/*
 * Links the Twilio client SDK to a web page. JavaScript calls create a device from a capability
 * token, place, accept or reject calls, and send tones. Device and connection callbacks become
 * calls to window.androidctc functions posted to the web view. The manager holds one device and
 * one current connection. updateToken must run before startOutboundCall, because that method uses
 * the device directly. managePermissionsStatus starts Twilio initialization, and the flag that
 * onInitialized sets stops it from being requested again.
 */
package com.elleTia;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.twilio.client.Connection;
import com.twilio.client.ConnectionListener;
import com.twilio.client.Device;
import com.twilio.client.DeviceListener;
import com.twilio.client.PresenceEvent;
import com.twilio.client.Twilio;

import java.util.HashMap;
import java.util.Map;

public class ClickToCallManager extends Activity implements ConnectionListener, DeviceListener, Twilio.InitListener {


/**
 * Set only by onInitialized, so Twilio.initialize is not requested again once initialization has
 * been reported.
 */
private boolean initialized;

/**
 * startOutboundCall always assigns this, and handleIncomingConnection only when it is null;
 * disconnecting and updateToken reset it to null.
 */
public Connection connection;
private Device device;

/**
 * Last capability token passed to updateToken, from which the current device is built.
 */
private String token;

Bet365_MainWrapperView wrapperView;


public ClickToCallManager(Bet365_MainWrapperView w_View) {
    wrapperView = w_View;

}

/**
 * Posting queues the work on the web view's thread. The string is a function path such as
 * window.androidctc.onReady, not a full call expression.
 */
private void runScript(String script) {
    wrapperView.mWebViewFragment.webView.post(new RunScriptRunnable(this, script));
}

public void acceptCall() {
    connection.accept();
}

/**
 * Clears listeners before disconnect and unlisten, so the callbacks those trigger no longer reach
 * this object and re-enter it. It works when both fields are already null, and it notifies the
 * page with onDisconnect in every case.
 */
public void disconnecting() {
    if (connection != null) {
        connection.setConnectionListener(null);
        connection.disconnect();
        connection = null;
    }
    if (device != null) {
        device.setIncomingIntent(null);
        device.setDeviceListener(null);
        device.unlisten();
        device.release();
        device = null;
    }
    runScript("window.androidctc.onDisconnect");
}

/**
 * Builds a call expression from the callback name: with js "cb" and speakerphone on, the result is
 * "cb(true)".
 */
public void getSpeakerPhoneStatus(Context context, String js) {
    String data = js + "(" + (isSpeakerPhoneOn(context) ? "true" : "false") + ")";
    wrapperView.mWebViewFragment.webView.post(new SpeakerStateRunnable(this, data));
}

/**
 * Adopts the connection only when no call is stored; otherwise the existing call stays and its own
 * From is reported. A "client%3A" prefix is stripped, so "client%3Aagent" becomes "agent", and a
 * missing From reports an empty string.
 */
public void handleIncomingConnection(Connection connection) {
    if (this.connection == null) {
        this.connection = connection;
        this.connection.setConnectionListener(this);
    }
    String str = "";
    if (this.connection.getParameters().containsKey("From")) {
        String from = this.connection.getParameters().get("From");
        if (from.contains("client")) {
            from = from.replace("client%3A", "");
        }
        str = from;
    }
    wrapperView.mWebViewFragment.webView.post(new IncomingCallRunnable(this, str));
}

public void initCall() {
    runScript("window.androidctc.onReady");
}

public void initializeTwilio() {
    if (!initialized) {
        Twilio.initialize(wrapperView.getApplicationContext(), this);
    }
}

public boolean isSpeakerPhoneOn(Context context) {
    return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn();
}

/**
 * From Android M on, recording audio is a runtime permission. Without it, a request goes out with
 * AudioRequestCode and Twilio is not initialized in this call.
 */
public void managePermissionsStatus() {

    //if on android MNC or higher, check status of permissions and request permission
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (!PermissionsChecker.getInstance().alreadyHasPermission(android.Manifest.permission.RECORD_AUDIO)) {
            PermissionsChecker.getInstance().requestPermission(android.Manifest.permission.RECORD_AUDIO, PermissionsConstants.AudioRequestCode);
        } else {
            if (!initialized) {
                initializeTwilio();
            }
        }
    } else
    {
        //otherwise just initialize Twilio
        initializeTwilio();
    }
}

@Override
public void onConnected(Connection connection) {
    runScript("window.androidctc.onConnect");
}

@Override
public void onConnecting(Connection connection) {
}

/**
 * Both disconnect variants, with or without an error code and message, tear down the call and
 * device the same way.
 */
@Override
public void onDisconnected(Connection connection) {
    disconnecting();
}

@Override
public void onDisconnected(Connection connection, int i, String s) {
    disconnecting();
}

@Override
public void onError(Exception e) {
    Log.e("ClickToCallManager", "Twilio error", e);
    disconnecting();
}

@Override
public void onInitialized() {
    initialized = true;
}

@Override
public void onPresenceChanged(Device device, PresenceEvent presenceEvent) {
}

/**
 * Once the device is listening for incoming calls, the page is told it is ready.
 */
@Override
public void onStartListening(Device device) {
    initCall();
}

@Override
public void onStopListening(Device device) {
    disconnecting();
}

@Override
public void onStopListening(Device device, int i, String s) {
    disconnecting();
}

/**
 * Returning false opts out of presence events, which is why onPresenceChanged does nothing.
 */
@Override
public boolean receivePresenceEvents(Device device) {
    return false;
}

public void rejectCall() {
    connection.reject();
}

/**
 * Each string is followed by "#", so "1234" sends 1234 and then #. Any exception, including a null
 * connection, tears down the call and device.
 */
public void sendDigits(String number) {
    try {
        this.connection.sendDigits(number);
        this.connection.sendDigits("#");
    } catch (Exception e) {
        disconnecting();
    }
}

/**
 * The same number goes into both the To and PhoneNumber parameters. The new connection replaces
 * any stored one, and this object listens on both the connection and the device.
 */
public void startOutboundCall(String voiceNumber) {
    Map<String, String> params = new HashMap();
    params.put("To", voiceNumber);
    params.put("PhoneNumber", voiceNumber);
    this.connection = this.device.connect(params, this);
    this.connection.setConnectionListener(this);
    this.device.setDeviceListener(this);
}

public void toggleSpeakerPhone(Context context) {
    toggleSpeakerPhone(context, !isSpeakerPhoneOn(context));
}

public void toggleSpeakerPhone(Context context, boolean state) {
    ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(state);
}

/**
 * Tears down any existing call and device, clearing listeners first so their teardown callbacks do
 * not run disconnecting. It then creates a fresh device from the token. FLAG_UPDATE_CURRENT with
 * request code 0 reuses a single pending intent to ClickToCallActivity and refreshes its extras.
 */
public void updateToken(String token) {
    this.token = token;
    String capabilityToken = this.token;
    if (this.connection != null) {
        this.connection.setConnectionListener(null);
        this.connection.disconnect();
        this.connection = null;
    }
    if (this.device != null) {
        this.device.setDeviceListener(null);
        this.device.unlisten();
        this.device.release();
        this.device = null;
    }
    this.device = Twilio.createDevice(capabilityToken, this);
    this.device.setDeviceListener(this);
    Intent intent = new Intent(wrapperView, ClickToCallActivity.class);
    PendingIntent pendingIntent = PendingIntent.getActivity(wrapperView, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    this.device.setIncomingIntent(pendingIntent);
}
}
