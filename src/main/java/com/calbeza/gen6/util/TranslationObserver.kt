/*
 * Callback contract for translation updates; each method has an empty default implementation.
 */
package com.calbeza.gen6.util

interface TranslationObserver {
    fun onValueChanged(newValue: String) {}
    fun subscribe(key: String, moduleName: ModuleId, transformBy: (String) -> String) {}
    fun unsubscribe(key: String, moduleName: ModuleId) {}
}
