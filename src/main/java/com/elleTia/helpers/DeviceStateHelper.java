/*
 * Reports rotation as locked unless the accelerometer rotation setting is 1; a missing setting
 * counts as locked.
 */
package com.elleTia.helpers;

import android.content.Context;
import android.provider.Settings;

public class DeviceStateHelper
{
    public static boolean isRotationLocked(Context context)
    {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1;
    }
}
