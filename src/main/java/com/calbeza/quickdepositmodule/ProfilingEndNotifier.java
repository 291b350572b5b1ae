/*
 * Receives the ThreatMetrix profiling completion callback and hands the result to the profiler's
 * logging method.
 */
package com.calbeza.quickdepositmodule;

import com.lexisnexisrisk.threatmetrix.TMXEndNotifier;
import com.lexisnexisrisk.threatmetrix.TMXProfilingHandle;

public final class ProfilingEndNotifier implements TMXEndNotifier
{
    @Override
    public final void complete(TMXProfilingHandle.Result result) {
        ThreatMetrixProfiler.logProfilingResult(result);
    }
}
