/*
 * Supplies a new LanguageResourceLocalDataStoreImpl, which takes no dependencies, from get(),
 * newInstance() or createInstance(). The factory itself is one shared object reached through
 * getInstance().
 */
package com.calbeza.core.data.language;

import dagger.internal.Provider;

public final class LanguageProvider implements Provider<LanguageResourceLocalDataStoreImpl> {

    @Override
    public LanguageResourceLocalDataStoreImpl get() {
        return newInstance();
    }

    public static LanguageProvider getInstance() {
        return LanguageProvider.InstanceHolder.instance;
    }

    public static LanguageResourceLocalDataStoreImpl newInstance() {
        return new LanguageResourceLocalDataStoreImpl();
    }

    public final LanguageResourceLocalDataStoreImpl createInstance() {
        return new LanguageResourceLocalDataStoreImpl();
    }

    /**
     * The JVM initializes this nested class, and so creates the single factory, only when
     * getInstance() first reads the field; class-initialization locking makes that thread-safe.
     */
    public static final class InstanceHolder {
        static final LanguageProvider instance = new LanguageProvider();

        private InstanceHolder() {}
    }
}
