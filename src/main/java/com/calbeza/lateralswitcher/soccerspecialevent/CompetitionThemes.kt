/*
 * Holds a fixed table that maps string keys to SpecialEventTeamColour values and hands the whole
 * table out through getThemes. The table is built once, when the object is first used, and nothing
 * here changes it afterwards. Entries come in three shapes. The empty key and the default key set
 * a primary colour only; the default key also sets competitionId. Keys starting "1s16t" or "1s17t"
 * set a primary colour plus three flag colours and no competitionId. Keys starting "1s18t" all
 * share the default's primary colour and carry competitionId, with no flag colours.
 */
package com.calbeza.lateralswitcher.soccerspecialevent

import com.calbeza.gen6.ui.Color2

/**
 * Kotlin object, so a single instance holds the map for the whole process. Its initializers run
 * once, on first access to the object, which means building the map is paid for once and not on
 * every call to getThemes.
 */
object CompetitionThemes {

    /**
     * Used in two places that must agree: it forms the default key and it fills the competitionId
     * field of the default and "1s18t" entries. For example, "UEFA-CL" + "-Default" gives the key
     * "UEFA-CL-Default". Editing this one value renames that key and changes the competitionId
     * carried by every entry that sets it, so the key and those fields stay in step. Entries that
     * leave competitionId out get whatever the SpecialEventTeamColour constructor supplies when
     * that argument is omitted.
     */
    private val competitionId = "UEFA-CL"

    /**
     * Built with mapOf from key-to-value pairs, so iteration follows the order written here. If a
     * key is listed twice, the later pair silently replaces the earlier one, so new keys must be
     * checked against existing ones. Keys match only as exact strings: "1s18t2" and "1s18t261" are
     * separate entries, and no prefix matching is done. Two entries, "1s16t223" and "1s16t243",
     * build flagColour1 as Color2(0xFFFFFF).withAlpha(0.0f) instead of a plain Color2 value. Every
     * "1s18t" entry repeats the default entry's arguments exactly, differing only in its key.
     */
    private val themes = mapOf(

        "" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838)
        ),
        competitionId + "-Default" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),

        "1s16t362" to SpecialEventTeamColour(
            primaryColour = Color2(0x941414),
            flagColour1 = Color2(0xFF0000),
            flagColour2 = Color2(0x000000),
            flagColour3 = Color2(0xFF0000)
        ),
        "1s16t230" to SpecialEventTeamColour(
            primaryColour = Color2(0x841414),
            flagColour1 = Color2(0xDF0000),
            flagColour2 = Color2(0xFFFFFF),
            flagColour3 = Color2(0xDF0000)
        ),
        "1s16t231" to SpecialEventTeamColour(
            primaryColour = Color2(0x8B2931),
            flagColour1 = Color2(0xED2939),
            flagColour2 = Color2(0xFAE042),
            flagColour3 = Color2(0x000000)
        ),
        "1s16t236" to SpecialEventTeamColour(
            primaryColour = Color2(0x941414),
            flagColour1 = Color2(0xFF0000),
            flagColour2 = Color2(0xFFFFFF),
            flagColour3 = Color2(0x002DFC)
        ),
        "1s16t245" to SpecialEventTeamColour(
            primaryColour = Color2(0xAF1D22),
            flagColour1 = Color2(0xFFFFFF),
            flagColour2 = Color2(0x11457E),
            flagColour3 = Color2(0xD7141A)
        ),
        "1s16t228" to SpecialEventTeamColour(
            primaryColour = Color2(0x9F132E),
            flagColour1 = Color2(0xC60C30),
            flagColour2 = Color2(0xFFFFFF),
            flagColour3 = Color2(0xC60C30)
        ),
        "1s16t192" to SpecialEventTeamColour(
            primaryColour = Color2(0x6A8793),
            flagColour1 = Color2(0xFFFFFF),
            flagColour2 = Color2(0xDA0026),
            flagColour3 = Color2(0xFFFFFF)
        ),
        "1s16t222" to SpecialEventTeamColour(
            primaryColour = Color2(0x14265F),
            flagColour1 = Color2(0x002395),
            flagColour2 = Color2(0xFFFFFF),
            flagColour3 = Color2(0xED2939)
        ),
        "1s16t234" to SpecialEventTeamColour(
            primaryColour = Color2(0x141414),
            flagColour1 = Color2(0x000000),
            flagColour2 = Color2(0xDD0000),
            flagColour3 = Color2(0xFFCE00)
        ),
        "1s16t220" to SpecialEventTeamColour(
            primaryColour = Color2(0x703033),
            flagColour1 = Color2(0xB7383D),
            flagColour2 = Color2(0xFFFFFF),
            flagColour3 = Color2(0x4D6C50)
        ),
        "1s16t359" to SpecialEventTeamColour(
            primaryColour = Color2(0x0775B8),
            flagColour1 = Color2(0x009246),
            flagColour2 = Color2(0xFFFFFF),
            flagColour3 = Color2(0xCE2B37)
        ),
        "1s16t194" to SpecialEventTeamColour(
            primaryColour = Color2(0xC9831D),
            flagColour1 = Color2(0xAE1C28),
            flagColour2 = Color2(0xFFFFFF),
            flagColour3 = Color2(0x21468B)
        ),
        "1s16t238" to SpecialEventTeamColour(
            primaryColour = Color2(0x902431),
            flagColour1 = Color2(0xFF0000),
            flagColour2 = Color2(0xFFFF00),
            flagColour3 = Color2(0x006600)
        ),
        "1s16t226" to SpecialEventTeamColour(
            primaryColour = Color2(0xC99D0A),
            flagColour1 = Color2(0xCE1126),
            flagColour2 = Color2(0xFCD116),
            flagColour3 = Color2(0x002B7F)
        ),
        "1s16t357" to SpecialEventTeamColour(
            primaryColour = Color2(0x144370),
            flagColour1 = Color2(0x005EB8),
            flagColour2 = Color2(0xFFFFFF),
            flagColour3 = Color2(0x005EB8)
        ),
        "1s16t10046" to SpecialEventTeamColour(
            primaryColour = Color2(0xA82E37),
            flagColour1 = Color2(0xEE1C25),
            flagColour2 = Color2(0x0B4EA2),
            flagColour3 = Color2(0xFFFFFF)
        ),
        "1s16t248" to SpecialEventTeamColour(
            primaryColour = Color2(0x1A3B65),
            flagColour1 = Color2(0xFFFFFF),
            flagColour2 = Color2(0x0B4EA2),
            flagColour3 = Color2(0xEE1C25)
        ),
        "1s16t250" to SpecialEventTeamColour(
            primaryColour = Color2(0x141494),
            flagColour1 = Color2(0xFFFFFF),
            flagColour2 = Color2(0x0000FF),
            flagColour3 = Color2(0xFF0000)
        ),
        "1s16t361" to SpecialEventTeamColour(
            primaryColour = Color2(0x771A23),
            flagColour1 = Color2(0xC60B1E),
            flagColour2 = Color2(0xFFC400),
            flagColour3 = Color2(0xC60B1E)
        ),
        "1s16t232" to SpecialEventTeamColour(
            primaryColour = Color2(0x941414),
            flagColour1 = Color2(0xFF0000),
            flagColour2 = Color2(0xFFFFFF),
            flagColour3 = Color2(0xFF0000)
        ),
        "1s16t233" to SpecialEventTeamColour(
            primaryColour = Color2(0xB4111B),
            flagColour1 = Color2(0xE30A17),
            flagColour2 = Color2(0xFFFFFF),
            flagColour3 = Color2(0xE30A17)
        ),
        "1s16t365" to SpecialEventTeamColour(
            primaryColour = Color2(0x941414),
            flagColour1 = Color2(0xFFFFFF),
            flagColour2 = Color2(0xFF0000),
            flagColour3 = Color2(0xFFFFFF)
        ),
        "1s16t223" to SpecialEventTeamColour(
            primaryColour = Color2(0x908282),
            flagColour1 = Color2(0xFFFFFF).withAlpha(0.0f),
            flagColour2 = Color2(0xFFFFFF),
            flagColour3 = Color2(0xFF0000)
        ),
        "1s16t243" to SpecialEventTeamColour(
            primaryColour = Color2(0x9F8C2C),
            flagColour1 = Color2(0xFFFFFF).withAlpha(0.0f),
            flagColour2 = Color2(0x0265CD),
            flagColour3 = Color2(0xFFD500)
        ),
        "1s17t610" to SpecialEventTeamColour(
            primaryColour = Color2(0x4E6A84),
            flagColour1 = Color2(0x74ACDF),
            flagColour2 = Color2(0xFFFFFF),
            flagColour3 = Color2(0x74ACDF)
        ),
        "1s17t602" to SpecialEventTeamColour(
            primaryColour = Color2(0xC8B10A),
            flagColour1 = Color2(0x009B3A),
            flagColour2 = Color2(0xFEDF00),
            flagColour3 = Color2(0x002DFC)
        ),
        "1s17t611" to SpecialEventTeamColour(
            primaryColour = Color2(0x183265),
            flagColour1 = Color2(0xB22234),
            flagColour2 = Color2(0xFFFFFF),
            flagColour3 = Color2(0x002DFC)
        ),
        "1s17t7213" to SpecialEventTeamColour(
            primaryColour = Color2(0x144838),
            flagColour1 = Color2(0x006847),
            flagColour2 = Color2(0xFFFFFF),
            flagColour3 = Color2(0xCE1126)
        ),
        "1s17t626" to SpecialEventTeamColour(
            primaryColour = Color2(0x7F2A23),
            flagColour1 = Color2(0x39A6),
            flagColour2 = Color2(0xFFFFFF),
            flagColour3 = Color2(0xD52B1E)
        ),
        "1s17t774" to SpecialEventTeamColour(
            primaryColour = Color2(0x7C1E2A),
            flagColour1 = Color2(0xFFCC00),
            flagColour2 = Color2(0x003893),
            flagColour3 = Color2(0xCF142B)
        ),
        "1s17t817" to SpecialEventTeamColour(
            primaryColour = Color2(0x143D5E),
            flagColour1 = Color2(0x5293),
            flagColour2 = Color2(0xFFFFFF),
            flagColour3 = Color2(0xCF142B)
        ),
        "1s17t613" to SpecialEventTeamColour(
            primaryColour = Color2(0x7F2A23),
            flagColour1 = Color2(0xD52B1E),
            flagColour2 = Color2(0xFFFFFF),
            flagColour3 = Color2(0x38A8),
        ),
        "1s17t627" to SpecialEventTeamColour(
            primaryColour = Color2(0x467391),
            flagColour1 = Color2(0xFFFFFF),
            flagColour2 = Color2(0xFCD116),
            flagColour3 = Color2(0x0238A8)
        ),
        "1s17t776" to SpecialEventTeamColour(
            primaryColour = Color2(0xC7A71A),
            flagColour1 = Color2(0xFCD116),
            flagColour2 = Color2(0x3893),
            flagColour3 = Color2(0xCE1126)
        ),
        "1s17t608" to SpecialEventTeamColour(
            primaryColour = Color2(0xC9AF0A),
            flagColour1 = Color2(0xFFDC00),
            flagColour2 = Color2(0x5CBD),
            flagColour3 = Color2(0xEF0028)
        ),
        "1s17t777" to SpecialEventTeamColour(
            primaryColour = Color2(0xECC8C8),
            flagColour1 = Color2(0xD91023),
            flagColour2 = Color2(0xFFFFFF),
            flagColour3 = Color2(0xD91023)
        ),
        "1s17t7401" to SpecialEventTeamColour(
            primaryColour = Color2(0x145039),
            flagColour1 = Color2(0x7749),
            flagColour2 = Color2(0xFFB81C),
            flagColour3 = Color2(0x2D2926)
        ),
        "1s17t7376" to SpecialEventTeamColour(
            primaryColour = Color2(0x14512E),
            flagColour1 = Color2(0xDA291C),
            flagColour2 = Color2(0xF4E400),
            flagColour3 = Color2(0x7A33)
        ),
        "1s17t628" to SpecialEventTeamColour(
            primaryColour = Color2(0x941414),
            flagColour1 = Color2(0xFF0000),
            flagColour2 = Color2(0xFFFFFF),
            flagColour3 = Color2(0xFF0000)
        ),
        "1s17t7402" to SpecialEventTeamColour(
            primaryColour = Color2(0x812922),
            flagColour1 = Color2(0x1489),
            flagColour2 = Color2(0xFFFFFF),
            flagColour3 = Color2(0xDA291C)
        ),
        "1s18t400" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t191" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t2" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t396" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t374" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t138" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t134" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t259" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t277" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t402" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t135" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t5352" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t69" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t280" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t297" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t10207" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t363" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t392" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t4" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t6" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t312" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t308" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t295" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t11319" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t372" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t164" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t341" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t829" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        ),
        "1s18t261" to SpecialEventTeamColour(
            primaryColour = Color2(0x383838),
            competitionId = competitionId,
        )
    )

    /**
     * Returns the whole table instead of a single lookup, so callers do the indexing themselves.
     * For example, getThemes()["1s18t2"] gives an entry whose competitionId is "UEFA-CL".
     * getThemes()["1s16t362"] gives an entry with three flag colours and the competitionId
     * default. Any key not listed, such as "1s19t1", gives null under Map rules, so callers must
     * handle a missing entry. The declared type is the read-only Map interface, which offers no
     * put or remove.
     */
    fun getThemes(): Map<String, SpecialEventTeamColour> {
        // Hands back the stored reference itself, with no copy, so every caller sees the same
        // single map instance built at object initialization.
        return themes
    }
}
