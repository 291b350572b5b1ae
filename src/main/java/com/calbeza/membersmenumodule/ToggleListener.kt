/*
 * Lambda-friendly callback that receives a Boolean and the GlobalAlertSwitchItem it concerns.
 */
package com.calbeza.membersmenumodule

import com.calbeza.membersmenumodule.AlertsSection.GlobalAlertSwitchItem

fun interface ToggleListener {
    fun onToggled(to: Boolean, on: GlobalAlertSwitchItem)
}
