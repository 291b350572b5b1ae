// Stand-in for the ThreatMetrix SDK's TMXProfilingOptions (vendor-distributed, not on Maven Central).
package com.lexisnexisrisk.threatmetrix;

import android.app.Activity;

/** Options of one profiling run: the session id to profile under and the activity in front. */
public final class TMXProfilingOptions {
    String sessionId;
    Activity runningActivity;

    public TMXProfilingOptions setSessionID(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public TMXProfilingOptions setTMXBehavioSecRunningActivity(Activity activity) {
        this.runningActivity = activity;
        return this;
    }
}
