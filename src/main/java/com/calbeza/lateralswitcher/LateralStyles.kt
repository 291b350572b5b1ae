package com.calbeza.lateralswitcher

import app.theme.ThemePresets
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2

private const val smallHeight = 27f
private const val mediumHeight = 44f
private const val largeHeight = 61f
private const val tallHeight = 40f
private const val gapHeight = 7f


/**
 * Falls back to presetWine1 and presetWhite60Alt when there is no stem, no data or no colors
 * field.
 */
private fun parseStemColors(stem: TopicStem?): Array<Color2> {
    val colors = arrayOf(ThemePresets.PresetWine1, ThemePresets.PresetWhite60Alt)

    stem ?: return colors
    val data = stem.stemData ?: return colors
    val parseColors =
        data.getString(ComponentRegistry.colors) ?: return colors

    // Expects "#rrggbb,#rrggbb". For example, "#ff0000,#00ff00" gives 0xff0000 and 0x00ff00.
    // Fields after the second are ignored.
    if (parseColors.contains(",")) {
        val dataFields = parseColors.split(",")
        if (dataFields.size > 1) {
            dataFields[0].trim().let {
                if (it.contains("#")) {
                    // Drops the first character. Text that is not a hex int keeps
                    // its default, and so does a field without "#".
                    it.substring(1).toIntOrNull(16)?.let { c -> colors[0] = Color2(c) }
                }
            }
            dataFields[1].trim().let {
                if (it.contains("#")) {
                    it.substring(1).toIntOrNull(16)?.let { c -> colors[1] = Color2(c) }
                }
            }
        }
    }
    return colors
}

/**
 * Splits a score string on "-", falling back to two empty parts.
 */
private fun splitScore(shortScore: String): Array<String> {
    val scores = shortScore.split("-")
    // Always at least two parts, so indexes 0 and 1 can be read without a size check.
    return if (scores.size > 1) scores.toTypedArray() else arrayOf("", "")
}
