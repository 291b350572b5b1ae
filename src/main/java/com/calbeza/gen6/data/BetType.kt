package com.calbeza.gen6.data

/**
 * Bet types, with their codes.
 */
enum class BetType(val code: Int) {
    /**
     * The code is an explicit value, independent of entry position.
     */
    Weg(14)
}
