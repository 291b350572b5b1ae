/*
 * Callback contract that receives an attribution outcome and an optional affiliate code.
 */
package com.calbeza.appsflyermodule

interface AffiliateCallback {
    fun onResult(success: Boolean, affiliateCode: String?)
}
