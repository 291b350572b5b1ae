/*
 * Supplies a default value chosen by kind: plain float constants, a new empty list, a centred text
 * style at font size 15, or a value built by one of the ComponentRegistry factory calls.
 */
package app.dispatch

import app.theme.ThemePresets
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle

// Shared supplier of default values; [kind] selects which value is produced.
class DefaultValueSupplier(val kind: Int) : () -> Any? {

    /**
     * The branch is evaluated on each call. Kinds 1 and 25 therefore return a new TextStyle or
     * ArrayList every time rather than a shared instance, and one caller mutating its list does
     * not affect another caller.
     */
    override fun invoke(): Any? = when (kind) {
        // Only kind 0 yields 0.0f. Kinds 2, 3 and 26 through 28, and every kind above 28 or below
        // 0, yield 1.0f.
        0 -> 0.0f
        1 -> {
            val font = FontCache.getSized(15f)
            val style = ThemePresets.PresetPaleSteel0
            TextStyle(font, style, Gravity.center)
        }
        2 -> 1.0f
        3 -> 1.0f
        // Kinds 4 through 24 defer to the registry, so the registry decides what they return and
        // whether it is shared.
        4 -> ComponentRegistry.createPageId()
        5 -> ComponentRegistry.createPillButtonStyle()
        6 -> ComponentRegistry.createCardFooterConfig()
        7 -> ComponentRegistry.createMovementAxis()
        8 -> ComponentRegistry.createScoreCellStyle()
        9 -> ComponentRegistry.createCardPageId()
        10 -> ComponentRegistry.createAlertsSignOutButtonStyle()
        11 -> ComponentRegistry.createFooterPillButtonStyle()
        12 -> ComponentRegistry.createCardShellConfig()
        13 -> ComponentRegistry.createSmallPillButtonStyle()
        14 -> ComponentRegistry.createHeaderChromeColors()
        15 -> ComponentRegistry.createMintyPillButtonStyle()
        16 -> ComponentRegistry.createShadows()
        17 -> ComponentRegistry.createAutosizeEllipsisConfig()
        18 -> ComponentRegistry.createLargeScoreCellStyle()
        19 -> ComponentRegistry.createDebugPanelConfig()
        20 -> ComponentRegistry.createSearchPageId()
        21 -> ComponentRegistry.createMenuPageId()
        22 -> ComponentRegistry.createStartup()
        23 -> ComponentRegistry.createOverlayPageId()
        24 -> ComponentRegistry.createAutosizeTextViewStyle()
        25 -> ArrayList<Any?>()
        26 -> 1.0f
        27 -> 1.0f
        28 -> 1.0f
        else -> 1.0f
    }
}
