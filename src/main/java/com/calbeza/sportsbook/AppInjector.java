/*
 * Contract for a component that injects members into an App instance.
 */
package com.calbeza.sportsbook;

public interface AppInjector {
    void inject(App app);
}
