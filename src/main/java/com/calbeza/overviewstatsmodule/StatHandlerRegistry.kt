/*
 * Maps stat types and stat names to the AbstractStatUpdater classes that serve them; total and
 * difference share StatTotalDiffHandler, and SPECIAL and COMPETITION have no type entry.
 */
package com.calbeza.overviewstatsmodule

import kotlin.reflect.KClass

object StatHandlerRegistry {

    val statHandlersByType: Map<StatType, KClass<out AbstractStatUpdater>> =
        mapOf(
            StatType.STAT_TOTAL         to StatTotalDiffHandler::class,
            StatType.STAT_DIFF          to StatTotalDiffHandler::class,
            StatType.PARTICIPANT        to OverviewMarketStats::class
        )

    private val handlersByName: Map<String, KClass<out AbstractStatUpdater>> = mapOf(
        "TotalGoals"                    to TotalGoalsHandler::class,
        "MatchTime"                     to MatchTimeStats::class,
        "GamesPlayed"                   to GamesPlayedStats::class
    )

    fun getHandlersByName() = handlersByName
}
