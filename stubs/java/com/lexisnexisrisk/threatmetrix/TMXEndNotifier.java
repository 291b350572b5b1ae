// Stand-in for the ThreatMetrix SDK's TMXEndNotifier (vendor-distributed, not on Maven Central).
package com.lexisnexisrisk.threatmetrix;

/** Told once when a profiling run ends. */
public interface TMXEndNotifier {
    void complete(TMXProfilingHandle.Result result);
}
