/*
 * A base Application that creates the app-wide component on demand and injects the App once. Its
 * component manager wraps a supplier that builds SportsbookComponent with an
 * ApplicationContextModule around this application. generatedComponent and both manager getters
 * share that single manager. onCreate injects before calling super.onCreate, so the App's fields
 * are set before Application.onCreate runs.
 */
package com.calbeza.sportsbook;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import android.app.Application;

public abstract class Hilt_App extends Application implements GeneratedComponentManagerHolder {
    /**
     * The manager calls this supplier to build the component; Hilt_App.this gives the context
     * module the application instance itself.
     */
    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override // ComponentSupplier
        public final Object get() {
            SportsbookComponent.Builder builder = SportsbookComponent.builder();
            builder.applicationContextModule(new ApplicationContextModule(Hilt_App.this));
            return builder.build();
        }
    });
    private boolean injected = false;

    public final ApplicationComponentManager getComponentManager() {
        return this.componentManager;
    }

    @Override
    public final GeneratedComponentManager<?> componentManager() {
        return this.componentManager;
    }

    public final void injectIfNeeded() {
        if (this.injected) {
            return;
        }
        // The flag is set before injecting, so a reentrant call during inject returns early
        // instead of injecting twice. The cast requires the built component to implement
        // AppInjector and this object to be an App.
        this.injected = true;
        ((AppInjector) this.componentManager.generatedComponent()).inject((App) this);
    }

    @Override // android.app.Application
    public void onCreate() {
        injectIfNeeded();
        super.onCreate();
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager.generatedComponent();
    }
}
