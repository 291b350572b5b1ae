/*
 * Started by the pending intent that ClickToCallManager.updateToken registers on the Twilio device
 * for incoming calls. It passes any Connection extra to the shared call manager and then finishes
 * at once, showing no UI. onNewIntent stores each new intent so onResume reads the latest one
 * rather than the launch intent.
 */
package com.elleTia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.twilio.client.Connection;

public class ClickToCallActivity extends Activity {

private Bet365_MainWrapperView wrapperView;
private ClickToCallManager manager;

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    wrapperView = Bet365_MainWrapperView.getInstance();
    manager = wrapperView.clickToCallManager;
}

@Override
public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
}

@Override
public void onResume() {
    super.onResume();
    Intent intent = getIntent();
    intent.getParcelableExtra("com.twilio.client.Device");
    Connection connection = intent.getParcelableExtra("com.twilio.client.Connection");

    if (connection != null) {
        // Removing the extras stops a later resume with the same intent from handing the call over
        // twice.
        intent.removeExtra("com.twilio.client.Device");
        intent.removeExtra("com.twilio.client.Connection");
        manager.handleIncomingConnection(connection);
    }
    finish();
}
}
