package com.calbeza.gen6.util

/**
 * The user's key-value store (User.valueStore): values by key, made afresh when the main module
 * starts.
 */
class KeyValueStore : HashMap<String, String>()
