/*
 * Maps an integer selector to a value produced on each invoke, for use as the initializer of a
 * Kotlin lazy so it runs once per Lazy; callers cast the Any result to the type they expect.
 */
package unnamed

import app.theme.ThemePresets
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.membersmenumodule.MembersMenuFooterView

// Shared initializer whose produced value is chosen by the selector
class DefaultsSupplier(@JvmField val selector: Int) : () -> Any {
    /**
     * Selectors 2 and 3, negatives and anything above 26 fall through to else and get the footer's
     * regularCenteredStyle; 1 gives the Float 1f and 4 gives Unit, so casting those to TextStyle
     * throws.
     */
    override fun invoke(): Any = when (selector) {

        0 -> {
            val font = FontCache.getSized(15f)
            val color = ThemePresets.PresetPaleSteel0
            TextStyle(font, color, Gravity.center)
        }
        1 -> 1f
        4 -> Unit
        // Selectors 5 to 25 map to createEntry1 through createEntry21, so the entry number is the
        // selector minus 4; for example, 12 calls createEntry8.
        5 -> ComponentRegistry.createEntry1()
        6 -> ComponentRegistry.createEntry2()
        7 -> ComponentRegistry.createEntry3()
        8 -> ComponentRegistry.createEntry4()
        9 -> ComponentRegistry.createEntry5()
        10 -> ComponentRegistry.createEntry6()
        11 -> ComponentRegistry.createEntry7()
        12 -> ComponentRegistry.createEntry8()
        13 -> ComponentRegistry.createEntry9()
        14 -> ComponentRegistry.createEntry10()
        15 -> ComponentRegistry.createEntry11()
        16 -> ComponentRegistry.createEntry12()
        17 -> ComponentRegistry.createEntry13()
        18 -> ComponentRegistry.createEntry14()
        19 -> ComponentRegistry.createEntry15()
        20 -> ComponentRegistry.createEntry16()
        21 -> ComponentRegistry.createEntry17()
        22 -> ComponentRegistry.createEntry18()
        23 -> ComponentRegistry.createEntry19()
        24 -> ComponentRegistry.createEntry20()
        25 -> ComponentRegistry.createEntry21()
        26 -> mutableListOf<Any>()
        else -> MembersMenuFooterView.regularCenteredStyle
    }
}
