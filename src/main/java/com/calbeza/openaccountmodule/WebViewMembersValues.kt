/*
 * Holds three optional codes as nullable strings. Gson maps them to the snake_case JSON keys in
 * the annotations, and keys that are missing stay null.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.data.DataModel
import com.google.gson.annotations.SerializedName

@DataModel
data class WebViewMembersValues(@SerializedName("bonus_code") var bonusCode: String? = null,
                                @SerializedName("affiliate_code") var affiliateCode: String? = null,
                                @SerializedName("custom_user_id") var customUserId: String? = null)
