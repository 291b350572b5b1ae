/*
 * Lets the timer's owner show the alert, optionally passing a session start time.
 */
package com.calbeza.activitylimitmodule

interface RealityCheckTimerListener {
    fun realityCheckTimerShowAlert(sessionStartTime: Long? = null)
}
