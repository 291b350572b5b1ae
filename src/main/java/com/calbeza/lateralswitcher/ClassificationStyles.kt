/*
 * Picks a background Color2 for a classification ID, optionally refined by a type, and returns it
 * inside a MatchLiveLayout together with two availability flags. The companion's find builds a
 * lookup key from its arguments, reads the private styles map through a three-step fallback, and
 * passes the result to the MatchLiveLayout constructor. The only shared state is that map, which
 * nothing here writes to, so calls need no particular order.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.Color2

/**
 * Has no instance members, so callers go through the companion, as in
 * ClassificationStyles.find("2", true).
 */
class ClassificationStyles {

    companion object {
        /**
         * Always returns a layout, even when neither the ID nor the ID-type pair is in the map.
         * Callers passing only the first two arguments get an untyped lookup and
         * matchLiveDataAvailable false.
         */
        fun find(
            classificationID: String,
            matchLiveAvailable: Boolean,
            type: String = "",
            matchLiveDataAvailable: Boolean = false
        ) : MatchLiveLayout {
            // An empty type makes the key the ID alone; otherwise the two are joined with a
            // literal "t", so ID "2" with type "3" gives "2t3" and ID "151" with type "bc1" gives
            // "151tbc1". Types are plain text and need not be numeric.
            val typeLookup = when (type == "") {
                // In this case both lookups below use the same key, so only the bare entry or the
                // default can match.
                true -> classificationID
                else -> "${classificationID}t${type}"
            }

            // Typed key first, then the plain classification, then the default colour.
            val style = styles[typeLookup] ?: styles[classificationID] ?: Color2(0x2C4231)

            // By now style is non-null: for ID "2" with type "9" the key "2t9" is absent, so the
            // entry under "2" is used; for ID "999" neither key exists and the default applies,
            // which is the same value stored under "1". Both flags are passed through unchanged.
            return MatchLiveLayout(style, matchLiveAvailable, matchLiveDataAvailable)
        }

        /**
         * Keys are either a bare ID or a pair in the "<id>t<type>" form that find builds, so a new
         * typed entry must use that form to be found. A typed entry only changes calls with that
         * exact type; other types for the same ID fall back to the bare entry, or to the default
         * if the ID has none. Entries are found by key, so their listed order does not matter, and
         * several keys share one Color2 value.
         */
        private var styles: Map<String, Color2> = mapOf(
            "1" to Color2(0x2C4231),
            "2" to Color2(0x304235),
            "2t1" to Color2(0x304235),
            "2t2" to Color2(0x423B30),
            "2t3" to Color2(0x4C453B),
            "3" to Color2(0x3E4230),
            "4" to Color2(0x423A30),
            "5" to Color2(0x2E2F30),
            "7" to Color2(0x364230),
            "8" to Color2(0x394230),
            "9" to Color2(0x2E2F30),
            "10" to Color2(0x303030),
            "11" to Color2(0x302E2E),
            "12" to Color2(0x324230),
            "13" to Color2(0x423530),
            "13t1" to Color2(0x423530),
            "13t2" to Color2(0x394230),
            "13t3" to Color2(0x303842),
            "13t4" to Color2(0x303842),
            "14" to Color2(0x2E302F),
            "15" to Color2(0x423130),
            "16" to Color2(0x423730),
            "17" to Color2(0x40484D),
            "18" to Color2(0x423C30),
            "18t0" to Color2(0x423C30),
            "18t1" to Color2(0x303942),
            "18t2" to Color2(0x423C30),
            "19" to Color2(0x394230),
            "24" to Color2(0x302F2E),
            "27" to Color2(0x302E2E),
            "35" to Color2(0x2E3030),
            "36" to Color2(0x354230),
            "38" to Color2(0x302F2E),
            "65" to Color2(0x2E2F30),
            "66" to Color2(0x30302E),
            "73" to Color2(0x302F2E),
            "75" to Color2(0x30302E),
            "78" to Color2(0x303C42),
            "83" to Color2(0x2E2F30),
            "84" to Color2(0x2E302E),
            "88" to Color2(0x302F2E),
            "89" to Color2(0x2E2F30),
            "90" to Color2(0x2E3030),
            "91" to Color2(0x423430),
            "92" to Color2(0x2E2F30),
            "93" to Color2(0x2F302E),
            "94" to Color2(0x2E3030),
            "95" to Color2(0x423A30),
            "96" to Color2(0x2E2F30),
            "97" to Color2(0x302E2E),
            "98" to Color2(0x2E2F30),
            "99" to Color2(0x2E2F30),
            "100" to Color2(0x302F2E),
            "101" to Color2(0x303030),
            "102" to Color2(0x2E2F30),
            "103" to Color2(0x2E3030),
            "104" to Color2(0x302F2E),
            "105" to Color2(0x2E2F30),
            "106" to Color2(0x302E2E),
            "107" to Color2(0x302F2E),
            "108" to Color2(0x2E2F30),
            "109" to Color2(0x2E2F30),
            "110" to Color2(0x303A42),
            "111" to Color2(0x302E2E),
            "112" to Color2(0x302E2E),
            "115" to Color2(0x383A3B),
            "116" to Color2(0x383A3B),
            "117" to Color2(0x302F2E),
            "118" to Color2(0x2E2F30),
            "119" to Color2(0x2E2F30),
            "120" to Color2(0x2E2F30),
            "121" to Color2(0x2E2F30),
            "122" to Color2(0x2E2F30),
            "123" to Color2(0x2E2F30),
            "124" to Color2(0x2E2F30),
            "125" to Color2(0x2E2F30),
            "126" to Color2(0x383A3B),
            "127" to Color2(0x2E2F30),
            "128" to Color2(0x302F2E),
            "129" to Color2(0x2E2F30),
            "130" to Color2(0x2E2F30),
            "131" to Color2(0x2E2F30),
            "132" to Color2(0x2E2F30),
            "133" to Color2(0x2E2F30),
            "134" to Color2(0x2E2F30),
            "135" to Color2(0x2E2F30),
            "136" to Color2(0x2E2F30),
            "137" to Color2(0x2E2F30),
            "138" to Color2(0x2E2F30),
            "139" to Color2(0x2E2F30),
            "140" to Color2(0x2E3030),
            "141" to Color2(0x2E2F30),
            "142" to Color2(0x2E302F),
            "143" to Color2(0x30302E),
            "144" to Color2(0x303030),
            "144t2" to Color2(0x304235),
            "144t4" to Color2(0x423A30),
            "144t24" to Color2(0x302F2E),
            "144t145" to Color2(0x383A3B),
            "144t146" to Color2(0x2C4231),
            "144t2019" to Color2(0x302F2E),
            "144t2020" to Color2(0x423530),
            "144t2021" to Color2(0x302F2E),
            "144t2022" to Color2(0x3E4230),
            "144t2023" to Color2(0x423130),
            "144t2024" to Color2(0x324230),
            "144t2026" to Color2(0x423C30),
            "144t2027" to Color2(0x364230),
            "144t2029" to Color2(0x423730),
            "144t2034" to Color2(0x40484D),
            "144t2100" to Color2(0x302F2E),
            "144t2101" to Color2(0x423A30),
            "144t2102" to Color2(0x2C4231),
            "144t2103" to Color2(0x304235),
            "144t2104" to Color2(0x383A3B),
            "144t2106" to Color2(0x302F2E),
            "144t2107" to Color2(0x423530),
            "144t2108" to Color2(0x302F2E),
            "147" to Color2(0x302F2E),
            "148" to Color2(0x2E2F30),
            "150" to Color2(0x2E2F30),
            "151" to Color2(0x303030),
            "151t7" to Color2(0x304146),
            "151t9" to Color2(0x423E30),
            "151t11" to Color2(0x423030),
            "151t15" to Color2(0x423031),
            "151tbc1" to Color2(0x423D30),
            "151tbc3" to Color2(0x4D3031),
            "151tbc4" to Color2(0x3A4230),
            "151tbc5" to Color2(0x423E30),
            "151tbc6" to Color2(0x303C42),
            "152" to Color2(0x302E2E),
            "153" to Color2(0x302F30),
            "154" to Color2(0x2E3030),
            "156" to Color2(0x302F2E),
            "157" to Color2(0x2E2F30),
            "159" to Color2(0x302E2E),
            "160" to Color2(0x302F2E),
            "162" to Color2(0x302E2E),
            "163" to Color2(0x2E2F30),
            "164" to Color2(0x302F2E),
            "600" to Color2(0x302E2E),
            "1018" to Color2(0x302F2E),
            "166" to Color2(0x2E2F30)
        )
    }
}
