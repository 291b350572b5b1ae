/*
 * Holds three nullable strings that Gson fills from the JSON keys sid, url and oid; each stays
 * null when its key is missing.
 */
package com.calbeza.quickdepositmodule

import com.calbeza.gen6.data.DataModel
import com.google.gson.annotations.SerializedName

@DataModel
data class DepositInformationResponse (
  @SerializedName("sid")
  var threatMetrixGUID: String? = null,

  @SerializedName("url")
  var threatMetrixURL: String? = null,

  @SerializedName("oid")
  var threatMetrixOrgID: String? = null
)
