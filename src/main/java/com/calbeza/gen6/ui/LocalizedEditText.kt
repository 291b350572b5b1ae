/*
 * A text field whose placeholder follows a translated string. It registers under a key with a
 * module's translations, and each value it then receives replaces the placeholder.
 */
package com.calbeza.gen6.ui

import android.content.Context
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.ModuleTranslations
import com.calbeza.gen6.util.TranslationObserver

open class LocalizedEditText(context: Context): TextFieldView(context), TranslationObserver {
    final override fun subscribe(key: String, moduleName: ModuleId, transform: (String) -> String) {
        ModuleTranslations.getOrCreate(moduleName).addObserver(key, this, transform)
    }

    final override fun unsubscribe(key: String, moduleName: ModuleId) {
        ModuleTranslations.getOrCreate(moduleName).addObserver(key, this)
    }

    final override fun onValueChanged(newValue: String) {
        placeholder = newValue
    }
}
