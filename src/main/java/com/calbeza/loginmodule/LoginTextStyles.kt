/*
 * Holds the login module's shared text styles and two maps from string keys to logout modal
 * classes. Each style is built once, on the first read of its public getter, through a private
 * lazy holder. Later reads return that same TextStyle instance.
 */
package com.calbeza.loginmodule

import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.StemView
import com.calbeza.gen6.ui.TextStyle
import kotlin.reflect.KClass
import app.theme.ThemePresets

/*
 * Shared text style formats and logout modal lookups used across the login module.
 */

internal val modalsByKey: Map<String, KClass<out LogoutModal.StemModalBase>> = mapOf(
    "1" to LogoutModal.ConfirmLogoutModal::class,
    "2" to LogoutModal.SecondLogoutModal::class,
    "3" to LogoutModal.ThirdLogoutModal::class
)

/**
 * Uses the same keys as modalsByKey but maps to StemView subclasses, so these classes need not
 * extend StemModalBase.
 */
internal val modalsByKeyAlt: Map<String, KClass<out StemView>> = mapOf(
    "1" to LogoutModal.FirstAltLogoutModal::class,
    "2" to LogoutModal.SecondAltLogoutModal::class,
    "3" to LogoutModal.AltLogoutModal::class
)

/**
 * Word wrapping with 3f line spacing suits text that may span several lines; the other two styles
 * use neither.
 */
private val wrappedFormatLazy = lazy {
    TextStyle(
        font = FontCache.Default(14f),
        color = ThemePresets.PresetDeepBlue0,
        alignment = Gravity.center,
        lineBreakMode = LineBreakMode.byWordWrapping,
        lineSpacing = 3f
    )
}

internal val wrappedTextFormat: TextStyle
    get() = wrappedFormatLazy.value

private val bodyFormatLazy = lazy {
    TextStyle(
        font = FontCache.Default(15f),
        color = ThemePresets.PresetInk2,
        alignment = Gravity.center
    )
}

internal val bodyTextFormat: TextStyle
    get() = bodyFormatLazy.value

private val boldFormatLazy = lazy {
    TextStyle(
        font = FontCache.DefaultBold(15f),
        color = ThemePresets.PresetPaleSteel0,
        alignment = Gravity.center
    )
}

internal val boldTextFormat: TextStyle
    get() = boldFormatLazy.value
