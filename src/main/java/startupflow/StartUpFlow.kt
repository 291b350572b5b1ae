package startupflow

import kotlinx.coroutines.flow.SharedFlow

/**
 * Progress of the app's startup, as the green startup screen reads it.
 */
interface StartUpFlow {
    /** Progress of the furthest startup step reached, 10 to 100. */
    val priority: SharedFlow<Int>

    /** True once the first site configuration has been parsed. */
    val ready: SharedFlow<Boolean>

    /** Logs and sends the startup report (held logo). */
    fun logStartupReport()

    /** Whether the servers block startup, and why. */
    fun getBlockType(): StartUpStatus
}
