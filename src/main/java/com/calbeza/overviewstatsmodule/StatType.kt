/*
 * Kinds of stat a fixture can be sorted or totalled by.
 */
package com.calbeza.overviewstatsmodule

enum class StatType { SPECIAL, STAT_DIFF, STAT_TOTAL, PARTICIPANT, COMPETITION }
