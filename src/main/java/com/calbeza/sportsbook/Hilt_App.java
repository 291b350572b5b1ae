package com.calbeza.sportsbook;

import generated.InjectorHost;

import android.app.Application;

import managers.ComponentFactory;
import managers.ComponentManager;

import modules.ApplicationModule;

public abstract class Hilt_App extends Application implements InjectorHost {
    /**
     * The factory builds the component with an ApplicationModule bound to this application.
     */
    private final ComponentManager componentManager = new ComponentManager(new ComponentFactory() {
        @Override // managers.ComponentFactory
        public final Object get() {
            SportsbookComponent.Builder builder = SportsbookComponent.builder();
            builder.applicationModule(new ApplicationModule(Hilt_App.this));
            return builder.build();
        }
    });
    private boolean injected = false;

    public final ComponentManager getComponentManager() {
        return this.componentManager;
    }

    public final InjectorHost getGeneratedComponent() {
        return this.componentManager;
    }

    /**
     * The flag makes repeat calls a no-op, so inject runs at most once. The cast requires this
     * instance to be an App.
     */
    public final void injectIfNeeded() {
        if (this.injected) {
            return;
        }
        this.injected = true;
        ((AppInjector) this.componentManager.componentInstance()).inject((App) this);
    }

    @Override // android.app.Application
    public void onCreate() {
        // Injecting first means a subclass's fields are set as soon as its own super.onCreate call
        // returns.
        injectIfNeeded();
        super.onCreate();
    }

    @Override
    public final Object componentInstance() {
        return this.componentManager.componentInstance();
    }
}
