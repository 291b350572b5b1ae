package com.calbeza.gen6.ui

/**
 * The commands of SVG path data. Upper case takes absolute coordinates, lower case relative ones;
 * "z" closes like "Z". A letter that is no command gives Unknown.
 */
internal enum class PathCommand {
    M, m, L, l, C, c, H, h, V, v, S, s, A, a, Z, Unknown;

    companion object {
        fun fromChar(char: Char): PathCommand =
            if (char == 'z') Z else entries.firstOrNull { it != Unknown && it.name[0] == char } ?: Unknown
    }
}
