/*
 * Shows the preferences defined in R.xml.preferences and keeps the summaries of the direct URL and
 * country override entries showing their current values. onCreate registers this fragment as a
 * listener on its shared preferences. Every change, whatever the key, refreshes both summaries.
 */
package com.elleTia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;

import com.elleTia.applicationmanager.ApplicationManager;

public class SettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Taken from the wrapper view singleton instead of the fragment's own activity;
     * ApplicationManager reads preferences through it.
     */
    private Context context;

    /**
     * Both entries must be EditTextPreferences or the casts fail. Unset values show
     * ApplicationManager's defaults: an empty URL and "GB".
     */
    private void updateSummaries() {
        ((EditTextPreference) findPreference(getString(R.string.prefDirectURL))).setSummary(ApplicationManager.directUrl(context));
        ((EditTextPreference) findPreference(getString(R.string.prefCountryOverride))).setSummary(ApplicationManager.overrideLocation(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = Bet365_MainWrapperView.getInstance();

        addPreferencesFromResource(R.xml.preferences);
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        updateSummaries();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateSummaries();
    }

}
