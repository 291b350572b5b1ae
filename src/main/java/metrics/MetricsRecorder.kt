package metrics

/**
 * Content-probe metrics: the share of sessions (in percent, from the remote config
 * ContentProbeLoggingPercentage) that record them.
 */
class MetricsRecorder private constructor() {
    private var samplingPercentage: Double = 0.0

    fun setSamplingPercentage(percentage: Double) {
        samplingPercentage = percentage
    }

    companion object {
        private val instance = MetricsRecorder()

        fun getInstance(): MetricsRecorder = instance
    }
}
