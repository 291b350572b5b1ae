package com.calbeza.lateralswitcher

import com.google.gson.reflect.TypeToken

/**
 * Gson type token for [HeaderImageCachePreferences]
 */
class HeaderImageCachePreferencesType : TypeToken<HeaderImageCachePreferences>()
