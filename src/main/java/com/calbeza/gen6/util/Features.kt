package com.calbeza.gen6.util

/**
 * Features that stem items name in their feature-flag attribute. A name that is one of the
 * switches the user keeps ([FeatureFlagKey]) is hidden while that switch is off; any other name
 * is shown.
 */
object Features {
    @JvmStatic
    fun isHidden(feature: String): Boolean {
        val key = FeatureFlagKey.entries.firstOrNull { it.settingKey.equals(feature, ignoreCase = true) } ?: return false
        return UserPreferences.getBooleanPref(key) != true
    }
}
