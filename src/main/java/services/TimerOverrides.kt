package services

/**
 * Holds the app's coroutine timers still while [simulated] is set (CoroutineTimer idles instead of
 * counting down).
 */
object TimerOverrides {
    @Volatile
    var simulated = false

    fun isSimulated(): Boolean = simulated
}
