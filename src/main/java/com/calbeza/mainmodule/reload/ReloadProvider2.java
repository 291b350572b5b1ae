/*
 * Supplies Dagger with the ReloadRequester held by ReloadProvider.INSTANCE, through a single
 * provider object that is created lazily.
 */
package com.calbeza.mainmodule.reload;

import reloading.ReloadRequester;
import dagger.internal.Provider;

public final class ReloadProvider2 implements Provider {

    /**
     * INSTANCE is built when Holder is first loaded, on the first call to instance(), and JVM
     * class initialisation makes that creation thread-safe.
     */
    public static final class Holder {
        static final ReloadProvider2 INSTANCE = new ReloadProvider2();

        private Holder() {
        }
    }

    public static ReloadProvider2 instance() {
        return Holder.INSTANCE;
    }

    public static ReloadRequester provide() {
        ReloadRequester manager = ReloadProvider.INSTANCE.getManager();
        // Throws at once rather than handing null to an injection site that expects a value.
        if (manager == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return manager;
    }

    public final ReloadRequester getValue() {
        return provide();
    }

    @Override
    public final Object get() {
        return provide();
    }
}
