/*
 * Static helpers for placing phone calls: check for telephony hardware, check and request
 * CALL_PHONE, and dial with ACTION_CALL. The permission request uses code 103, which the caller's
 * onRequestPermissionsResult must match.
 */
package com.elleTia.helpers;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

public class TelephonyHelper
{
    @TargetApi(23)
    public static boolean canMakeCall(Activity activity)
    {
        boolean can = false;
        if (activity.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
        {
            can = true;
        }
        return can;
    }

    public static boolean deviceSupportsPhoneCalls(Context context)
    {
        boolean deviceSupports = false;

        TelephonyManager tm =
            (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        // Any phone type other than none counts as support.
        if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
        {
            deviceSupports = true;
        }

        return deviceSupports;
    }

    public static void makeCall(Activity activity, Uri telephoneNumber)
    {
        // ACTION_CALL dials directly without the dialer's confirmation, so CALL_PHONE must already
        // be granted.
        Intent intent = new Intent(Intent.ACTION_CALL, telephoneNumber);
        activity.startActivity(intent);
    }

    @TargetApi(23)
    public static void requestPermission(Activity activity)
    {
        activity.requestPermissions(new String[] {Manifest.permission.CALL_PHONE}, 103);
    }
}
