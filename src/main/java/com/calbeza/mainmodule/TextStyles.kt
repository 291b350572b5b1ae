/*
 * Builds the main module's TextStyle presets from fonts, theme colors and alignments, and exposes
 * two lookup maps from string keys to view classes. Each private factory returns a fresh
 * TextStyle. The build functions call a factory on every invocation, while the expose functions
 * return lazily created instances that are built once on first access and then shared by all
 * callers.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.StemLabel
import com.calbeza.gen6.ui.TextStyle
import kotlin.reflect.KClass
import app.theme.ThemePresets

/**
 * Only key "1" is mapped; any other key is absent from the map returned by exposeScreenTypes.
 */
private val screenTypes = mapOf("1" to StemLayout::class)

/**
 * Keys "1" and "2" select the label class; the map is built once when the file is initialized and
 * handed out as is.
 */
private val widgetTypes: Map<String, KClass<out StemLabel>> = mapOf(
    "1" to DialLinkTextView::class,
    "2" to StemTextView::class
)

/**
 * Defines the main module's text styles
 */
object TextStyles {
    // Same font, color and alignment as createBoldCenterStyle, so bodyStyle and buttonStyle have
    // equal settings but are separate instances.
    private fun createBoldCenterWithFont(): TextStyle {
        val font = FontCache.DefaultBold(15f)
        val color: Color2 = ThemePresets.PresetCobalt0
        val gravity = Gravity.center
        return TextStyle(
            font = font,
            color = color,
            alignment = gravity
        )
    }

    // Uses the regular-weight font at size 15 with centered alignment; it backs both headerStyle
    // and buildBoldLeft.
    private fun createLeftDefault(): TextStyle {
        val font = FontCache.Default(15f)
        val color: Color2 = ThemePresets.PresetCobalt0
        val gravity = Gravity.center
        return TextStyle(
            font = font,
            color = color,
            alignment = gravity
        )
    }

    // Regular weight at size 15 in PresetCoral2, centered; it is the only preset here that uses
    // that color.
    private fun createMediumBoldCenter(): TextStyle {
        val font = FontCache.Default(15f)
        val color: Color2 = ThemePresets.PresetCoral2
        val gravity = Gravity.center
        return TextStyle(
            font = font,
            color = color,
            alignment = gravity
        )
    }

    private fun createSmallBoldCenterStyle(): TextStyle {
        val font = FontCache.DefaultBold(12f)
        val color: Color2 = ThemePresets.PresetInk2
        val gravity = Gravity.center
        return TextStyle(
            font = font,
            color = color,
            alignment = gravity
        )
    }

    private fun createBoldCenterStyle(): TextStyle {
        val font = FontCache.DefaultBold(15f)
        val color: Color2 = ThemePresets.PresetCobalt0
        val gravity = Gravity.center
        return TextStyle(
            font = font,
            color = color,
            alignment = gravity
        )
    }

    // The only preset that sets a line break mode and line spacing; the others keep TextStyle's
    // defaults for both.
    private fun createWrappedCenterStyle(): TextStyle {
        val font = FontCache.Default(12f)
        val color: Color2 = ThemePresets.PresetCobalt0
        val gravity = Gravity.center
        val lineBreak = LineBreakMode.byWordWrapping
        return TextStyle(
            font = font,
            color = color,
            alignment = gravity,
            lineBreakMode = lineBreak,
            lineSpacing = 3f
        )
    }

    private fun createLargeLeftStyle(): TextStyle {
        val font = FontCache.Default(20f)
        val color: Color2 = ThemePresets.PresetCobalt0
        val gravity = Gravity.left
        return TextStyle(
            font = font,
            color = color,
            alignment = gravity
        )
    }

    private fun createSmallLeftStyle(): TextStyle {
        val font = FontCache.Default(12f)
        val color: Color2 = ThemePresets.PresetCobalt0
        val gravity = Gravity.left
        return TextStyle(
            font = font,
            color = color,
            alignment = gravity
        )
    }

    // Lazy-initialized text styles
    private val bodyStyle by lazy { createBoldCenterWithFont() }
    // These lazy properties use Kotlin's default synchronized mode, so each style is created at
    // most once even when several threads read it first at the same time.
    private val headerStyle by lazy { createLeftDefault() }
    private val subtitleStyle by lazy { createMediumBoldCenter() }
    private val footerStyle by lazy { createSmallBoldCenterStyle() }
    private val buttonStyle by lazy { createBoldCenterStyle() }
    private val captionStyle by lazy { createWrappedCenterStyle() }
    private val titleStyle by lazy { createLargeLeftStyle() }
    private val labelStyle by lazy { createSmallLeftStyle() }

    // Builder functions
    fun buildSmallBoldCenter() = createSmallBoldCenterStyle()
    // Each build call returns a new TextStyle, unlike the expose functions, which return the
    // shared lazy instance.
    fun buildBoldCenter() = createBoldCenterStyle()
    fun buildSmallLeft() = createSmallLeftStyle()
    fun buildBoldCenterAlt() = createBoldCenterWithFont()
    fun buildLargeLeft() = createLargeLeftStyle()
    fun buildBoldLeft() = createLeftDefault()
    fun buildWrappedCenter() = createWrappedCenterStyle()
    fun buildMediumCenter() = createMediumBoldCenter()

    // Exposed text styles
    fun exposeButtonStyle() = buttonStyle
    // Each cached style is created on the first call of its expose function, not when the object
    // is loaded.
    fun exposeHeaderStyle() = headerStyle
    fun exposeLabelStyle() = labelStyle
    fun exposeTitleStyle() = titleStyle
    fun exposeCaptionStyle() = captionStyle
    fun exposeBodyStyle() = bodyStyle
    fun exposeSubtitleStyle() = subtitleStyle
    fun exposeFooterStyle() = footerStyle

    // Returns the same shared map instance on every call.
    fun exposeScreenTypes() = screenTypes
    fun exposeWidgetTypes() = widgetTypes
}
