/*
 * Subclasses TypeToken so Gson can resolve HintPreferences as a generic type.
 */
package com.calbeza.cardstack

import com.calbeza.applicationpreferences.HintPreferences
import com.google.gson.reflect.TypeToken

class HintPreferencesTypeToken : TypeToken<HintPreferences>()
