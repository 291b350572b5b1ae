package com.calbeza.lateralswitcher.soccerspecialevent

import com.calbeza.gen6.ui.Color2

/**
 * Only primaryColour is required; the three flag colours default to null. competitionId names the
 * competition of a team listed for one (UEFA-CL).
 */
data class SpecialEventTeamColour(
    val primaryColour: Color2,
    var flagColour1: Color2? = null,
    var flagColour2: Color2? = null,
    var flagColour3: Color2? = null,
    var teamBgImage: String? = "",
    val competitionId: String? = null
) {}
