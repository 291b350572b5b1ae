package com.calbeza.feature.startup.ui

import android.os.Bundle
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import androidx.preference.PreferenceManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import java.net.URL

/**
 * [SettingsActivity] hosts the [StartupSettingsFragment].
 */
class SettingsActivity: AppCompatActivity(), StartupSettingsListener {
    private var lastDomain: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every launch starts with no selected domain.
        UserPreferences.clearPendingValue(null)
        lastDomain = null
        // Static flag; this class sets it true but never back to false.
        sessionActive = true
        supportActionBar?.hide()
        // The same id is the container's and the replace target, so the fragment lands in this
        // layout.
        val settingsLayId = 999
        val container = LinearLayout(this).also { it.id = settingsLayId }
        setContentView(container)
        supportFragmentManager.commit {
            replace(settingsLayId, StartupSettingsFragment())
        }
        // Back is handled as a dismiss request.
        val callback = object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onDismissRequested()
            }
        }
        // An enabled callback takes over back, so the activity closes only through finish in
        // onDismissRequested.
        onBackPressedDispatcher.addCallback(callback)
    }

    /**
     * Points the config at the domain typed in the settings, saved as the last domain, or the
     * default one when none is saved, then notifies the listener and closes.
     */
    override fun onDismissRequested() {
        // The Domain typed in the settings (settings_domain) is saved as the domain read below
        // and at the next start.
        lastDomain = PreferenceManager.getDefaultSharedPreferences(this).getString("settings_domain", null)
        if (lastDomain != null && (lastDomain!!.isEmpty() || runCatching { URL(lastDomain) }.isSuccess)) {
            UserPreferences.setStringPref(
                key = PreferenceKey.LAST_DOMAIN,
                value = lastDomain!!
            )
        }
        // Null and empty both fall back to the default, as does a saved value that URL() rejects
        // as malformed.
        val lastUrl = if (UserPreferences.getStringPref(PreferenceKey.LAST_DOMAIN).isNullOrEmpty()) {
            "https://www.sportsbook.example"
        } else {
            UserPreferences.getStringPref(PreferenceKey.LAST_DOMAIN)
        }.let { runCatching { URL(it) }.getOrElse { URL("https://www.sportsbook.example") } }
        // The redirect is cleared before the new base URL is set.
        GlobalState.config.redirectUrl = null
        GlobalState.config.domain = lastUrl
        // Static and optional; when unset, only the config changes before the activity closes.
        onDomainChanged?.invoke()
        finish()
    }

    companion object {
        var sessionActive = false

        var onDomainChanged: (() -> Unit)? = null
    }
}
