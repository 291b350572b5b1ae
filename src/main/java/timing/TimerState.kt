package timing

/**
 * Process-wide pause switch of the timers: while paused, timers skip their ticks.
 */
object TimerState {
    @Volatile
    var paused = false

    fun isPaused(): Boolean = paused
}
