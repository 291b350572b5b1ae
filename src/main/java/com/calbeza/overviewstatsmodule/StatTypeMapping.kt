/*
 * Maps type names to StatType; an empty name maps to COMPETITION, and unknown names give null on
 * lookup.
 */
package com.calbeza.overviewstatsmodule

object StatTypeMapping {
    val typesByName: Map<String,StatType> = mapOf(
        "special" to StatType.SPECIAL,
        "stat-difference" to StatType.STAT_DIFF,
        "stat-total" to StatType.STAT_TOTAL,
        "participant" to StatType.PARTICIPANT,
        "" to StatType.COMPETITION
    )
}
