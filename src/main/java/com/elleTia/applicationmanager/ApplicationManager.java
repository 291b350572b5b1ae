/*
 * Static accessors over stored preferences: the direct URL, country override, mock location, push
 * token and download list. Each read supplies a default when its key is unset. Apart from the
 * process-wide runningInForeground flag, no state is held here; all reads and writes go through
 * PreferencesHelper.
 */
package com.elleTia.applicationmanager;

import android.content.Context;

import com.elleTia.sharedpreferences.PreferencesHelper;

import java.util.List;

public class ApplicationManager {
    /**
     * Public and static, so it can be read directly anywhere in the process or set through
     * setRunningInForeground.
     */
    public static boolean runningInForeground = false;

    public static String directUrl(Context context) {
        return PreferencesHelper.getStringPreference(context, "prefDirectURL", "");
    }

    /**
     * Stored as a string and parsed on every read, so a non-numeric value makes Double.parseDouble
     * throw NumberFormatException.
     */
    public static double getMockLatitude(Context context) {
        return Double.parseDouble(PreferencesHelper.getStringPreference(context, "prefLatitudeOverride", "53.029716"));
    }

    public static double getMockLongitude(Context context) {
        return Double.parseDouble(PreferencesHelper.getStringPreference(context, "prefLongitude", "-2.199451"));
    }

    public static String getPushTokenId(Context context) {
        return PreferencesHelper.getStringPreference(context, "pushTokenId", "");
    }

    /**
     * True for any non-empty stored URL, whether or not prefUseDirectURL is enabled.
     */
    public static Boolean hasDirectUrl(Context context) {
        return directUrl(context).length() > 0;
    }

    public static boolean isMockLocationEnabled(Context context) {
        return PreferencesHelper.getBooleanPreference(context, "prefEnableMockLocation", false);
    }

    public static boolean isSettingsOn() {
        return false;
    }

    public static Boolean isUseDirectUrl(Context context) {
        return PreferencesHelper.getBooleanPreference(context, "prefUseDirectURL", false);
    }

    public static boolean isUseOverrideLocation(Context context) {
        return PreferencesHelper.getBooleanPreference(context, "prefUseCountryOverride", false);
    }

    public static String overrideLocation(Context context) {
        return PreferencesHelper.getStringPreference(context, "prefCountryOverride", "GB");
    }

    /**
     * Joins with commas and no spaces, so [a, b, c] is stored as "a,b,c". An empty list stores an
     * empty string, and null leaves the stored value unchanged.
     */
    public static void setDownloadList(Context context, List<String> list) {
        if (list != null) {
            Boolean isFirst = Boolean.valueOf(true);
            String downloadList = "";
            for (String s : list) {
                if (isFirst.booleanValue()) {
                    downloadList = downloadList + s;
                    isFirst = Boolean.valueOf(false);
                } else {
                    downloadList = downloadList + "," + s;
                }
            }
            PreferencesHelper.setStringPreference(context, "prefDownloadList", downloadList);
        }
    }

    public static void setPushTokenId(Context context, String tokenId) {
        PreferencesHelper.setStringPreference(context, "pushTokenId", tokenId);
    }


    public static void setRunningInForeground(boolean inForeground){
        runningInForeground = inForeground;
    }
}
