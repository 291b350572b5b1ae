// Stand-in for the ThreatMetrix SDK's TMXProfilingHandle (vendor-distributed, not on Maven Central).
package com.lexisnexisrisk.threatmetrix;

/** A profiling run; its {@link Result} is what the end notifier receives. */
public final class TMXProfilingHandle {
    private TMXProfilingHandle() {
    }

    /** The outcome of one run: the session it was profiled under and its status. */
    public static final class Result {
        private final String sessionID;
        private final TMXStatusCode status;

        Result(String sessionID, TMXStatusCode status) {
            this.sessionID = sessionID;
            this.status = status;
        }

        public String getSessionID() {
            return sessionID;
        }

        public TMXStatusCode getStatus() {
            return status;
        }
    }
}
