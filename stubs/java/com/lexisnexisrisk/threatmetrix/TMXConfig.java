// Stand-in for the ThreatMetrix SDK's TMXConfig (vendor-distributed, not on Maven Central).
package com.lexisnexisrisk.threatmetrix;

import android.content.Context;

/** Settings handed to {@link TMXProfiling#init}: the organisation, the profiling server and the context. */
public final class TMXConfig {
    String orgId;
    String fpServer;
    boolean registerForLocationServices;
    Context context;

    public TMXConfig setOrgId(String orgId) {
        this.orgId = orgId;
        return this;
    }

    public TMXConfig setFPServer(String fpServer) {
        this.fpServer = fpServer;
        return this;
    }

    public TMXConfig setRegisterForLocationServices(boolean register) {
        this.registerForLocationServices = register;
        return this;
    }

    public TMXConfig setContext(Context context) {
        this.context = context;
        return this;
    }
}
