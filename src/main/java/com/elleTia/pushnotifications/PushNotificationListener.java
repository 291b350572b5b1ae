/*
 * A callback pair through which a registration outcome is reported, with one method for success
 * and one for failure.
 */
package com.elleTia.pushnotifications;

public interface PushNotificationListener {
    void onSuccessfulRegistration();

    void onFailedRegistration();
}
