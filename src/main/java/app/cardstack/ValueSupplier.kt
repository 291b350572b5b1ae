/*
 * Yields one value chosen by an integer kind, so a single function class can serve as many small
 * factories or constants. For kinds that construct objects, such as the text style, footer view,
 * empty lists and map, and the invalidation queue, each call builds the value afresh. Kinds 5
 * through 24 hand off to the matching ComponentRegistry lazyInit call.
 */
package app.cardstack

import com.calbeza.footermodule.FooterView
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.validation.InvalidationQueue
import app.theme.ThemePresets

class ValueSupplier(val kind: Int) : Function0<Any?> {
    /**
     * Any kind above 28, or below 0, falls to the last branch and gets a new InvalidationQueue.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> 46.0f
            1 -> TextStyle(FontCache.Default(15f), ThemePresets.PresetOrchid0, Gravity.center)
            2 -> 1.0f
            3 -> Unit
            4 -> FooterView.createDefault()
            5 -> ComponentRegistry.lazyInit05()
            6 -> ComponentRegistry.lazyInit06()
            7 -> ComponentRegistry.lazyInit07()
            8 -> ComponentRegistry.lazyInit08()
            9 -> ComponentRegistry.lazyInit09()
            10 -> ComponentRegistry.lazyInit10()
            11 -> ComponentRegistry.lazyInit11()
            12 -> ComponentRegistry.lazyInit12()
            13 -> ComponentRegistry.lazyInit13()
            14 -> ComponentRegistry.lazyInit14()
            15 -> ComponentRegistry.lazyInit15()
            16 -> ComponentRegistry.lazyInit16()
            17 -> ComponentRegistry.lazyInit17()
            18 -> ComponentRegistry.lazyInit18()
            19 -> ComponentRegistry.lazyInit19()
            20 -> ComponentRegistry.lazyInit20()
            21 -> ComponentRegistry.lazyInit21()
            22 -> ComponentRegistry.lazyInit22()
            23 -> ComponentRegistry.lazyInit23()
            24 -> ComponentRegistry.lazyInit24()
            // Kinds 25 and 27 each return a new empty ArrayList, so no two callers share one list.
            25 -> ArrayList<Any>()
            26 -> LinkedHashMap<Any, Any>()
            27 -> ArrayList<Any>()
            28 -> ComponentView.Companion.createScaledRect()
            else -> InvalidationQueue()
        }
    }
}
