package com.calbeza.cardstack

/** Racing selections: chosen classifications plus the AUS and ROW flags. */
data class RacingSelections(val classifications: List<String>, val ausSelected: Boolean, val rowSelected: Boolean)
