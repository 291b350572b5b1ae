/*
 * Follows the same pattern as DefaultsSupplier with a different table: invoke maps the selector to
 * a fresh value, for use as a lazy initializer whose Any result the caller casts.
 */
package unnamed

import android.graphics.Rect
import app.theme.ThemePresets
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.validation.InvalidationQueue

// Shared initializer whose produced value is chosen by the selector
class ModuleDefaultsSupplier(@JvmField val selector: Int) : () -> Any {
    override fun invoke(): Any = when (selector) {

        // QuickExitPanel.suspendFormat uses this branch, which gives a centred TextStyle at size
        // 13 in Orchid0.
        0 -> {
            val font = FontCache.getSized(13f)
            val color = ThemePresets.PresetOrchid0
            TextStyle(font, color, Gravity.center)
        }
        // Selectors 1 to 20 call createEntry22 to createEntry41, so the entry number is the
        // selector plus 21; for example, 5 calls createEntry26.
        1 -> ComponentRegistry.createEntry22()
        2 -> ComponentRegistry.createEntry23()
        3 -> ComponentRegistry.createEntry24()
        4 -> ComponentRegistry.createEntry25()
        5 -> ComponentRegistry.createEntry26()
        6 -> ComponentRegistry.createEntry27()
        7 -> ComponentRegistry.createEntry28()
        8 -> ComponentRegistry.createEntry29()
        9 -> ComponentRegistry.createEntry30()
        10 -> ComponentRegistry.createEntry31()
        11 -> ComponentRegistry.createEntry32()
        12 -> ComponentRegistry.createEntry33()
        13 -> ComponentRegistry.createEntry34()
        14 -> ComponentRegistry.createEntry35()
        15 -> ComponentRegistry.createEntry36()
        16 -> ComponentRegistry.createEntry37()
        17 -> ComponentRegistry.createEntry38()
        18 -> ComponentRegistry.createEntry39()
        19 -> ComponentRegistry.createEntry40()
        20 -> ComponentRegistry.createEntry41()
        // Selectors 21 and 22 give new empty collections; 23 has no branch and, like negatives and
        // values above 27, yields Unit.
        21 -> ArrayList<Any>()
        22 -> LinkedHashMap<Any, Any>()
        24 -> Rect()
        25 -> InvalidationQueue()
        26 -> 1f
        27 -> 1f
        else -> Unit
    }
}
