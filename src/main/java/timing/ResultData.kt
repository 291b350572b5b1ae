package timing

/**
 * A countdown timer as the app's views hold it (CountdownTimer, or whatever TimerProvider's
 * factory makes): onTick runs on every tick with the time left, onFinished at the end of every
 * period (each repeat of a repeating timer).
 */
interface ResultData {
    val repeatCount: Int
    var onFinished: ((ResultData) -> Unit)?
    val active: Boolean
    var onTick: ((ResultData) -> Unit)?
    var remainingMillis: Int

    fun reset()

    fun stop()

    /**
     * activityLimitTimeout, in whole seconds, replaces the time left when given.
     */
    fun start(activityLimitTimeout: String? = null)

    fun notifyListeners()
}
