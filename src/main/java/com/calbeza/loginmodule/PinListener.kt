/*
 * Two callbacks signalling that PIN rules loaded or failed to load.
 */
package com.calbeza.loginmodule

interface PinListener {
    fun onPinRulesLoaded()
    fun onPinRulesFailed()
}
