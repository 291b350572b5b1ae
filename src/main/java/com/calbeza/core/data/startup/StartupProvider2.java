package com.calbeza.core.data.startup;

import dagger.internal.Provider;
import startupflow.StartUpFlow;

/**
 * Returns a new StartupController, typed as StartUpFlow, on every call. The factory itself is a
 * stateless singleton, created when getInstance() is first called.
 */
public final class StartupProvider2 implements Provider<StartUpFlow> {

    @Override
    public StartUpFlow get() {
        return newInstance();
    }

    public static StartUpFlow newInstance() {
        return new StartupController();
    }

    public static StartupProvider2 getInstance() {
        return StartupProvider2.InstanceHolder.instance;
    }

    public final StartUpFlow createInstance() {
        return newInstance();
    }

    public static final class InstanceHolder {
        static final StartupProvider2 instance = new StartupProvider2();

        private InstanceHolder() {}
    }
}
