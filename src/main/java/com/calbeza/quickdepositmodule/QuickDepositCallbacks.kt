/*
 * Has two completion and close hooks; QuickDepositWebView implements them by forwarding each to an
 * optional lambda.
 */
package com.calbeza.quickdepositmodule

interface QuickDepositCallbacks {
  fun onCompleted()
  fun onDidClose()
}
