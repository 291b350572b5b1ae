/*
 * Shows an EditTextPreference's text as its summary, or "Not set" when null or empty.
 */
package com.calbeza.feature.startup.ui

import androidx.preference.EditTextPreference
import androidx.preference.Preference

private const val DEFAULT_INT = 999

val EditTextSummaryProvider =
    Preference.SummaryProvider<EditTextPreference> { pref -> pref.text.takeIf { !it.isNullOrEmpty() } ?: "Not set" }
