/*
 * Holds the same amount, origin and payment method id that QuickDepositWebView takes in its
 * constructor.
 */
package com.calbeza.quickdepositmodule

data class QuickDepositParams(
  val amount: Double,
  val origin: Int,
  val paymentMethodId: Int,
)
