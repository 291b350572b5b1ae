// Stand-in for the ThreatMetrix SDK's TMXStatusCode (vendor-distributed, not on Maven Central).
package com.lexisnexisrisk.threatmetrix;

/** How a profiling run ended. */
public enum TMXStatusCode {
    /** The run completed. */
    TMX_OK,
    /** profile() was called before init() with a usable configuration. */
    TMX_NotConfigured,
    /** The configuration names no organisation. */
    TMX_InvalidOrgID
}
