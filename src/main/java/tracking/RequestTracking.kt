package tracking

/**
 * Keeps the most recent page-data request URLs (newest last), so a diagnostic can show what the
 * app last asked the server for. One tracker serves the whole process.
 */
class RequestTracking private constructor() {

    private val recent = ArrayDeque<String>()

    @Synchronized
    fun trackRequest(url: String) {
        if (recent.size == MAX_REQUESTS) recent.removeFirst()
        recent.addLast(url)
    }

    companion object {
        private const val MAX_REQUESTS = 50

        private val tracker = RequestTracking()

        fun getTracker(): RequestTracking = tracker
    }
}
