/*
 * Lazily created singleton that checks and requests runtime permissions through the wrapper view
 * instance captured on first creation; that reference is never refreshed afterwards.
 */
package com.elleTia;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionsChecker {

    private static PermissionsChecker instance;

    private Bet365_MainWrapperView wrapperView;

    private PermissionsChecker() {
        wrapperView = Bet365_MainWrapperView.getInstance();
    }

    public static PermissionsChecker getInstance()
    {
        if(instance == null)
            instance = new PermissionsChecker();

        return instance;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean alreadyHasPermission(String permission) {
        // checkCallingOrSelfPermission also counts the app's own grant, so it reports true when
        // this app holds the permission.
        return wrapperView.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermission(String permission, int code) {
        // Requests a single permission; the code, such as AudioRequestCode, comes back with the
        // result in the activity's permission callback.
        wrapperView.requestPermissions(new String[]{permission}, code);
    }
}
