package com.calbeza.lateralswitcher.soccerspecialevent

import com.calbeza.gen6.ui.Color2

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
            mainEventMarketColour = Color2(0x383838)
        ),
        competitionId + "-Default" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),

        "1s16t362" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x941414),
            eventCardBackgroundColour = Color2(0xFF0000),
            eventCardOutlineColour = Color2(0x000000),
            eventCardHighlightColour = Color2(0xFF0000)
        ),
        "1s16t230" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x841414),
            eventCardBackgroundColour = Color2(0xDF0000),
            eventCardOutlineColour = Color2(0xFFFFFF),
            eventCardHighlightColour = Color2(0xDF0000)
        ),
        "1s16t231" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x8B2931),
            eventCardBackgroundColour = Color2(0xED2939),
            eventCardOutlineColour = Color2(0xFAE042),
            eventCardHighlightColour = Color2(0x000000)
        ),
        "1s16t236" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x941414),
            eventCardBackgroundColour = Color2(0xFF0000),
            eventCardOutlineColour = Color2(0xFFFFFF),
            eventCardHighlightColour = Color2(0x002DFC)
        ),
        "1s16t245" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0xAF1D22),
            eventCardBackgroundColour = Color2(0xFFFFFF),
            eventCardOutlineColour = Color2(0x11457E),
            eventCardHighlightColour = Color2(0xD7141A)
        ),
        "1s16t228" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x9F132E),
            eventCardBackgroundColour = Color2(0xC60C30),
            eventCardOutlineColour = Color2(0xFFFFFF),
            eventCardHighlightColour = Color2(0xC60C30)
        ),
        "1s16t192" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x6A8793),
            eventCardBackgroundColour = Color2(0xFFFFFF),
            eventCardOutlineColour = Color2(0xDA0026),
            eventCardHighlightColour = Color2(0xFFFFFF)
        ),
        "1s16t222" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x14265F),
            eventCardBackgroundColour = Color2(0x002395),
            eventCardOutlineColour = Color2(0xFFFFFF),
            eventCardHighlightColour = Color2(0xED2939)
        ),
        "1s16t234" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x141414),
            eventCardBackgroundColour = Color2(0x000000),
            eventCardOutlineColour = Color2(0xDD0000),
            eventCardHighlightColour = Color2(0xFFCE00)
        ),
        "1s16t220" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x703033),
            eventCardBackgroundColour = Color2(0xB7383D),
            eventCardOutlineColour = Color2(0xFFFFFF),
            eventCardHighlightColour = Color2(0x4D6C50)
        ),
        "1s16t359" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x0775B8),
            eventCardBackgroundColour = Color2(0x009246),
            eventCardOutlineColour = Color2(0xFFFFFF),
            eventCardHighlightColour = Color2(0xCE2B37)
        ),
        "1s16t194" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0xC9831D),
            eventCardBackgroundColour = Color2(0xAE1C28),
            eventCardOutlineColour = Color2(0xFFFFFF),
            eventCardHighlightColour = Color2(0x21468B)
        ),
        "1s16t238" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x902431),
            eventCardBackgroundColour = Color2(0xFF0000),
            eventCardOutlineColour = Color2(0xFFFF00),
            eventCardHighlightColour = Color2(0x006600)
        ),
        "1s16t226" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0xC99D0A),
            eventCardBackgroundColour = Color2(0xCE1126),
            eventCardOutlineColour = Color2(0xFCD116),
            eventCardHighlightColour = Color2(0x002B7F)
        ),
        "1s16t357" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x144370),
            eventCardBackgroundColour = Color2(0x005EB8),
            eventCardOutlineColour = Color2(0xFFFFFF),
            eventCardHighlightColour = Color2(0x005EB8)
        ),
        "1s16t10046" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0xA82E37),
            eventCardBackgroundColour = Color2(0xEE1C25),
            eventCardOutlineColour = Color2(0x0B4EA2),
            eventCardHighlightColour = Color2(0xFFFFFF)
        ),
        "1s16t248" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x1A3B65),
            eventCardBackgroundColour = Color2(0xFFFFFF),
            eventCardOutlineColour = Color2(0x0B4EA2),
            eventCardHighlightColour = Color2(0xEE1C25)
        ),
        "1s16t250" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x141494),
            eventCardBackgroundColour = Color2(0xFFFFFF),
            eventCardOutlineColour = Color2(0x0000FF),
            eventCardHighlightColour = Color2(0xFF0000)
        ),
        "1s16t361" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x771A23),
            eventCardBackgroundColour = Color2(0xC60B1E),
            eventCardOutlineColour = Color2(0xFFC400),
            eventCardHighlightColour = Color2(0xC60B1E)
        ),
        "1s16t232" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x941414),
            eventCardBackgroundColour = Color2(0xFF0000),
            eventCardOutlineColour = Color2(0xFFFFFF),
            eventCardHighlightColour = Color2(0xFF0000)
        ),
        "1s16t233" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0xB4111B),
            eventCardBackgroundColour = Color2(0xE30A17),
            eventCardOutlineColour = Color2(0xFFFFFF),
            eventCardHighlightColour = Color2(0xE30A17)
        ),
        "1s16t365" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x941414),
            eventCardBackgroundColour = Color2(0xFFFFFF),
            eventCardOutlineColour = Color2(0xFF0000),
            eventCardHighlightColour = Color2(0xFFFFFF)
        ),
        "1s16t223" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x908282),
            eventCardBackgroundColour = Color2(0xFFFFFF).withAlpha(0.0f),
            eventCardOutlineColour = Color2(0xFFFFFF),
            eventCardHighlightColour = Color2(0xFF0000)
        ),
        "1s16t243" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x9F8C2C),
            eventCardBackgroundColour = Color2(0xFFFFFF).withAlpha(0.0f),
            eventCardOutlineColour = Color2(0x0265CD),
            eventCardHighlightColour = Color2(0xFFD500)
        ),
        "1s17t610" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x4E6A84),
            eventCardBackgroundColour = Color2(0x74ACDF),
            eventCardOutlineColour = Color2(0xFFFFFF),
            eventCardHighlightColour = Color2(0x74ACDF)
        ),
        "1s17t602" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0xC8B10A),
            eventCardBackgroundColour = Color2(0x009B3A),
            eventCardOutlineColour = Color2(0xFEDF00),
            eventCardHighlightColour = Color2(0x002DFC)
        ),
        "1s17t611" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x183265),
            eventCardBackgroundColour = Color2(0xB22234),
            eventCardOutlineColour = Color2(0xFFFFFF),
            eventCardHighlightColour = Color2(0x002DFC)
        ),
        "1s17t7213" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x144838),
            eventCardBackgroundColour = Color2(0x006847),
            eventCardOutlineColour = Color2(0xFFFFFF),
            eventCardHighlightColour = Color2(0xCE1126)
        ),
        "1s17t626" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x7F2A23),
            eventCardBackgroundColour = Color2(0x39A6),
            eventCardOutlineColour = Color2(0xFFFFFF),
            eventCardHighlightColour = Color2(0xD52B1E)
        ),
        "1s17t774" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x7C1E2A),
            eventCardBackgroundColour = Color2(0xFFCC00),
            eventCardOutlineColour = Color2(0x003893),
            eventCardHighlightColour = Color2(0xCF142B)
        ),
        "1s17t817" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x143D5E),
            eventCardBackgroundColour = Color2(0x5293),
            eventCardOutlineColour = Color2(0xFFFFFF),
            eventCardHighlightColour = Color2(0xCF142B)
        ),
        "1s17t613" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x7F2A23),
            eventCardBackgroundColour = Color2(0xD52B1E),
            eventCardOutlineColour = Color2(0xFFFFFF),
            eventCardHighlightColour = Color2(0x38A8),
        ),
        "1s17t627" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x467391),
            eventCardBackgroundColour = Color2(0xFFFFFF),
            eventCardOutlineColour = Color2(0xFCD116),
            eventCardHighlightColour = Color2(0x0238A8)
        ),
        "1s17t776" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0xC7A71A),
            eventCardBackgroundColour = Color2(0xFCD116),
            eventCardOutlineColour = Color2(0x3893),
            eventCardHighlightColour = Color2(0xCE1126)
        ),
        "1s17t608" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0xC9AF0A),
            eventCardBackgroundColour = Color2(0xFFDC00),
            eventCardOutlineColour = Color2(0x5CBD),
            eventCardHighlightColour = Color2(0xEF0028)
        ),
        "1s17t777" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0xECC8C8),
            eventCardBackgroundColour = Color2(0xD91023),
            eventCardOutlineColour = Color2(0xFFFFFF),
            eventCardHighlightColour = Color2(0xD91023)
        ),
        "1s17t7401" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x145039),
            eventCardBackgroundColour = Color2(0x7749),
            eventCardOutlineColour = Color2(0xFFB81C),
            eventCardHighlightColour = Color2(0x2D2926)
        ),
        "1s17t7376" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x14512E),
            eventCardBackgroundColour = Color2(0xDA291C),
            eventCardOutlineColour = Color2(0xF4E400),
            eventCardHighlightColour = Color2(0x7A33)
        ),
        "1s17t628" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x941414),
            eventCardBackgroundColour = Color2(0xFF0000),
            eventCardOutlineColour = Color2(0xFFFFFF),
            eventCardHighlightColour = Color2(0xFF0000)
        ),
        "1s17t7402" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x812922),
            eventCardBackgroundColour = Color2(0x1489),
            eventCardOutlineColour = Color2(0xFFFFFF),
            eventCardHighlightColour = Color2(0xDA291C)
        ),
        "1s18t400" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t191" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t2" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t396" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t374" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t138" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t134" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t259" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t277" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t402" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t135" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t5352" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t69" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t280" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t297" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t10207" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t363" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t392" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t4" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t6" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t312" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t308" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t295" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t11319" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t372" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t164" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t341" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t829" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t261" to SpecialEventTeamColour(
            mainEventMarketColour = Color2(0x383838),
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
