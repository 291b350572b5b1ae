/*
 * Turns a stem's team-colours attribute, a comma-separated pair of hex values, into two Color2
 * values that fall back to theme presets. It also splits short score strings at the dash into two
 * sides, dropping any parenthesised middle part.
 */
package com.calbeza.lateralswitcher

import app.theme.ThemePresets
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2

// Reads a stem's two colour values and splits short score strings.

object ScoreStemHelper {

    fun colorsForStem(stem: TopicStem?): Array<Color2> = buildStemColors(stem)

    fun splitShortScore(shortScore: String): Array<String> = splitScore(shortScore)

    private fun buildStemColors(stem: TopicStem?): Array<Color2> {
        // A new array is built on each call, so overwriting its entries never changes what later
        // calls return.
        val defaults = arrayOf(ThemePresets.PresetWine1, ThemePresets.PresetWhite60Alt)
        val rawValue = stem?.stemData?.getString(ComponentRegistry.teamColors())
        // A value without a comma keeps both defaults.
        if (rawValue != null && rawValue.contains(",")) {
            val colorValues = stem?.stemData?.getString(ComponentRegistry.teamColors())?.split(",") ?: emptyList()
            if (colorValues.size > 1) {
                val first = colorValues.getOrElse(0) { "" }
                if (first.contains("#")) {
                    // drop(1) strips the leading character, so "#FF0000" parses as 0xFF0000
                    // (16711680); unparsable hex yields 0, not the default.
                    val color = first.drop(1).toIntOrNull(16) ?: 0
                    defaults[0] = Color2(color)
                }
                val second = colorValues.getOrElse(1) { "" }
                if (second.contains("#")) {
                    val color = second.drop(1).toIntOrNull(16) ?: 0
                    defaults[1] = Color2(color)
                }
            }
        }
        return defaults
    }

    private fun splitScore(shortScore: String): Array<String> {
        // With "(" present the text before "(" and after ")" is kept, so "3(1-0)2" gives ["3",
        // "2"]; such a string without "-" throws IndexOutOfBoundsException.
        return if (shortScore.contains("(")) {
            val sides = shortScore.split("-")
            val left = sides[0].split("(")
            val right = sides[1].split(")")
            arrayOf(left[0], right[1])
        } else {
            val split = shortScore.split("-")
            // "2-1" gives ["2", "1"], a string with two dashes gives three elements, and no dash
            // gives two empty strings.
            if (split.size > 1) split.toTypedArray() else arrayOf("", "")
        }
    }

    private const val firstColumnOffset = 11f
    private const val secondColumnOffset = 27f
    private const val thirdColumnOffset = 44f
    private const val fourthColumnOffset = 61f
    private const val columnWidth = 40f
}
