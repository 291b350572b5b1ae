/*
 * Configuration model holding domains for kit SVGs, a classification-to-kit-group lookup, team
 * logo path maps keyed by team id, and per-classification allow and disable flags.
 */
package com.calbeza.teamkitslib

import com.calbeza.gen6.data.DataModel

@DataModel
data class TeamKitsConfig(
    var soccerKitsDomain: String?,
    var fallbackDomain: String?,
    var kitGroupLookup: Map<String, String>?,
    var americanFootballLogos: Map<String, String>?,
    var basketballLogos: Map<String, String>?,
    var baseballLogos: Map<String, String>?,
    var iceHockeyLogos: Map<String, String>?,
    var soccerLogos: Map<String, String>?,
    var allowedLogoClassifications: Map<String, Boolean>?,
    var disabledClassifications: Map<String, Boolean>?
)
