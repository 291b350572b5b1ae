/*
 * Shared text styles built from the default regular or bold font, a theme colour and an alignment.
 * Some styles also set line spacing to 3. The names do not always match the settings. For example,
 * bodyNatural is bold and centred, and bodyLarge differs from bodyText only in colour.
 */
package app.dispatch

import app.theme.ThemePresets
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.TextStyle

/**
 * This style and headingBoldAlt are identical except for colour.
 */
val headingBold = TextStyle(
    font = FontCache.DefaultBold(15f),
    color = ThemePresets.PresetWine1,
    alignment = Gravity.center
)
val bodyText = TextStyle(
    font = FontCache.Default(16f),
    color = ThemePresets.PresetCarbon0,
    alignment = Gravity.natural
)
val subtitleLeft = TextStyle(
    font = FontCache.Default(14f),
    color = ThemePresets.PresetCarbon0,
    alignment = Gravity.left
)
/**
 * This is the left-aligned 13-point style. smallCentered is its centred counterpart.
 */
val captionLeft = TextStyle(
    font = FontCache.Default(13f),
    color = ThemePresets.PresetCarbon0,
    alignment = Gravity.left,
    lineSpacing = 3f
)
val captionBoldPlain = TextStyle(
    font = FontCache.DefaultBold(13f),
    color = ThemePresets.PresetCarbon0,
    alignment = Gravity.center
)
/**
 * This is the only style here that sets a line break mode, so it wraps by word.
 */
val smallWrapped = TextStyle(
    font = FontCache.Default(12f),
    color = ThemePresets.PresetCarbon0,
    alignment = Gravity.center,
    lineBreakMode = LineBreakMode.byWordWrapping,
    lineSpacing = 3f
)
val smallBody = TextStyle(
    font = FontCache.Default(12f),
    color = ThemePresets.PresetWine1,
    alignment = Gravity.center
)
val bodyLarge = TextStyle(
    font = FontCache.Default(16f),
    color = ThemePresets.PresetDeepNavy50,
    alignment = Gravity.natural
)
val headingBoldAlt = TextStyle(
    font = FontCache.DefaultBold(15f),
    color = ThemePresets.PresetOrchid0,
    alignment = Gravity.center
)
/**
 * This is the only right-aligned style.
 */
val captionBoldRight = TextStyle(
    font = FontCache.DefaultBold(13f),
    color = ThemePresets.PresetSlate5,
    alignment = Gravity.right,
    lineSpacing = 3f
)
/**
 * This is bold and centred despite its name. It matches captionBoldRight except for alignment.
 */
val bodyNatural = TextStyle(
    font = FontCache.DefaultBold(13f),
    color = ThemePresets.PresetSlate5,
    alignment = Gravity.center,
    lineSpacing = 3f
)
val smallCentered = TextStyle(
    font = FontCache.Default(13f),
    color = ThemePresets.PresetCarbon0,
    alignment = Gravity.center,
    lineSpacing = 3f
)
/**
 * This matches smallWrapped in size, spacing and alignment, but uses a different colour and no
 * word wrapping.
 */
val smallCenteredAlt = TextStyle(
    font = FontCache.Default(12f),
    color = ThemePresets.PresetInk2,
    alignment = Gravity.center,
    lineSpacing = 3f
)
val subtitleCentered = TextStyle(
    font = FontCache.Default(14f),
    color = ThemePresets.PresetCarbon0,
    alignment = Gravity.center
)
