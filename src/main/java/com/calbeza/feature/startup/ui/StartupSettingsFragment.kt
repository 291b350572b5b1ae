/*
 * Builds the startup settings screen in code, as one preference screen of titled categories whose
 * switches and text fields save their values under their keys in the preference storage.
 * onCreatePreferences assembles the whole tree and assigns it to the fragment only at the end.
 * getAppVersion supplies the version row, and an asynchronous Firebase call fills in the token row
 * once it completes. The host is captured as a StartupSettingsListener in onAttach and cleared in
 * onDetach. The Continue Startup entries reach the host only through that field, so a click while
 * no listener is held does nothing.
 */
package com.calbeza.feature.startup.ui

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreferenceCompat

import com.google.firebase.installations.FirebaseInstallations

internal class StartupSettingsFragment : PreferenceFragmentCompat() {

    /**
     * Host callback, set in onAttach only when the attaching context implements
     * StartupSettingsListener. It is null otherwise and after onDetach, and the click handlers
     * reach it through safe calls.
     */
    private var listener: StartupSettingsListener? = null

    /**
     * Returns the installed package's versionName, read from the package manager with no extra
     * info flags. An exception from the lookup, such as a missing package, and a null versionName
     * both give "Unknown".
     */
    private fun getAppVersion(context: Context): String {
        return try {
            // From API 33 the flags are passed as PackageInfoFlags. Older releases have only the
            // int overload, which is used below with its deprecation warning suppressed.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    context.packageName, PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0)
            }
            packageInfo.versionName ?: "Unknown"
        } catch (e: Exception) {
            "Unknown"
        }
    }

    /**
     * Both savedInstanceState and rootKey are ignored. The full hierarchy is rebuilt on each call,
     * and the values shown come back from the preference storage by key, not from the bundle.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = preferenceManager.context
        val screen: PreferenceScreen = preferenceManager.createPreferenceScreen(context)

        // Button to boot normally
        PreferenceCategory(context, null).apply {
            key = "settings_boot_category"
            title = "Application Startup"
        }.also { bootCategory ->
            screen.addPreference(bootCategory)
            // Continue button
            Preference(context, null).apply {
                key = "settings_boot"
                title = "Continue Startup"
                // Returning true marks the click as handled. Its only effect is the host callback,
                // since this plain preference stores no value.
                onPreferenceClickListener = Preference.OnPreferenceClickListener { _ ->
                    listener?.onDismissRequested()
                    true
                }
            }.also(bootCategory::addPreference)
        }

        // === SETTINGS SECTION ===
        val settingsCategory = PreferenceCategory(context, null).apply {
            key = "settings_category"
            title = "Sportsbook Settings"
        }
        screen.addPreference(settingsCategory)

        // Switch to clear settings
        SwitchPreferenceCompat(context, null).apply {
            key = "settings_clear"
            title = "Clear settings"
        }.also(settingsCategory::addPreference)

        // Feature folder
        PreferenceCategory(context, null).apply {
            key = "featurefolder_section"
            title = "Domain Settings"
            // Only the first three children (Domain, Sports Feature, User Platform Feature) show
            // at first. The remaining four stay behind an expand entry until it is tapped.
            initialExpandedChildrenCount = 3
        }.also { category ->
            screen.addPreference(category)

            // Domain setting with default
            EditTextPreference(context, null).apply {
                // Like every keyed field here, its value persists under this key. The default
                // below is written only when no value is stored yet.
                key = "settings_domain"
                title = "Domain"
                // EditTextSummaryProvider shows "Not set" whenever the text is null or empty, so the
                // blank fields below read that way.
                summaryProvider = EditTextSummaryProvider
                // Get our default domain
                setDefaultValue("https://www.sportsbook.example")
            }.also(category::addPreference)

            EditTextPreference(context, null).apply {
                key = "settings_sportsui_feature"
                title = "Sports Feature"
                summaryProvider = EditTextSummaryProvider
                setDefaultValue("")
            }.also(category::addPreference)

            EditTextPreference(context, null).apply {
                key = "settings_upui_feature"
                title = "User Platform Feature"
                summaryProvider = EditTextSummaryProvider
                setDefaultValue("")
            }.also(category::addPreference)

            EditTextPreference(context, null).apply {
                key = "settings_sportsui_version"
                title = "SportsUI Version"
                summaryProvider = EditTextSummaryProvider
                setDefaultValue("")
            }.also(category::addPreference)

            EditTextPreference(context, null).apply {
                key = "settings_upui_version"
                title = "UPUI Version"
                summaryProvider = EditTextSummaryProvider
                setDefaultValue("")
            }.also(category::addPreference)

            EditTextPreference(context, null).apply {
                key = "settings_api_version"
                title = "API Version"
                summaryProvider = EditTextSummaryProvider
                setDefaultValue("")
            }.also(category::addPreference)

            // URL Parameters (comma-separated list)
            EditTextPreference(context, null).apply {
                key = "settings_url_params"
                title = "URL Parameters (CSV)"
                summaryProvider = EditTextSummaryProvider
                setDefaultValue("")
            }.also(category::addPreference)
        }

        // geolocation settings
        PreferenceCategory(context, null).apply {
            key = "geolocation_section"
            title = "Geolocation Settings"
        }.also { category ->
            screen.addPreference(category)

            // Country Code
            EditTextPreference(context, null).apply {
                // Each override field stores whatever text is entered, without checking its
                // format. The summary provider only echoes that text back.
                key = "settings_countryoverride"
                title = "Geolocation Country Code Override"
                summaryProvider = EditTextSummaryProvider
                setDefaultValue("")
            }.also(category::addPreference)

            EditTextPreference(context, null).apply {
                key = "settings_stateoverride"
                title = "Geolocation State Code Override"
                summaryProvider = EditTextSummaryProvider
                setDefaultValue("")
            }.also(category::addPreference)

            // Toggle block for geolocation
            SwitchPreferenceCompat(context, null).apply {
                key = "settings_geolocate"
                title = "Enable URL Geolocation"
                isEnabled = true
                // Starts on for a fresh install. Switches with no setDefaultValue, such as the
                // next one, start off.
                setDefaultValue(true)
            }.also(category::addPreference)


            SwitchPreferenceCompat(context, null).apply {
                key = "settings_force_geolocate"
                title = "Mock Telephony Failure"
            }.also(category::addPreference)

            if ("row".contains("us")) {
                SwitchPreferenceCompat(context, null).apply {
                    key = "settings_xpoint_test_boundaries"
                    title = "Enable XPoint Test Boundaries"
                    isEnabled = true
                    setDefaultValue(false)
                }.also(category::addPreference)
            }
        }

        // === DEV SETTINGS SECTION ===
        PreferenceCategory(context, null).apply {
            key = "developer_settings"
            title = "Developer Settings"
        }.also { category ->

            screen.addPreference(category)

            // localhost physical sub preference
            val physicalPref = SwitchPreferenceCompat(context, null).apply {
                key = "settings_localhost_physical"
                title = "Physical Device"
                // The initial enabled state mirrors the stored settings_localhost value at the
                // moment the screen is built. A null preference store or a missing value counts as
                // false. This switch is created before the localhost switch so that switch's
                // listener can capture it, but it is added after that switch so it is listed below
                // it.
                isEnabled = this@StartupSettingsFragment.preferenceManager.sharedPreferences?.getBoolean("settings_localhost", false) == true
            }

            // Toggle block for Localhost mapping
            SwitchPreferenceCompat(preferenceManager.context, null).apply {
                key = "settings_localhost"
                title = "Use Localhost Blob Remapping"
                setDefaultValue(false)
                // Anything other than a Boolean true disables physicalPref. The change
                // itself is always accepted.
                onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                    physicalPref.isEnabled = newValue == true
                    // Returning true lets the new value be saved. Returning false would keep both
                    // the switch and its stored value unchanged.
                    true
                }
            }.also(category::addPreference)

            // add the physical device pref
            category.addPreference(physicalPref)

            // Toggle for UPUI localhost mapping
            SwitchPreferenceCompat(context, null).apply {
                key = "settings_upui_localhost"
                title = "Map UPUI blob to localhost"
            }.also(category::addPreference)

            // Toggle for the Jalvedor click mask overlay
            SwitchPreferenceCompat(context, null).apply {
                key = "settings_betslipclickmask"
                title = "Enable Jalvedor Click Mask Highlight"
            }.also(category::addPreference)

            // Toggle for DevTools blocking bypass
            SwitchPreferenceCompat(context, null).apply {
                key = "settings_devtools_enabled"
                title = "Bypass DevTools Blocking"
                isEnabled = true
                setDefaultValue(true)
            }.also(category::addPreference)

            // Toggle for Braze verbose logging
            SwitchPreferenceCompat(context, null).apply {
                key = "settings_braze_logging"
                title = "Enable Braze Verbose Logging"
            }.also(category::addPreference)

            SwitchPreferenceCompat(context, null).apply {
                key = "featureFlag_WebServerAuthentication"
                title = "Webserver Authentication"
            }.also(category::addPreference)
        }

        // Miscellaneous settings section
        PreferenceCategory(context, null).apply {
            key = "misc_section"
            title = "Misc Settings"
            // With zero children expanded at first, all four switches start hidden behind the
            // expand entry.
            initialExpandedChildrenCount = 0
        }.also { category ->
            screen.addPreference(category)

            // Toggle for mocking a Play Store installation
            SwitchPreferenceCompat(context, null).apply {
                key = "settings_mock_playstore"
                title = "Mock Installed From Playstore"
            }.also(category::addPreference)

            // Toggle for chromecast blocking
            SwitchPreferenceCompat(context, null).apply {
                key = "settings_disable_chromecastblockermodule"
                title = "Disable ChromeCast Block"
            }.also(category::addPreference)

            // Toggle for setting GooglePay to production
            SwitchPreferenceCompat(context, null).apply {
                key = "settings_googlepay_production"
                title = "Enable Production GooglePay"
            }.also(category::addPreference)

            // Toggle analytics logging
            SwitchPreferenceCompat(context, null).apply {
                key = "settings_analytics_enabled"
                title = "Enable Analytics Logging"
            }.also(category::addPreference)
        }

        // Firebase token section
        PreferenceCategory(context, null).apply {
            key = "settings_firebase_category"
            title = "Firebase Token"
        }.also { category ->
            screen.addPreference(category)

            // This row has no title on success and shows only the token as its summary. It stays
            // blank until the request started here finishes, and the listener updates the
            // preference after onCreatePreferences has already returned.
            Preference(context, null).apply {
                key = "settings_firebase_token"
                // Switch the flag on and notify the preference of the change
                if (!isCopyingEnabled) {
                    // With copying enabled, a long press offers to copy the summary, which here is
                    // the token.
                    isCopyingEnabled = true
                }

                // Fetch the Firebase installation auth token asynchronously
                FirebaseInstallations.getInstance().getToken(false).addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // Only the outcome is logged, never the token. A successful task with a
                        // null result sets a null summary.
                        Log.d("Firebase", "Firebase token received")
                        summary = task.result?.token
                    } else {
                        // On failure the error is logged and the row is retitled, while its
                        // summary stays unset.
                        Log.e("Firebase", "Unable to get firebase token")
                        title = "Error"
                    }
                }
            }.also(category::addPreference)
        }

        // Application version section
        PreferenceCategory(context, null).apply {
            key = "settings_version_category"
            title = "Version"
        }.also { category ->
            screen.addPreference(category)

            // Version
            val versionName = getAppVersion(context)
            Preference(context, null).apply {
                key = "settings_version"
                // The version is read once each time the screen is built, and "Unknown" appears
                // when getAppVersion cannot read it.
                title = "Version: $versionName"
            }.also(category::addPreference)
        }

        PreferenceCategory(context, null).apply {
            key = "skip_settings_category"
            title = "Skip Settings"
        }.also { category ->
            screen.addPreference(category)

            SwitchPreferenceCompat(context, null).apply {
                // Stored like the other switches, and it starts off when nothing is stored because
                // it has no default.
                key = "skip_settings"
                title = "Skip Settings Screen"
            }.also(category::addPreference)
        }

        // Button to boot normally
        PreferenceCategory(context, null).apply {
            // Repeats the top Continue Startup entry at the end of the screen. Its click goes
            // through the same listener path.
            key = "settings_boot_category"
            title = "Application Startup"
        }.also { bootCategory ->
            screen.addPreference(bootCategory)
            // Continue button
            Preference(context, null).apply {
                key = "settings_boot"
                title = "Continue Startup"
                onPreferenceClickListener = Preference.OnPreferenceClickListener { _ ->
                    listener?.onDismissRequested()
                    true
                }
            }.also(bootCategory::addPreference)
        }

        // Assigning the finished screen hands the hierarchy to the fragment for display. Until
        // this line, nothing built above is shown.
        preferenceScreen = screen
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface leaves the field null instead of throwing,
        // so Continue Startup then does nothing.
        listener = context as? StartupSettingsListener
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment keeps no reference to a host it is no longer attached to. Any
        // later click skips the listener.
        listener = null
    }
}
