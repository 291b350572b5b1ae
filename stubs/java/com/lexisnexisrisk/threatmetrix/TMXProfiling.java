// Stand-in for the ThreatMetrix SDK's TMXProfiling (vendor-distributed, not on Maven Central).
// A device-profiling service: here a run profiles nothing and sends nothing; it completes with
// its session id and a status that says whether the SDK was configured.
package com.lexisnexisrisk.threatmetrix;

import java.util.UUID;

/** The profiling entry point: init() takes the configuration, profile() runs one session. */
public final class TMXProfiling {
    private static final TMXProfiling INSTANCE = new TMXProfiling();

    private TMXConfig config;

    private TMXProfiling() {
    }

    public static TMXProfiling getInstance() {
        return INSTANCE;
    }

    /** Keeps the configuration for later runs; a later call replaces it. */
    public synchronized void init(TMXConfig config) {
        this.config = config;
    }

    /**
     * Runs one session and tells the notifier when it ends. Without a session id in the options a
     * new one is made, as the SDK does.
     */
    public void profile(TMXProfilingOptions options, TMXEndNotifier notifier) {
        String sessionId = options.sessionId;
        if (sessionId == null || sessionId.isEmpty()) {
            sessionId = UUID.randomUUID().toString().replace("-", "");
        }
        TMXConfig current;
        synchronized (this) {
            current = config;
        }
        TMXStatusCode status;
        if (current == null || current.context == null || current.fpServer == null || current.fpServer.isEmpty()) {
            status = TMXStatusCode.TMX_NotConfigured;
        } else if (current.orgId == null || current.orgId.isEmpty()) {
            status = TMXStatusCode.TMX_InvalidOrgID;
        } else {
            status = TMXStatusCode.TMX_OK;
        }
        if (notifier != null) {
            notifier.complete(new TMXProfilingHandle.Result(sessionId, status));
        }
    }

    /** The SDK's version string; here the stand-in's own. */
    public String version() {
        return "stand-in";
    }
}
