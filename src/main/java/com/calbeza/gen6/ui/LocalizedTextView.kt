/*
 * A text view that observes one key in a module's translation table. Each value delivered to
 * onValueChanged replaces the shown text.
 */
package com.calbeza.gen6.ui

import android.content.Context
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.ModuleTranslations
import com.calbeza.gen6.util.TranslationObserver

open class LocalizedTextView(context: Context): AutosizeTextView(context), TranslationObserver {

    /**
     * The transform goes to the translation table along with the key and this observer.
     */
    final override fun subscribe(key: String, moduleName: ModuleId, transform: (String) -> String) {
        ModuleTranslations.getOrCreate(moduleName).addObserver(key, this, transform)
    }

    final override fun unsubscribe(key: String, moduleName: ModuleId) {
        ModuleTranslations.getOrCreate(moduleName).addObserver(key, this)
    }

    final override fun onValueChanged(newValue: String) {
        text = newValue
    }

}
