package com.calbeza.activitylimitmodule

/**
 * Casino session tracking: while the casino tab is shown the user counts as active, so the
 * inactivity timer does not log them out during play.
 */
class ActivityLimitTracker {

    private var sessionStart: Long = 0

    fun startSession() {
        if (sessionStart != 0L) return
        sessionStart = System.currentTimeMillis()
        ActivityLimitManager.getInstance().enableTimer()
    }

    fun stopSession() {
        if (sessionStart == 0L) return
        sessionStart = 0
    }

    companion object {
        val instance = ActivityLimitTracker()
    }
}
