/*
 * Gson model for a user's balance, mapping short JSON keys to named fields. Amounts stay as
 * strings exactly as received, and any key missing from the JSON leaves its field null.
 */
package com.calbeza.gen6.util

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null. Only depositBonusActive is a Boolean; all other
 * fields are strings.
 */
data class UserBalance(

    @SerializedName("tb")
    val totalBalance: String? = null,

    @SerializedName("wb")
    val withdrawableBalance: String? = null,

    @SerializedName("bb")
    val bonusBalance: String? = null,

    @SerializedName("bcb")
    val betCreditsBalance: String? = null,

    @SerializedName("sr")
    val stakeRollover: String? = null,

    @SerializedName("srr")
    val stakeRolloverRequirement: String? = null,

    @SerializedName("dr")
    val depositRollover: String? = null,

    @SerializedName("drr")
    val depositRolloverRequirement: String? = null,

    @SerializedName("ww")
    val withdrawableWinningsBalance: String? = null,

    @SerializedName("nw")
    val nonWithdrawableWinningsBalance: String? = null,

    @SerializedName("pb")
    val playableBalance: String? = null,

    @SerializedName("dbb")
    val depositBonusBalance: String? = null,

    @SerializedName("dba")
    val depositBonusActive: Boolean? = null
)
