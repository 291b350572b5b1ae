package com.calbeza.atozmenumodule

import com.calbeza.quickdepositmodule.ThreatMetrixProfiler
import com.lexisnexisrisk.threatmetrix.TMXEndNotifier
import com.lexisnexisrisk.threatmetrix.TMXProfilingHandle

/**
 * ThreatMetrix completion callback; forwards the result to the profiler's result log.
 */
internal class FraudProfilingNotifier : TMXEndNotifier {

    /**
     * result may be null and is passed on as is, without a check.
     */
    override fun complete(result: TMXProfilingHandle.Result?) {
        ThreatMetrixProfiler.logProfilingResult(result)
    }
}
