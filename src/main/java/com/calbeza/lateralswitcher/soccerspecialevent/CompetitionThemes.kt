package com.calbeza.lateralswitcher.soccerspecialevent

import com.calbeza.gen6.ui.ColorSpec

/**
 * Single shared instance for the whole process. Kotlin builds it, and so the themes map below,
 * once on first access, so every caller sees the same entries.
 */
object CompetitionThemes {

    /**
     * Feeds both a map key and the competitionId field of the entries that pass it. Changing it
     * renames the default key ("UEFA-CL" plus "-Default" gives "UEFA-CL-Default") and changes
     * competitionId on every such entry, so lookups by the old key will then miss.
     */
    private val competitionId = "UEFA-CL"

    /**
     * mapOf gives a read-only Map that keeps insertion order. A repeated key silently replaces the
     * earlier pair with no error, so check that an id is not already listed before adding a team.
     */
    private val themes = mapOf(

        "" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838)
        ),
        competitionId + "-Default" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),

        "1s16t362" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x941414),
            eventCardBackgroundColour = ColorSpec(0xFF0000),
            eventCardOutlineColour = ColorSpec(0x000000),
            eventCardHighlightColour = ColorSpec(0xFF0000)
        ),
        "1s16t230" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x841414),
            eventCardBackgroundColour = ColorSpec(0xDF0000),
            eventCardOutlineColour = ColorSpec(0xFFFFFF),
            eventCardHighlightColour = ColorSpec(0xDF0000)
        ),
        "1s16t231" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x8B2931),
            eventCardBackgroundColour = ColorSpec(0xED2939),
            eventCardOutlineColour = ColorSpec(0xFAE042),
            eventCardHighlightColour = ColorSpec(0x000000)
        ),
        "1s16t236" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x941414),
            eventCardBackgroundColour = ColorSpec(0xFF0000),
            eventCardOutlineColour = ColorSpec(0xFFFFFF),
            eventCardHighlightColour = ColorSpec(0x002DFC)
        ),
        "1s16t245" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0xAF1D22),
            eventCardBackgroundColour = ColorSpec(0xFFFFFF),
            eventCardOutlineColour = ColorSpec(0x11457E),
            eventCardHighlightColour = ColorSpec(0xD7141A)
        ),
        "1s16t228" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x9F132E),
            eventCardBackgroundColour = ColorSpec(0xC60C30),
            eventCardOutlineColour = ColorSpec(0xFFFFFF),
            eventCardHighlightColour = ColorSpec(0xC60C30)
        ),
        "1s16t192" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x6A8793),
            eventCardBackgroundColour = ColorSpec(0xFFFFFF),
            eventCardOutlineColour = ColorSpec(0xDA0026),
            eventCardHighlightColour = ColorSpec(0xFFFFFF)
        ),
        "1s16t222" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x14265F),
            eventCardBackgroundColour = ColorSpec(0x002395),
            eventCardOutlineColour = ColorSpec(0xFFFFFF),
            eventCardHighlightColour = ColorSpec(0xED2939)
        ),
        "1s16t234" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x141414),
            eventCardBackgroundColour = ColorSpec(0x000000),
            eventCardOutlineColour = ColorSpec(0xDD0000),
            eventCardHighlightColour = ColorSpec(0xFFCE00)
        ),
        "1s16t220" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x703033),
            eventCardBackgroundColour = ColorSpec(0xB7383D),
            eventCardOutlineColour = ColorSpec(0xFFFFFF),
            eventCardHighlightColour = ColorSpec(0x4D6C50)
        ),
        "1s16t359" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x0775B8),
            eventCardBackgroundColour = ColorSpec(0x009246),
            eventCardOutlineColour = ColorSpec(0xFFFFFF),
            eventCardHighlightColour = ColorSpec(0xCE2B37)
        ),
        "1s16t194" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0xC9831D),
            eventCardBackgroundColour = ColorSpec(0xAE1C28),
            eventCardOutlineColour = ColorSpec(0xFFFFFF),
            eventCardHighlightColour = ColorSpec(0x21468B)
        ),
        "1s16t238" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x902431),
            eventCardBackgroundColour = ColorSpec(0xFF0000),
            eventCardOutlineColour = ColorSpec(0xFFFF00),
            eventCardHighlightColour = ColorSpec(0x006600)
        ),
        "1s16t226" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0xC99D0A),
            eventCardBackgroundColour = ColorSpec(0xCE1126),
            eventCardOutlineColour = ColorSpec(0xFCD116),
            eventCardHighlightColour = ColorSpec(0x002B7F)
        ),
        "1s16t357" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x144370),
            eventCardBackgroundColour = ColorSpec(0x005EB8),
            eventCardOutlineColour = ColorSpec(0xFFFFFF),
            eventCardHighlightColour = ColorSpec(0x005EB8)
        ),
        "1s16t10046" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0xA82E37),
            eventCardBackgroundColour = ColorSpec(0xEE1C25),
            eventCardOutlineColour = ColorSpec(0x0B4EA2),
            eventCardHighlightColour = ColorSpec(0xFFFFFF)
        ),
        "1s16t248" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x1A3B65),
            eventCardBackgroundColour = ColorSpec(0xFFFFFF),
            eventCardOutlineColour = ColorSpec(0x0B4EA2),
            eventCardHighlightColour = ColorSpec(0xEE1C25)
        ),
        "1s16t250" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x141494),
            eventCardBackgroundColour = ColorSpec(0xFFFFFF),
            eventCardOutlineColour = ColorSpec(0x0000FF),
            eventCardHighlightColour = ColorSpec(0xFF0000)
        ),
        "1s16t361" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x771A23),
            eventCardBackgroundColour = ColorSpec(0xC60B1E),
            eventCardOutlineColour = ColorSpec(0xFFC400),
            eventCardHighlightColour = ColorSpec(0xC60B1E)
        ),
        "1s16t232" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x941414),
            eventCardBackgroundColour = ColorSpec(0xFF0000),
            eventCardOutlineColour = ColorSpec(0xFFFFFF),
            eventCardHighlightColour = ColorSpec(0xFF0000)
        ),
        "1s16t233" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0xB4111B),
            eventCardBackgroundColour = ColorSpec(0xE30A17),
            eventCardOutlineColour = ColorSpec(0xFFFFFF),
            eventCardHighlightColour = ColorSpec(0xE30A17)
        ),
        "1s16t365" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x941414),
            eventCardBackgroundColour = ColorSpec(0xFFFFFF),
            eventCardOutlineColour = ColorSpec(0xFF0000),
            eventCardHighlightColour = ColorSpec(0xFFFFFF)
        ),
        "1s16t223" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x908282),
            eventCardBackgroundColour = ColorSpec(0xFFFFFF).withAlpha(0.0f),
            eventCardOutlineColour = ColorSpec(0xFFFFFF),
            eventCardHighlightColour = ColorSpec(0xFF0000)
        ),
        "1s16t243" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x9F8C2C),
            eventCardBackgroundColour = ColorSpec(0xFFFFFF).withAlpha(0.0f),
            eventCardOutlineColour = ColorSpec(0x0265CD),
            eventCardHighlightColour = ColorSpec(0xFFD500)
        ),
        "1s17t610" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x4E6A84),
            eventCardBackgroundColour = ColorSpec(0x74ACDF),
            eventCardOutlineColour = ColorSpec(0xFFFFFF),
            eventCardHighlightColour = ColorSpec(0x74ACDF)
        ),
        "1s17t602" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0xC8B10A),
            eventCardBackgroundColour = ColorSpec(0x009B3A),
            eventCardOutlineColour = ColorSpec(0xFEDF00),
            eventCardHighlightColour = ColorSpec(0x002DFC)
        ),
        "1s17t611" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x183265),
            eventCardBackgroundColour = ColorSpec(0xB22234),
            eventCardOutlineColour = ColorSpec(0xFFFFFF),
            eventCardHighlightColour = ColorSpec(0x002DFC)
        ),
        "1s17t7213" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x144838),
            eventCardBackgroundColour = ColorSpec(0x006847),
            eventCardOutlineColour = ColorSpec(0xFFFFFF),
            eventCardHighlightColour = ColorSpec(0xCE1126)
        ),
        "1s17t626" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x7F2A23),
            eventCardBackgroundColour = ColorSpec(0x39A6),
            eventCardOutlineColour = ColorSpec(0xFFFFFF),
            eventCardHighlightColour = ColorSpec(0xD52B1E)
        ),
        "1s17t774" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x7C1E2A),
            eventCardBackgroundColour = ColorSpec(0xFFCC00),
            eventCardOutlineColour = ColorSpec(0x003893),
            eventCardHighlightColour = ColorSpec(0xCF142B)
        ),
        "1s17t817" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x143D5E),
            eventCardBackgroundColour = ColorSpec(0x5293),
            eventCardOutlineColour = ColorSpec(0xFFFFFF),
            eventCardHighlightColour = ColorSpec(0xCF142B)
        ),
        "1s17t613" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x7F2A23),
            eventCardBackgroundColour = ColorSpec(0xD52B1E),
            eventCardOutlineColour = ColorSpec(0xFFFFFF),
            eventCardHighlightColour = ColorSpec(0x38A8),
        ),
        "1s17t627" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x467391),
            eventCardBackgroundColour = ColorSpec(0xFFFFFF),
            eventCardOutlineColour = ColorSpec(0xFCD116),
            eventCardHighlightColour = ColorSpec(0x0238A8)
        ),
        "1s17t776" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0xC7A71A),
            eventCardBackgroundColour = ColorSpec(0xFCD116),
            eventCardOutlineColour = ColorSpec(0x3893),
            eventCardHighlightColour = ColorSpec(0xCE1126)
        ),
        "1s17t608" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0xC9AF0A),
            eventCardBackgroundColour = ColorSpec(0xFFDC00),
            eventCardOutlineColour = ColorSpec(0x5CBD),
            eventCardHighlightColour = ColorSpec(0xEF0028)
        ),
        "1s17t777" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0xECC8C8),
            eventCardBackgroundColour = ColorSpec(0xD91023),
            eventCardOutlineColour = ColorSpec(0xFFFFFF),
            eventCardHighlightColour = ColorSpec(0xD91023)
        ),
        "1s17t7401" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x145039),
            eventCardBackgroundColour = ColorSpec(0x7749),
            eventCardOutlineColour = ColorSpec(0xFFB81C),
            eventCardHighlightColour = ColorSpec(0x2D2926)
        ),
        "1s17t7376" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x14512E),
            eventCardBackgroundColour = ColorSpec(0xDA291C),
            eventCardOutlineColour = ColorSpec(0xF4E400),
            eventCardHighlightColour = ColorSpec(0x7A33)
        ),
        "1s17t628" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x941414),
            eventCardBackgroundColour = ColorSpec(0xFF0000),
            eventCardOutlineColour = ColorSpec(0xFFFFFF),
            eventCardHighlightColour = ColorSpec(0xFF0000)
        ),
        "1s17t7402" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x812922),
            eventCardBackgroundColour = ColorSpec(0x1489),
            eventCardOutlineColour = ColorSpec(0xFFFFFF),
            eventCardHighlightColour = ColorSpec(0xDA291C)
        ),
        "1s18t400" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t191" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t2" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t396" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t374" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t138" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t134" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t259" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t277" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t402" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t135" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t5352" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t69" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t280" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t297" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t10207" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t363" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t392" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t4" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t6" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t312" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t308" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t295" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t11319" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t372" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t164" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t341" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t829" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        ),
        "1s18t261" to SpecialEventTeamColour(
            mainEventMarketColour = ColorSpec(0x383838),
            competitionId = competitionId,
        )
    )

    /**
     * Returns the same map instance on every call, not a copy, and its type exposes no mutators.
     * Keys are matched as exact whole strings, with no prefix matching: "1s18t2" does not match
     * "1s18t261". An unlisted id gives null, so callers need their own fallback.
     */
    fun getThemes(): Map<String, SpecialEventTeamColour> {
        return themes
    }
}
