package config

import android.os.SystemClock
import java.util.Collections
import java.util.EnumSet

/**
 * Progress of app start: which of its steps (ResponseType) have happened. Start is complete once
 * every required step is recorded and finished once, besides, no setup screen is pending. A
 * requirement removed by the start itself (removeRequirement) counts as done.
 */
class ConfigStore private constructor() {

    private val received: MutableSet<ResponseType> = Collections.synchronizedSet(EnumSet.noneOf(ResponseType::class.java))

    private val requirements: Set<ResponseType> = EnumSet.of(
        ResponseType.NETWORK_CONNECTION,
        ResponseType.HOMEPAGE_HTML_RESPONSE,
        ResponseType.SPORTS_CONFIGURATION_RESPONSE,
        ResponseType.SPORTS_CONFIGURATION_HYDRATION,
        ResponseType.PULLPOD_RESPONSE,
        ResponseType.PUBLISHER_CONNECTION,
        ResponseType.PAGE_RENDER_END_HOME,
    )

    private val startedAt = SystemClock.elapsedRealtime()

    @Volatile
    private var listener: ConfigListener? = null

    @Volatile
    private var setupPending = false

    val receivedTypes: Set<ResponseType>
        get() = synchronized(received) { received.toSet() }

    fun responses(): Set<ResponseType> = receivedTypes

    fun getResponseTypes(): Set<ResponseType> = receivedTypes

    val isCompleted: Boolean
        get() = receivedTypes.containsAll(requirements)

    fun isFinished(): Boolean = isCompleted && !setupPending

    fun isBlocked(): Boolean =
        ResponseType.SERVER_BLOCKED in received || ResponseType.SPORTS_CONFIGURATION_BLOCKED in received

    fun isForensicsBlocked(): Boolean = ResponseType.SPORTS_CONFIGURATION_BLOCKED in received

    /**
     * Start has taken longer than DELAY_MILLIS without completing.
     */
    fun isDelayed(): Boolean = !isCompleted && SystemClock.elapsedRealtime() - startedAt > DELAY_MILLIS

    /**
     * The progress dots are highlighted when start is blocked.
     */
    fun shouldHighlightDots(): Boolean = isBlocked()

    fun setListener(listener: ConfigListener?) {
        this.listener = listener
    }

    fun setSetupPending(pending: Boolean) {
        setupPending = pending
    }

    fun record(type: ResponseType) {
        received.add(type)
        listener?.onPriorityCheck()
    }

    fun onResponseReceived(type: ResponseType) = record(type)

    fun markComplete(type: ResponseType) = record(type)

    fun removeRequirement(type: ResponseType) = record(type)

    companion object {
        private const val DELAY_MILLIS = 10_000L

        @get:JvmName("instanceValue")
        val instance: ConfigStore by lazy { ConfigStore() }

        fun instance(): ConfigStore = instance

        fun get(): ConfigStore = instance

        fun getInstance(): ConfigStore = instance
    }
}
