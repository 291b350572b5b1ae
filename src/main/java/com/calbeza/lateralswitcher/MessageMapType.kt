/*
 * Captures the generic style-map type so Gson can deserialize it.
 */
package com.calbeza.lateralswitcher

import com.google.gson.reflect.TypeToken

class MessageMapType : TypeToken<Map<String, ClassificationStyle>>()
