/*
 * Pairs a mutable, nullable Success string with a nullable Response value, visible only inside
 * this module.
 */
package com.calbeza.quickdepositmodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal data class DepositMosResponse(
  var Success: String?,
  var Response: Response?
)
