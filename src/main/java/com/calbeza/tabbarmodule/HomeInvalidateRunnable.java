/*
 * Runnable with no state that calls the static HomeTabBarItem.onInvalidate hook each time it runs.
 */
package com.calbeza.tabbarmodule;

public final class HomeInvalidateRunnable implements Runnable {
    @Override
    public final void run() {
        HomeTabBarItem.onInvalidate();
    }
}
