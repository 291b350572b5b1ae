package com.calbeza.lateralswitcher

import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2
import app.theme.ThemePresets

/**
 * Reads the two comma-separated "#hex" team colours from the stem, falling back to the theme colours.
 */
fun parseScoreIcons(stem: TopicStem?): Array<Color2> = buildScoreIcons(stem)

/**
 * Splits a short score string into a 2x2 array.
 * - [0][0] = primary (main) score
 * - [0][1] = secondary (in-parentheses) score
 * - [1][0] = team two primary score
 * - [1][1] = team two secondary score
 */
fun parseScorePairs(shortScore: String): Array<Array<String>> = splitShortScore(shortScore)

private const val ROW_HEIGHT = 11f
private const val POPUP_EXTRA_WIDTH = 40f
private const val POPUP_OFFSET_X = 6f

private fun buildScoreIcons(stem: TopicStem?): Array<Color2> {
    val colors = arrayOf<Color2>(
        ThemePresets.PresetWine1,
        ThemePresets.PresetWhite60Alt
    )
    // The stem colours are read only when the string holds a comma; otherwise both theme colours
    // are returned unchanged.
    stem?.stemData?.getString(ComponentRegistry.teamColours)?.takeIf { it.contains(",") }?.let { encoded ->
        val segments = encoded.split(",")
        if (segments.size > 1) {
            var topSegment = segments[0]
            if (topSegment.contains("#")) {
                // The first character is dropped before parsing, so "#1A2B3C" parses as 0x1A2B3C.
                // A segment that does not parse sets the colour to 0 rather than keeping the theme
                // colour.
                val top = topSegment.substring(1).toIntOrNull(16)
                colors[0] = Color2(top ?: 0)
            }
            topSegment = segments[1]
            if (topSegment.contains("#")) {
                val bottom = topSegment.substring(1).toIntOrNull(16)
                colors[1] = Color2(bottom ?: 0)
            }
        }
    }
    return colors
}

/**
 * Splits a short score string into a 2x2 array.
 * - [0][0] = primary (main) score
 * - [0][1] = secondary (in-parentheses) score
 * - [1][0] = team two primary score
 * - [1][1] = team two secondary score
 */
private fun splitShortScore(shortScore: String): Array<Array<String>> {
    val fallback = arrayOf(arrayOf("", ""), arrayOf("", ""))
    // Example: "2(1)-3(0)" gives [["2","1"],["3","0"]]. "2-3" (no parentheses) or a string with
    // extra dashes returns the empty fallback.
    val teamParts = shortScore.split("-")
    if (teamParts.size != 2) {
        return fallback
    }

    val first = teamParts[0].removeSuffix(")").split("(")
    val second = teamParts[1].removeSuffix(")").split("(")
    if (first.size != 2 || second.size != 2) {
        return fallback
    }

    val results = arrayOf(
        arrayOf(first[0], first[1]),
        arrayOf(second[0], second[1]),
    )
    return if (results.size > 1) results else fallback
}
