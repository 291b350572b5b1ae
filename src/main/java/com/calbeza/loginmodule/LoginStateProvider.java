/*
 * Supplies LoginManager2 objects through a lazily created singleton provider held in a nested
 * holder class. Every factory method, get included, returns a new LoginManager2 rather than a
 * shared one.
 */
package com.calbeza.loginmodule;

import dagger.internal.Provider;

public final class LoginStateProvider implements Provider {
    public static LoginStateProvider getInstance() {
        return SingletonHolder.instance;
    }

    public static LoginManager2 createState() {
        return new LoginManager2();
    }

    public final LoginManager2 newState() {
        return new LoginManager2();
    }

    @Override
    public final Object get() {
        return new LoginManager2();
    }

    /**
     * The JVM initialises instance only when getInstance first touches this holder class.
     */
    public static final class SingletonHolder {
        static final LoginStateProvider instance = new LoginStateProvider();

        private SingletonHolder() {
        }
    }
}
