/*
 * Contract for a component that field-injects a MainActivity through one inject call.
 */
package com.calbeza.sportsbook;

public interface ActivityInjector {
    void inject(MainActivity mainActivity);
}
