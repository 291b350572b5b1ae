/*
 * Holds the single valid flag of a referral code check.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.data.DataModel

@DataModel
private data class ValidateReferralCodeResponse(
    var valid: Boolean
)
