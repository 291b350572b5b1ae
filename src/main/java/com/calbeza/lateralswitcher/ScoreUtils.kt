/*
 * Provides two stem-based helpers: a pair of colours, with defaults that can be overridden by hex
 * entries in the stem's colour list, and a split of a short score string into its two outer
 * values. Both are exposed through the public wrappers on ScoreUtils.
 */
package com.calbeza.lateralswitcher

import app.theme.ThemePresets
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2

private const val SPACING_SMALL: Float = 11f

private const val SPACING_MEDIUM: Float = 27f

private const val SPACING_LARGE: Float = 44f

private const val SPACING_XLARGE: Float = 61f

private const val SPACING_XXLARGE: Float = 40f

object ScoreUtils
{
    fun iconsFor(stem: TopicStem?): Array<Color2> = buildIcons(stem)
    fun splitShortScore(shortScore: String): Array<String> = parseShortScore(shortScore)


    /** Two colours, overridden by "#rrggbb" entries of the stem's comma separated colour list. */
    private fun buildIcons(stem: TopicStem?): Array<Color2>
    {
        // Defaults are kept for any slot whose entry lacks "#", and for all slots when the colour
        // string has no comma.
        val icons = arrayOf(ThemePresets.PresetWine1, ThemePresets.PresetWhite60Alt)
        val colourStr = stem?.stemData?.getString(ComponentRegistry.colourKey)
        if (colourStr != null)
        {
            val colour = stem?.stemData?.getString(ComponentRegistry.colourKey)
            if (colour?.contains(",") ?: false)
            {
                val iconsArray = stem?.stemData?.getString(ComponentRegistry.colourKey)?.split(",")
                if ((iconsArray?.size ?: 0) > 1)
                {
                    val first = iconsArray?.get(0) ?: ""
                    if (first.contains("#"))
                    {
                        // The first character is dropped and the rest is read as base-16.
                        // "#FF0000" gives 0xFF0000, and text that is not hex gives 0.
                        val intCode = first.drop(1).toIntOrNull(16) ?: 0
                        icons[0] = Color2(intCode)
                    }
                    val second = iconsArray?.get(1) ?: ""
                    if (second.contains("#"))
                    {
                        val intCode = second.drop(1).toIntOrNull(16) ?: 0
                        icons[1] = Color2(intCode)
                    }
                }
            }
        }
        return icons

    }

    /** Splits a score such as "a-b" or "a(x-y)b" into its two outer parts. */
    private fun parseShortScore(shortScore: String): Array<String>
    {
        if (shortScore.contains("("))
        {
            // "3(5-4)2" splits into "3(5" and "4)2". The part before "(" and the part after ")"
            // then give ["3", "2"].
            val spaceIndex = shortScore.split("-")
            val score1 = spaceIndex[0].split("(")
            val score2 = spaceIndex[1].split(")")
            return arrayOf(score1[0], score2[1])
        }
        else
        {
            val spaceIndex = shortScore.split("-")
            // "2-1" gives ["2", "1"], and a string without "-" gives two empty strings.
            return if (spaceIndex.size > 1) spaceIndex.toTypedArray() else arrayOf("", "")
        }
    }
}
