/*
 * Contract for receivers asked to close the limit UI or run a script string.
 */
package com.calbeza.activitylimitmodule

interface ActivityLimitDelegate {
    fun activityLimitModuleDismissed(callback: String = "")
    fun runScriptWithArgument(callback: String)
}
