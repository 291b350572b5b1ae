/*
 * Lets implementers expose a mutable ToggleSwitch property named switchButton.
 */
package com.calbeza.membersmenumodule

import app.ui.toggle.ToggleSwitch

interface SwitchButtonOwner {
    var switchButton: ToggleSwitch
}
