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

/**
 * Preferences are created and attached in display order. The Continue Startup row appears both at
 * the top and at the bottom of the screen.
 */
internal class StartupSettingsFragment : PreferenceFragmentCompat() {

    private var listener: StartupSettingsListener? = null

    /**
     * Returns "Unknown" both when versionName is null and when the lookup throws, so the caller
     * always gets a string.
     */
    private fun getAppVersion(context: Context): String {
        return try {
            // From API 33 the PackageInfoFlags overload is used. Older releases take the int
            // overload, which is deprecated on newer ones.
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

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = i().a
        val screen = PreferenceScreen(context, null)
        screen.p(i())

        // Button to boot normally
        PreferenceCategory(context, null).apply {
            B("settings_boot_category")
            E("Application Startup")
        }.also { bootCategory ->
            screen.H(bootCategory)
            // Continue button
            Preference(context, null).apply {
                B("settings_boot")
                E("Continue Startup")
                // Returns true whether or not a listener is attached. Before onAttach or after
                // onDetach the click is consumed and does nothing.
                f = Preference.OnPreferenceClickListener { _ ->
                    listener?.onDismissRequested()
                    true
                }
            }.also(bootCategory::H)
        }

        // === SETTINGS SECTION ===
        val settingsCategory = PreferenceCategory(context, null).apply {
            B("settings_category")
            E("Sportsbook Settings")
        }
        screen.H(settingsCategory)

        // Switch to clear settings
        SwitchPreferenceCompat(context, null).apply {
            B("settings_clear")
            E("Clear settings")
        }.also(settingsCategory::H)

        // Feature folder
        PreferenceCategory(context, null).apply {
            B("featurefolder_section")
            E("Domain Settings")
            K(3)
        }.also { category ->
            screen.H(category)

            // Domain setting with default
            EditTextPreference(context, null).apply {
                B("settings_domain")
                E("Domain")
                // EditTextSummaryProvider shows "Not set" whenever d0 is null or empty, so the
                // blank fields below read that way.
                D(EditTextSummaryProvider)
                // Get our default domain
                u = "https://www.sportsbook.example"
            }.also(category::H)

            EditTextPreference(context, null).apply {
                B("settings_sportsui_feature")
                E("Sports Feature")
                D(EditTextSummaryProvider)
                u = ""
            }.also(category::H)

            EditTextPreference(context, null).apply {
                B("settings_upui_feature")
                E("User Platform Feature")
                D(EditTextSummaryProvider)
                u = ""
            }.also(category::H)

            EditTextPreference(context, null).apply {
                B("settings_sportsui_version")
                E("SportsUI Version")
                D(EditTextSummaryProvider)
                u = ""
            }.also(category::H)

            EditTextPreference(context, null).apply {
                B("settings_upui_version")
                E("UPUI Version")
                D(EditTextSummaryProvider)
                u = ""
            }.also(category::H)

            EditTextPreference(context, null).apply {
                B("settings_api_version")
                E("API Version")
                D(EditTextSummaryProvider)
                u = ""
            }.also(category::H)

            // URL Parameters (comma-separated list)
            EditTextPreference(context, null).apply {
                B("settings_url_params")
                E("URL Parameters (CSV)")
                D(EditTextSummaryProvider)
                u = ""
            }.also(category::H)
        }

        // geolocation settings
        PreferenceCategory(context, null).apply {
            B("geolocation_section")
            E("Geolocation Settings")
        }.also { category ->
            screen.H(category)

            // Country Code
            EditTextPreference(context, null).apply {
                B("settings_countryoverride")
                E("Geolocation Country Code Override")
                D(EditTextSummaryProvider)
                u = ""
            }.also(category::H)

            EditTextPreference(context, null).apply {
                B("settings_stateoverride")
                E("Geolocation State Code Override")
                D(EditTextSummaryProvider)
                u = ""
            }.also(category::H)

            // Toggle block for geolocation
            SwitchPreferenceCompat(context, null).apply {
                B("settings_geolocate")
                E("Enable URL Geolocation")
                z(true)
                u = true
            }.also(category::H)


            SwitchPreferenceCompat(context, null).apply {
                B("settings_force_geolocate")
                E("Mock Telephony Failure")
            }.also(category::H)

            if ("row".contains("us")) {
                SwitchPreferenceCompat(context, null).apply {
                    B("settings_xpoint_test_boundaries")
                    E("Enable XPoint Test Boundaries")
                    z(true)
                    u = false
                }.also(category::H)
            }
        }

        // === DEV SETTINGS SECTION ===
        PreferenceCategory(context, null).apply {
            B("developer_settings")
            E("Developer Settings")
        }.also { category ->

            screen.H(category)

            // localhost physical sub preference
            val physicalPref = SwitchPreferenceCompat(context, null).apply {
                B("settings_localhost_physical")
                E("Physical Device")
                z(false)
            }

            // Toggle block for Localhost mapping
            SwitchPreferenceCompat(i().a, null).apply {
                B("settings_localhost")
                E("Use Localhost Blob Remapping")
                u = false
                // Anything other than a Boolean true passes false to physicalPref.z. The change
                // itself is always accepted.
                e = Preference.OnPreferenceChangeListener { _, newValue ->
                    physicalPref.z(newValue == true)
                    true
                }
            }.also(category::H)

            // add the physical device pref
            category.H(physicalPref)

            // Toggle for UPUI localhost mapping
            SwitchPreferenceCompat(context, null).apply {
                B("settings_upui_localhost")
                E("Map UPUI blob to localhost")
            }.also(category::H)

            // Toggle for the Jalvedor click mask overlay
            SwitchPreferenceCompat(context, null).apply {
                B("settings_betslipclickmask")
                E("Enable Jalvedor Click Mask Highlight")
            }.also(category::H)

            // Toggle for DevTools blocking bypass
            SwitchPreferenceCompat(context, null).apply {
                B("settings_devtools_enabled")
                E("Bypass DevTools Blocking")
                z(true)
                u = true
            }.also(category::H)

            // Toggle for Braze verbose logging
            SwitchPreferenceCompat(context, null).apply {
                B("settings_braze_logging")
                E("Enable Braze Verbose Logging")
            }.also(category::H)

            SwitchPreferenceCompat(context, null).apply {
                B("featureFlag_WebServerAuthentication")
                E("Webserver Authentication")
            }.also(category::H)
        }

        // Miscellaneous settings section
        PreferenceCategory(context, null).apply {
            B("misc_section")
            E("Misc Settings")
            K(0)
        }.also { category ->
            screen.H(category)

            // Toggle for mocking a Play Store installation
            SwitchPreferenceCompat(context, null).apply {
                B("settings_mock_playstore")
                E("Mock Installed From Playstore")
            }.also(category::H)

            // Toggle for chromecast blocking
            SwitchPreferenceCompat(context, null).apply {
                B("settings_disable_chromecastblockermodule")
                E("Disable ChromeCast Block")
            }.also(category::H)

            // Toggle for setting GooglePay to production
            SwitchPreferenceCompat(context, null).apply {
                B("settings_googlepay_production")
                E("Enable Production GooglePay")
            }.also(category::H)

            // Toggle analytics logging
            SwitchPreferenceCompat(context, null).apply {
                B("settings_analytics_enabled")
                E("Enable Analytics Logging")
            }.also(category::H)
        }

        // Firebase token section
        PreferenceCategory(context, null).apply {
            B("settings_firebase_category")
            E("Firebase Token")
        }.also { category ->
            screen.H(category)

            Preference(context, null).apply {
                B("settings_firebase_token")
                // Switch the flag on and notify the preference of the change
                if (!D) {
                    D = true
                    m()
                }

                // Fetch the Firebase installation auth token asynchronously
                FirebaseInstallations.getInstance().getToken(false).addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // Only the outcome is logged, never the token. A successful task with a
                        // null result passes null to C.
                        Log.d("Firebase", "Firebase token received")
                        C(task.result?.token)
                    } else {
                        Log.e("Firebase", "Unable to get firebase token")
                        E("Error")
                    }
                }
            }.also(category::H)
        }

        // Application version section
        PreferenceCategory(context, null).apply {
            B("settings_version_category")
            E("Version")
        }.also { category ->
            screen.H(category)

            // Version
            val versionName = getAppVersion(context)
            // The version string is read once, when the screen is built.
            Preference(context, null).apply {
                B("settings_version")
                E("Version: $versionName")
            }.also(category::H)
        }

        PreferenceCategory(context, null).apply {
            B("skip_settings_category")
            E("Skip Settings")
        }.also { category ->
            screen.H(category)

            SwitchPreferenceCompat(context, null).apply {
                B("skip_settings")
                E("Skip Settings Screen")
            }.also(category::H)
        }

        // Button to boot normally
        PreferenceCategory(context, null).apply {
            B("settings_boot_category")
            E("Application Startup")
        }.also { bootCategory ->
            screen.H(bootCategory)
            // Continue button
            Preference(context, null).apply {
                B("settings_boot")
                E("Continue Startup")
                // Same handler as the top Continue Startup row, including returning true with no
                // listener.
                f = Preference.OnPreferenceClickListener { _ ->
                    listener?.onDismissRequested()
                    true
                }
            }.also(bootCategory::H)
        }

        // Set only after every category and preference has been added.
        x(screen)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement StartupSettingsListener. Otherwise listener stays null and both
        // Continue Startup rows do nothing.
        listener = context as? StartupSettingsListener
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that clicks after detach cannot reach the previous host.
        listener = null
    }
}
