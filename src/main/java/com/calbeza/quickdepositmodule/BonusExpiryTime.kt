/*
 * Plain data model holding two optional expiry strings, each defaulting to null.
 */
package com.calbeza.quickdepositmodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class BonusExpiryTime(val betcreditexpiry: String? = null, val welcomebonusexpiry: String? = null)
