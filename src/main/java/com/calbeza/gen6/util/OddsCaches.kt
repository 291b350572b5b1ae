package com.calbeza.gen6.util

// Caches for the odds conversions in FractionalOdds.

/** Formatted decimal odds, keyed by the fractional odds string followed by the number of decimal places. */
val fractionalCache = mutableMapOf<String, String>()

/** Fractional odds strings, keyed by decimal odds. */
val decimalCache = mutableMapOf<Double, String>()

/** American odds strings, keyed by fractional odds. */
val americanCache = mutableMapOf<String, String>()
