package com.calbeza.lateralswitcher.soccerspecialevent

import com.calbeza.gen6.ui.ColorSpec

/**
 * Only primaryColour is required; the three flag colours default to null.
 */
private data class SpecialEventTeamColour(
    val primaryColour: ColorSpec,
    var flagColour1: ColorSpec? = null,
    var flagColour2: ColorSpec? = null,
    var flagColour3: ColorSpec? = null,
    var teamBgImage: String? = ""
) {}
