/*
 * Reports that the previous run crashed. When Crashlytics flags a crash, the version stored by the
 * prior launch and the uppercased UQID preference go into a CrashDetectionPayload. That payload is
 * serialized to JSON and sent as a CrashDetection diagnostic event. On every call, crash or not, a
 * fixed version string is then stored for the next launch to read.
 */
package com.calbeza.sportsbook

import android.content.Context
import androidx.core.content.edit
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.DiagnosticKey
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Locale
import logging.LogLevel

class CrashReporter {

    companion object {
        private const val KEY_LAST_VERSION = "lastLaunchedAppVersion"
        private const val PREFS_NAME = "app_crash_prefs"

        val instance = CrashReporter()
    }

    private fun readLastVersion(context: Context): String? {
        return context.getSharedPreferences(PREFS_NAME, 0).getString(KEY_LAST_VERSION, null)
    }

    fun reportPreviousCrash(context: Context) {
        if (FirebaseCrashlytics.getInstance().didCrashOnPreviousExecution()) {
            try {
                // If the version or the UQID is unset, it becomes an empty string, and the report
                // is still sent.
                val lastVersion = readLastVersion(context) ?: ""
                val uqid = UserPreferences.getStringPref(PreferenceKey.UQID)?.uppercase(Locale.ROOT) ?: ""
                val crashDetectionPayload = CrashDetectionPayload(
                    appVersion = lastVersion,
                    uqid = uqid
                )
                val payloadJson = JsonUtil.toJson(crashDetectionPayload)
                // The JSON text "null" is treated as a failed serialization, so it is logged
                // instead of sent.
                if (payloadJson == "null") {
                    GlobalState.logger.log(
                        "Unable to parse previous crash payload",
                        LogLevel.ERROR
                    )
                } else {
                    ActionEvents.send(DiagnosticKey.CrashDetection, payloadJson)
                }
            } finally {
                context.getSharedPreferences(PREFS_NAME, 0).edit {
                    putString(KEY_LAST_VERSION, "8.0.44.00-row")
                }
            }
        } else {
            context.getSharedPreferences(PREFS_NAME, 0).edit {
                putString(KEY_LAST_VERSION, "8.0.44.00-row")
            }
        }
    }
}
