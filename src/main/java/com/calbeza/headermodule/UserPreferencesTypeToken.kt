/*
 * Gson type token that carries MOSUserPreferences as a runtime type.
 */
package com.calbeza.headermodule

import com.calbeza.applicationpreferences.MOSUserPreferences
import com.google.gson.reflect.TypeToken

class UserPreferencesTypeToken : TypeToken<MOSUserPreferences>()
