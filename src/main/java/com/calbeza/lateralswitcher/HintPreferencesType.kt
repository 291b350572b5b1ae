package com.calbeza.lateralswitcher

import com.calbeza.applicationpreferences.HintPreferences
import com.google.gson.reflect.TypeToken

/**
 * Gson type token for [HintPreferences]
 */
class HintPreferencesType : TypeToken<HintPreferences>()
