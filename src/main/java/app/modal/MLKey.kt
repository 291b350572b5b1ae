/*
 * Holds a key, module and optional text transform; applyTo subscribes a TranslationObserver with
 * them, using an identity transform when none is set.
 */
package app.modal

import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.TranslationObserver

data class MLKey(
    val key: String,
    val moduleName: ModuleId,
    val transformBy: ((String) -> String)? = null
) {
    fun applyTo(label: TranslationObserver) {
        if (transformBy != null) {
            label.subscribe(key, moduleName, transformBy)
        } else {
            label.subscribe(key, moduleName) { it }
        }
    }
}
