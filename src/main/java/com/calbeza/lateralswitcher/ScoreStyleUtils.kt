package com.calbeza.lateralswitcher

import app.theme.ThemePresets

import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2

/**
 * Helpers for parsing team colours and score strings.
 */
object ScoreStyleUtils {

    private const val SMALL_SIZE = 11f
    private const val LARGE_SIZE = 40f
    private const val PADDING = 6f

    /**
     * Parses the team colors from the stem's data attributes.
     */

    fun getStemColors(stem: TopicStem?): Array<Color2> {
        val colors = arrayOf(
            ThemePresets.PresetWine1,
            ThemePresets.PresetWhite60Alt
        )

        // A missing stem, missing data or a colour string without a comma leaves the default pair.
        if (stem == null) return colors
        val attrs = stem.stemData ?: return colors

        val colorString = attrs.getString(ComponentRegistry.teamColours)

        // Expects a value like "#FF0000,#FFFFFF". An entry without "#" keeps its default, and
        // unparsable hex becomes 0.
        if (colorString != null && colorString.contains(",")) {
            val parts = colorString.split(",")
            if (parts.size > 1) {
                if (parts[0].startsWith("#")) {
                    val hex = parts[0].substring(1)
                    colors[0] = Color2(hex.toIntOrNull(16) ?: 0)
                }
                if (parts[1].startsWith("#")) {
                    val hex = parts[1].substring(1)
                    colors[1] = Color2(hex.toIntOrNull(16) ?: 0)
                }
            }
        }
        return colors
    }

    /**
     * Splits the short score string into main score and sub-score components.
     */

    fun splitScore(s: String): Array<Array<String>> {
        // Fallback when the score cannot be split
        val sorted = arrayOf(
            arrayOf("", ""),
            arrayOf("", "")
        )

        // "2(1) - 0(0)" gives [["2","1)"],["0","0)"]], keeping the closing brackets. Any other
        // shape, including more than one '-' or '(' per side, returns the empty pairs.
        var split: Array<Array<String>> = arrayOf()

        if (s.split("-").size == 2) {
            val a = s.split("-")[0].trim().split("(")
            val b = s.split("-")[1].trim().split("(")
            if (a.size == 2 && b.size == 2) {
                split = arrayOf(arrayOf(a[0], a[1]), arrayOf(b[0], b[1]))
            }
        }

        // Check if the split array contains valid data
        if (split.size > 1) {
            return split
        }

        return sorted
    }
}
